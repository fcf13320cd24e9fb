/*
 * Lets the user pick an image from the gallery or the camera and crops it to a 320 by 320 square.
 * It then either uploads the image as the user's avatar or sends it as a photo message, depending
 * on whether an avatar ImageView was given. The host activity must pass its activity results to
 * onPickerResult for the album and camera flow, or to onGalleryResult for a plain gallery pick.
 * Each path decodes into the shared bitmap field and sends /app/testconnect; sendCallback then
 * branches, and for avatars avatarCallback stores the returned URL before uploadAvatar pushes the
 * updated user info. launchPicker sets photoFile, photoUri and cropUri, and later results read
 * them, so every result must reach the same instance.
 */
package com.obmevo.plugin.substitute.image;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jh.R;
import com.obmevo.common.bean.MsgInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2s.UploadFileResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.VideoHistory;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.entity.MessageBean;
import com.jalnevo.qmsdk.listener.Conversation;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AvatarPicker implements View.OnClickListener {

    /**
     * Order matters: the dialog maps item 0 to the album and item 1 to the camera.
     */
    private final String[] pickerOptions = new String[]{ StringResolver.getString(R.string.photo_album_),StringResolver.getString(R.string.take_photo)};
    /**
     * albumCode equals cropCode-1 (both 0) and cameraCode equals cropCode (both 1), so
     * onPickerResult's case labels line up with album and camera. The crop activity is also
     * started with 0, so a finished crop arrives in the album case.
     */
    private final int albumCode = 0, cameraCode = 1;
    private final int cropCode = 1;
    private Activity activity;
    private ImageView avatarView;
    private File photoFile;
    private Uri photoUri, cropUri;
    private PopupWindow popupWindow;
    private String token, avatarUrl;
    AlertDialog dialog;

    /**
     * view may be null; sendCallback then sends the picture as a chat message instead of uploading
     * an avatar.
     */
    public AvatarPicker(Activity activity, ImageView view) {
        this.activity = activity;
        avatarView = view;
    }
    /**
     * Token attached to the outgoing photo message in sendCallback.
     */
    public void setToken(String token){
        this.token = token;
    }

    /**
     * Hides the app back button while the dialog is up. Both the cancel button and the dismiss
     * listener bring it back and hide the bottom system UI.
     */
    public void showPickerDialog() {
        CommonUtils.hideAppBackBtn();
        dialog = new android.app.AlertDialog.Builder(activity).setTitle(StringResolver.getString(R.string.set_icon))
                .setItems(pickerOptions, (di, i) -> {
                    switch (i) {
                        case 0:
                            launchPicker(albumCode);
                            break;
                        case 1:
                            launchPicker(cameraCode);
                            break;
                    }
                })
                .setNegativeButton(StringResolver.getString(R.string.cancel_), (di, i) -> {
                            di.dismiss();
                            CommonUtils.showAppBackBtn();
                            CommonUtils.hideBottomUIMenu();
                        }
                )
                .show();
        // Applied after show(), once the dialog window exists.
        CommonUtils.hideDialogUIMenu(dialog);
        // Fires on any dismissal, including choosing an item, so the back button returns in every
        // case.
        dialog.setOnDismissListener((di) -> {
            CommonUtils.showAppBackBtn();
            CommonUtils.hideBottomUIMenu();
        });
    }

    public void dismissDialog(){
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * Opens the system image picker with request code 1, which is also cameraCode. The host must
     * therefore know which flow it opened and hand this result to onGalleryResult.
     */
    public void launchGallery(String type){
        CommonUtils.hideAppBackBtn();
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 1);

    }

    private void launchPicker(int which){
        try {
            File dir;
            // Uses a work directory on external storage when it is mounted, otherwise under the
            // app's private files directory. Both end in the app parent name plus /temp and are
            // created if missing.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                dir = new File(Environment.getExternalStorageDirectory(), "/" + CommonUtils.getAppParentFileName() + "/temp");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            } else {
                dir = new File(activity.getFilesDir().getAbsolutePath(), "/" + CommonUtils.getAppParentFileName() + "/temp");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
            }
            // A 14-digit yyyyMMddHHmmss stamp plus .jpg names the crop output, so two picks within
            // the same second reuse the name.
            String photoName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
            photoFile = new File(dir, photoName);
            // photoUri receives the cropped result. cropUri, the fixed tmp.jpg, holds the camera
            // capture and is later replaced by the chosen image for album picks. getUriForFile
            // throws if the packageName + ".provider" authority does not cover this directory, and
            // the catch below only prints the trace.
            photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile);
            cropUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(dir, "tmp.jpg"));
            if (which == albumCode) {
                Intent pickIntent = createPickIntent();
                activity.startActivityForResult(pickIntent, albumCode);
            } else {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes its full image to tmp.jpg, which startCrop reads afterwards.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
                activity.startActivityForResult(cameraIntent, cameraCode);
            }
        }catch (Exception e){
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    public Intent createPickIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        return intent;
    }
    /**
     * The read and write grants let the crop app read the source and write photoUri. The output is
     * a 1:1 square of 320 by 320 pixels. With return-data false, the image is written to photoUri
     * as JPEG rather than returned in the result intent.
     */
    private void applyCropExtras(Intent cropIntent) {
        cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        cropIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("outputX", 320);
        cropIntent.putExtra("outputY", 320);
        cropIntent.putExtra("noFaceDetection", true); // no face detection
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("return-data", false);
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    /**
     * Final step of the avatar flow, after avatarCallback has set avatarUrl. The URL is put on the
     * current user before the /app/user/update command and again on success, and then the avatar
     * view reloads and the loading screen closes. An error or a null user also closes it.
     */
    private void uploadAvatar(){
        ResultCallback update = new ResultCallback() {
            @Override
            public void processMessage(String message) {
                if(avatarUrl!=null) {
                    SdkInterfaceManager.getHostApplicationItf().get_me().setUser_photo(avatarUrl);
                }
                SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.update_own_info_success));
                AvatarLoader.loadAvatar(avatarView, SdkInterfaceManager.getHostApplicationItf().get_me());
                ChatFragmentNavigator.hideChat();
            }
            @Override
            public void onError(int code) {
                ChatFragmentNavigator.hideChat();
            }
        };
        UserInfo me = SdkInterfaceManager.getHostApplicationItf().get_me();
        if(me!=null){
            if(avatarUrl!=null){
                me.setUser_photo(avatarUrl);
            }
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/update","userinfo", me,update);
        }else{
            ChatFragmentNavigator.hideChat();
        }
    }
    /**
     * Crops the image at cropUri into photoUri. Request code 0 brings the result back to the album
     * case of onPickerResult.
     */
    private void startCrop(){
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(cropUri, "image/*");
        applyCropExtras(intent);
        activity.startActivityForResult(intent,0);

    }
    /**
     * Anything but RESULT_OK is ignored. Album flow: the first result (code 0) finds no photoFile
     * yet, so the picked URI becomes cropUri and cropping starts; the crop result (also code 0)
     * finds photoFile written and goes on to decode and send. Camera flow: code 1 crops tmp.jpg,
     * and that crop's result then takes the same code 0 path.
     */
    public void onPickerResult(int requestCode, int resultCode, Intent data){
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode){
            case cropCode-1:
                try {
                    // The existence of photoFile is what tells a finished crop from a fresh album
                    // pick.
                    if(photoUri!=null && photoFile.exists()){
                        bitmap = decodeBitmap(photoUri);
                        ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.update_icon_wait));
                        SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.update_icon_wait));
                        // testconnect carries no payload; only its success makes sendCallback do
                        // the actual send or upload.
                        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect",null,null,sendCallback);
                    }else{
                        cropUri = data.getData();
                        startCrop();
                    }
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                break;
            case cropCode:
                try {
                    startCrop();
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                break;
        }

    }

    /**
     * Shows the back button and hides the bottom UI for every result, including a cancelled one.
     */
    public void onGalleryResult(int requestCode, int resultCode, Intent data){
        Log.e("sub","selpic="+requestCode+","+resultCode+","+data);
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();
        String picPath = null;
        if(requestCode == 1 ) {
            if( activity.RESULT_OK == resultCode && null != data) {
                Uri selectedImage = data.getData();
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                // A null cursor makes getColumnIndexOrThrow throw NullPointerException, which is
                // reported as a non-local photo. A missing column falls to the generic re-choose
                // toast.
                Cursor c = activity.managedQuery(selectedImage, filePathColumns, null, null, null);
                int columnIndex;
                try {
                    columnIndex = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                } catch (NullPointerException e) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.choose_native_photo));
                    return;
                } catch (Exception e){
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.re_choose_photo));
                    return;
                }
                c.moveToFirst();
                picPath = c.getString(columnIndex);
                // judgeFunction chooses between original and compressed decoding. In the original
                // branch, files larger than 2*1024*1024 = 2097152, as measured by
                // FileSizeUtil.getFileSize, go through decodeLarge instead of decodeOriginal.
                boolean send_original = CommonUtils.judgeFunction("");
                if(send_original){
                    if(FileSizeUtil.getFileSize(picPath)>2*1024*1024){
                        bitmap = ImageCompressor.decodeLarge(picPath);
                    }else{
                        bitmap = ImageCompressor.decodeOriginal(picPath);
                    }
                }else{
                    bitmap = ImageCompressor.decodeCompressed(picPath);
                }
                ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.sending_photo));
                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect",null, null, sendCallback);
                SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.send_photo_));
            }
        }
    }


    /**
     * Runs after /app/testconnect succeeds and reads the shared bitmap. Without an avatar view,
     * the bitmap goes as a type 3 message to the id under "curfriend" in the host's global map,
     * which must hold a Long for the cast. With an avatar view, it is uploaded to
     * /app/user/uploadportrait and avatarCallback continues.
     */
    ResultCallback sendCallback = new ResultCallback() {
        @Override
        public void processMessage(String message) {
            Log.e("sub",""+bitmap+","+avatarView);
            if(avatarView==null){
                long id = (long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
                MessageBean msgBean = new MessageBean();
                msgBean.setUid(id);
                msgBean.setMsg_type(3);
                msgBean.setToken(token);
                msgBean.setShare_pic(bitmap);
                Log.e("sub","sendpic");
                QMCoreApi.sendMessage(msgBean, new Conversation.sendMsgListener() {
                    @Override
                    public void uploadStart() {

                    }

                    @Override
                    public void uploadComplete(MsgInfo msg) {
                        ChatFragmentNavigator.hideChat();
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.shared_photo_success));
                        try {
                            Log.e("sub",StringResolver.getString(R.string.shared_photo_success));
                        } catch (Exception e) {
                            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                        }
                        // On success the sent picture is also saved locally and logged as history.
                        // The file name is the server content path with each "/" turned into "_",
                        // so "a/b.jpg" becomes "a_b.jpg". The entry goes to the database named
                        // after the SDK identity plus ".db".
                        VideoHistory msgEntity = new VideoHistory();
                        msgEntity.setContactid(msg.getReceiver_uid() + "");
                        msgEntity.setTime(msg.getTime());
                        msgEntity.setDuration(0);
                        msgEntity.setVideomessagefile("");
                        String file_name = msg.getMsg_content().replace("/", "_") + "";
                        ImageSaver.saveBitmap(bitmap,file_name,false);
                        msgEntity.setMsg_content(file_name);
                        msgEntity.setMsg_type(9);
                        msgEntity.setIsvideomessage(0);
                        msgEntity.setReadflag(0);
                        SdkInterfaceManager.getHostApplicationItf().addHistory(SdkInterfaceManager.getHostApplicationItf().getApplication(), com.jalnevo.qmsdk.common.util.SdkPreferenceUtil.getInstance().getIdentity()+".db",msgEntity);
                        // The bitmap is recycled and cleared here, so it can't be sent again until
                        // a new image is decoded.
                        bitmap.recycle();
                        bitmap =null;
                    }

                    // On failure the bitmap is kept, so the share button can send it again.
                    @Override
                    public void uploadFailure(int error) {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.send_photo_error));
                        SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.send_photo_error_));
                    }
                });
            }else {
                SdkInterfaceManager.getHostNetItf().c2s_uploadFile(bitmap,avatarCallback,"/app/user/uploadportrait");
            }
        }
        @Override
        public void onError(int code) {
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.send_photo_error));
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.send_photo_error));
        }
    };

    /**
     * Parses the upload reply as UploadFileResult JSON and keeps its URL in avatarUrl for
     * uploadAvatar.
     */
    ResultCallback avatarCallback = new ResultCallback() {
        @Override
        public void processMessage(String message) {
            UploadFileResult result = JsonUtils.jsonToBean(message, UploadFileResult.class);
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.upload_photo_success));
            avatarUrl = result.getUrl();
            uploadAvatar();
        }
        @Override
        public void onError(int code) {
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.send_photo_error));
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.send_photo_error));
        }
    };

    /**
     * Shared by every decode path and both callbacks; each new decode replaces the previous image.
     */
    Bitmap bitmap;

    /**
     * btn_share sends whatever bitmap currently holds through the same testconnect and
     * sendCallback route. btn_cancel closes the popup and restores the back button and bottom UI.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_share) {
            if (popupWindow != null) popupWindow.dismiss();
            ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.sending_photo));
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/testconnect",null,null,sendCallback);
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.send_photo_));
        } else if (id == R.id.btn_cancel) {
            if (popupWindow != null) popupWindow.dismiss();
            CommonUtils.showAppBackBtn();
            CommonUtils.hideBottomUIMenu();
        }
    }
    /**
     * try-with-resources closes the stream; an IOException returns null.
     */
    private Bitmap decodeBitmap(Uri selectUri){
        try (InputStream in = activity.getContentResolver().openInputStream(selectUri)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

}
