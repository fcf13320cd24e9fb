/*
 * Receives a shared-photo notice, works out a display name for the sender, and shows a chat panel
 * with a toast. It then sends a test-connect request, and only on its success downloads the bitmap
 * at the notice's file URL through the host network. A Handler created here gets the download
 * result. It saves the image, reloads the album if that screen is current, plays a tip sound if
 * enabled, shows a result toast and hides the chat panel. A failed test-connect request hides the
 * panel and reports a network error instead.
 */
package com.obmevo.plugin.substitute.notify;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2c.ShareFileNotification;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugincommon.FileDeliver;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.obmevo.plugin.substitute.fragment3.SubAlbumFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.image.ImageSaver;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class PhotoShareProcessor implements NotificationProcessItf {
    ProgressDialog progressDialog = null;
    @Override
    public void process(String msg) {
        ShareFileNotification notify = JsonUtils
                .jsonToBean(msg, ShareFileNotification.class);

        // The sender is looked up in the host's friend list by the notice's uid, cast to int.
        FriendInfo f = SdkInterfaceManager.getHostApplicationItf().get_friendById((int) notify.getUid());
        String share_user_name = "";
        // The alias wins. Without one, a sender whose notice has user_type 1 is shown by tel only,
        // and any other sender by tel, the of_ string and user name.
        if (f.getFriend_alias_name() != null && !f.getFriend_alias_name().isEmpty()) {
            share_user_name = f.getFriend_alias_name();
        } else {
            if (notify.getUser_type() == 1) {
                share_user_name = f.getUser_tel();
            } else {
                share_user_name = f.getUser_tel() + StringResolver.resolve(R.string.of_) + f.getUser_name();
            }
        }
        ChatFragmentNavigator.showChatAndToast(StringResolver.resolve(R.string.receive)+share_user_name+StringResolver.resolve(R.string.receiving_sending_photo));

        // The handler is created on the thread that calls process and receives the download
        // result: a non-null obj is a FileDeliver, and null means the download failed.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.obj != null) {
                    // 保存文件
                    FileDeliver fd = (FileDeliver) message.obj;
                    // The delivered file is cast to Bitmap and saved under its URL.
                    ImageSaver.saveBitmap((Bitmap)fd.getFile(), fd.getUrl(), true);

                    // The album list is reloaded only when SubAlbumFragment is the current screen,
                    // so other screens see the photo the next time they load.
                    if (MainFragmentController.getInstance().currentTag != null
                            && MainFragmentController.getInstance().currentTag.equals(SubAlbumFragment.class.getName())) {
                        SubAlbumFragment albumFragment = (SubAlbumFragment) MainFragmentController.getInstance()
                                .getFragmentByTag(SubAlbumFragment.class.getName());
                        albumFragment.loadPictureList();
                    }

                    if (SdkPreferenceUtil.getInstance().getCallringring()) {
                        SdkInterfaceManager.getHostApplicationItf().playTipSound();// 铃声提示
                    }

                    try {
                        // This pauses the handler's thread for one second before the toast, so
                        // nothing else queued on that looper runs meanwhile.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }


                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.receive_a_new_photo));
                } else{
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.download_photo_fail));
                }
                // The chat panel is hidden after both success and failure of the download.
                ChatFragmentNavigator.hideChat();
                super.handleMessage(message);}
        };

        // The test-connect reply is not read; its success only serves as the trigger to start the
        // download.
        String url = "/app/testconnect";

        ResultCallback replyhandler = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;

                // 将图片下载下来
                SdkInterfaceManager.getHostNetItf().c2s_getBitmap((String) getSaveobj(), handler, options); // 接收图片
            }

            @Override
            public void onError(int responseCode) {
                // On a network error the download is never started, so the handler gets no message
                // and this path hides the panel itself.
                ChatFragmentNavigator.hideChat();
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.download_photo_network_exception));
                SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.resolve(R.string.download_photo_network_exception_));
            }
        };
        // The URL must be stored before c2s_cmd so the success callback can read it.
        replyhandler.setSaveobj(notify.getFile_url());
        SdkInterfaceManager.getHostNetItf().c2s_cmd(url, null, null, replyhandler);
    }
}
