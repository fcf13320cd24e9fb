package com.obmevo.wdmj.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The ID-card photo for real-name checking: offers the camera or the gallery, shows the picture in
 * the given ImageView when the result comes back, and writes it as a JPEG file for upload.
 */
public class RealNamePicture {
    public static final int REQUEST_CAMERA = 3001;
    public static final int REQUEST_GALLERY = 3002;

    private final Activity activity;
    private final ImageView imageView;

    public RealNamePicture(Activity activity, ImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    public void showDialog() {
        new AlertDialog.Builder(activity)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                        } else {
                            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            activity.startActivityForResult(pick, REQUEST_GALLERY);
                        }
                    }
                }).show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            bitmap = (Bitmap) data.getExtras().get("data");
        } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            Uri uri = data.getData();
            InputStream in = activity.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 2;
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /** The picture as a JPEG in the app's cache; null when it cannot be written. */
    public File saveBitmapFile(Bitmap bitmap) {
        File file = new File(activity.getCacheDir(), "realname_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file;
        } catch (Exception e) {
            return null;
        }
    }
}
