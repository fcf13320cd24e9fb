/*
 * Lets the user choose an image from the album or take one with the camera, crops it to a
 * 320-pixel square, uploads it, and passes the returned URL to ExecuteSpecialOrderFragment when
 * that fragment is current. showPickerDialog offers the two sources. launchPicker prepares the
 * file locations and starts the chosen activity. The host activity must forward its results to
 * onPickerResult, which either starts the crop or, once the crop file exists, decodes it into the
 * bitmap field. The upload is a two-step chain: connectCallback answers a connection test by
 * uploading the bitmap, and uploadCallback parses the reply.
 */
package com.obmevo.plugin.substitute.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.PopupWindow;

import com.jh.R;
import com.obmevo.common.c2s.UploadFileResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.fragment2.ExecuteSpecialOrderFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AvatarPicker implements View.OnClickListener {
    private Activity activity;
    /**
     * The order matches the `which` index handled in showPickerDialog: index 0 is the album and
     * index 1 is the camera.
     */
    private final String[] items = new String[]{StringResolver.resolve(R.string.photo_album_), StringResolver.resolve(R.string.take_photo)};
    /**
     * launchPicker tests these against its type argument. The request codes actually sent are the
     * literals in launchPicker and startCrop.
     */
    private final int albumCode = 0, cameraCode = 1, cropCode = 1;

    /**
     * outputUri points at the timestamped file the crop writes into. tempUri is the crop source:
     * either the camera's fixed tmp.jpg or, after an album pick, the URI the album returned.
     */
    private Uri outputUri, tempUri;

    public AvatarPicker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Kept so that the UI-menu call and the dismiss listener can be applied to the dialog after
     * show() has created it.
     */
    AlertDialog alertDialog;

    /**
     * Hides the app back button while the dialog is open; the Cancel button and the dismiss
     * listener both restore it.
     */
    public void showPickerDialog() {
        CommonUtils.hideAppBackBtn();
        alertDialog = new AlertDialog.Builder(activity).setTitle(StringResolver.resolve(R.string.set_icon)).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        launchPicker(albumCode);
                        break;
                    case 1:
                        launchPicker(cameraCode);
                        break;
                }
            }
        }).setNegativeButton(StringResolver.resolve(R.string.cancel_), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CommonUtils.showAppBackBtn();
                CommonUtils.hideBottomUIMenu();
            }
        }).show();
        CommonUtils.hideDialogUIMenu(alertDialog);
        // Covers dismissals other than Cancel, such as choosing an item or tapping outside, so the
        // back button comes back in every case. After Cancel, the restore steps run twice.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                CommonUtils.showAppBackBtn();
                CommonUtils.hideBottomUIMenu();
            }
        });

    }

    /**
     * Stored as a field because onPickerResult checks whether the crop has written this file yet.
     */
    private File tempFile;

    /**
     * Type 0 opens the album and any other value opens the camera. Any exception, while building
     * paths or URIs or while starting the activity, is printed and nothing further happens.
     */
    private void launchPicker(int type) {
        File parent = null, temp = null;
        try {
            // Uses external storage when it is mounted, otherwise the app's private files
            // directory. Both paths end in the app parent name followed by /temp, and the folders
            // are created if missing.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                parent = new File(Environment.getExternalStorageDirectory(), "/" + CommonUtils.getAppParentFileName() + "/temp");
                if (!parent.exists()) parent.mkdirs();
            } else {
                parent = new File(activity.getFilesDir().getAbsolutePath(), "/" + CommonUtils.getAppParentFileName() + "/temp");
                if (!parent.exists()) parent.mkdirs();
            }
            // A fresh second-resolution timestamp name means tempFile does not exist yet when the
            // album result arrives. That is what sends request 0 into the crop branch rather than
            // the upload branch.
            String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            tempFile = new File(parent, name);

            // The authority must match a FileProvider declared as package name plus ".provider".
            // getUriForFile throws IllegalArgumentException for a path it does not cover, which
            // lands in the catch below.
            outputUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", tempFile);


            // The camera always writes to the same tmp.jpg, overwriting the previous capture.
            temp = new File(parent, "tmp.jpg");
            tempUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", temp);

            if (type == 0) {
                Intent intent = createPickIntent();
                activity.startActivityForResult(intent, 0);
            } else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                activity.startActivityForResult(intent, 1);
            }

        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    public Intent createPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        return intent;
    }


    /**
     * Asks for a 1:1 crop scaled to 320x320 and written as JPEG to outputUri, with return-data
     * false so nothing comes back in the result intent. The read and write grants let the crop
     * activity read tempUri and write outputUri.
     */
    private void applyCropExtras(Intent intent) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    /**
     * Started with request code 0, so the crop's result comes back through the same branch of
     * onPickerResult as an album pick.
     */
    private void startCrop() {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(tempUri, "image/*");
        applyCropExtras(intent);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Holds the decoded crop until connectCallback uploads it.
     */
    Bitmap bitmap;

    /**
     * Any result other than RESULT_OK, such as a cancelled pick or crop, is dropped without
     * changing state.
     */
    public void onPickerResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 0:
                try {
                    // Request 0 returns both the picked image and the cropped result
                    if (outputUri == null || !tempFile.exists()) {
                        // Album result: the picked image's URI becomes the crop source in place of
                        // the camera file.
                        tempUri = data.getData();
                        startCrop();
                    } else {
                        // Crop finished: decode the file, show the chat indicator, then send the
                        // connection test. The upload itself starts only from connectCallback's
                        // success.
                        bitmap = loadBitmap(outputUri);
                        ChatFragmentNavigator.showChatAndToast("");
                        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, connectCallback);

                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
            case 1:
                try {
                    // The camera has already written the photo to tempUri, so the crop can start
                    // directly.
                    startCrop();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                break;
        }
    }

    private String uploadedUrl;
    /**
     * On a successful connection test it uploads the current bitmap. On error it hides the chat
     * indicator, toasts and logs, and uploads nothing.
     */
    ResultCallback connectCallback = new ResultCallback() {

        @Override
        public void processMessage(String msg) {
            SdkInterfaceManager.getHostNetItf().c2s_uploadFile(bitmap, uploadCallback, "/app/user/uploadportrait");
        }

        @Override
        public void onError(int code) {
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.send_photo_error));
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.resolve(R.string.send_photo_error));
        }
    };

    /**
     * Parses the JSON reply into UploadFileResult and keeps its URL. The URL is added to
     * ExecuteSpecialOrderFragment only when that fragment's tag is the controller's current tag;
     * otherwise it stays only in uploadedUrl.
     */
    ResultCallback uploadCallback = new ResultCallback() {

        @Override
        public void processMessage(String msg) {
            ChatFragmentNavigator.hideChat();
            UploadFileResult fileResult = JsonUtils.jsonToBean(msg, UploadFileResult.class);
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.resolve(R.string.upload_photo_success));
            uploadedUrl = fileResult.getUrl();
            if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(ExecuteSpecialOrderFragment.class.getName())) {
                ExecuteSpecialOrderFragment s = (ExecuteSpecialOrderFragment) MainFragmentController.getInstance().getFragmentByTag(ExecuteSpecialOrderFragment.class.getName());
                s.addImage(uploadedUrl);
            }
        }

        @Override
        public void onError(int code) {
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.send_photo_error));
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.resolve(R.string.send_photo_error));
        }
    };
    private PopupWindow popup;

    /**
     * The share button dismisses the popup, if there is one, and runs the same
     * connection-test-then-upload chain with whatever bitmap was decoded last.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_share) {
            if (popup != null) popup.dismiss();
            ChatFragmentNavigator.showChatAndToast("");
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect", null, null, connectCallback);
        } else if (id == R.id.btn_cancel) {
            if (popup != null) popup.dismiss();
            CommonUtils.showAppBackBtn();
            CommonUtils.hideBottomUIMenu();
        }
    }

    /**
     * Returns null when the URI cannot be opened. BitmapFactory.decodeStream also returns null for
     * data it cannot decode. The stream is closed in finally, and errors from closing are ignored.
     */
    private Bitmap loadBitmap(Uri uri) {
        InputStream in = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
