/*
 * Sends text, photo and voice chat messages to a user in two network stages. Photo and voice first
 * upload their media; the upload callback then fills a MsgInfo with the returned URL, a type code,
 * a timestamp and the sender and receiver ids, and pushes it to "/app/user/pushmsg". Text skips
 * the upload stage and is pushed at once. When the push succeeds, a type-1024 Notification goes
 * out on the caller's token topic, and the listener then receives the filled MsgInfo. Upload
 * failures report code 33, while push failures pass on the server's error code.
 */
package com.jalnevo.qmsdk.conversation;

import android.graphics.Bitmap;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.Notification;
import com.obmevo.common.bean.MsgInfo;
import com.obmevo.common.bean.VoiceInfo;
import com.obmevo.common.c2s.UploadFileResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.entity.FileURLBean;
import com.jalnevo.qmsdk.listener.Conversation;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 会话发送数据的工具类
 *
 */
public class ConversationMethod {
    /**
     * Each send method fills its own MsgInfo, and listeners receive the instance of their own
     * send.
     */
    static  MsgInfo msg = new MsgInfo();
    /**
     * Written by each successful sendVoice upload callback and shared by all sendVoice calls, so
     * they hold the most recently uploaded voice.
     */
    private static VoiceInfo voiceInfo;
    private static FileURLBean fileURLBean;

    /**
     * 发送图片、文字、语音方法区
     */
    public static void sendPhoto(final long uid,final String token,Bitmap bitmap,Conversation.sendMsgListener uploadListener) {
        final Conversation.sendMsgListener listener=uploadListener;
        // This local is filled later by uploadcallback, and the same object is handed to
        // uploadComplete after the push succeeds.
        final MsgInfo msg = new MsgInfo();
        /* 发送消息 */
        ResultCallback send_pic_msg = new ResultCallback() {
            @Override
            public void onError(int error_code) {
                HostInterfaceManager.getHostApplicationItf().addlog("send photo fail");
                listener.uploadFailure(error_code);
            }

            /**
             * 消息发送成功后通知监听器
             */
            @Override
            public void processMessage(final String result) {
                Notification notification = new Notification();
                // The topic notification is sent before the listener hears of success, so
                // receivers on that topic are signalled as soon as the server has stored the
                // message.
                notification.setNotify_type(1024);
                SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(token, notification);
                HostInterfaceManager.getHostApplicationItf().addlog("send photo suc");
                listener.uploadComplete(msg);
                }

        };

        /* 上传图片 */
        ResultCallback uploadcallback = new ResultCallback() {
            @Override
            public void onError(int error_code) {
                HostInterfaceManager.getHostApplicationItf().addlog("send photo fail");
                    // The upload stage reports the fixed code 33 rather than error_code; a push
                    // failure in send_pic_msg passes the server's error_code through instead.
                    listener.uploadFailure(33);
            }

            @Override
            public void processMessage(final String result) {
                // The upload result JSON is read as UploadFileResult, and its URL becomes the
                // message content.
                UploadFileResult mResult = JsonUtils.jsonToBean(result, UploadFileResult.class);
                msg.setMsg_content(mResult.getUrl());
                // Type 3 marks a photo message; sendVoice uses 2 and sendText uses 1.
                msg.setMsg_type(3);
                // The timestamp is the device's local time as a 19-character "yyyy-MM-dd HH:mm:ss"
                // string.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                msg.setTime(format.format(new Date()));
                msg.setSender_uid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
                // Any exception from setReceiver_uid is only printed, and the message is still
                // pushed without stopping.
                try {
                    msg.setReceiver_uid(uid);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                // The push is started from inside the upload callback, so it runs only after the
                // upload has succeeded, and send_pic_msg finishes the flow.
                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/pushmsg", "pushinfo", msg, send_pic_msg);
            }
        };
        // uploadStart fires before the request is issued, so the listener sees start before any
        // failure or completion.
        listener.uploadStart();

        // The bitmap goes to the "/app/user/uploadportrait" endpoint, whose result is handled by
        // uploadcallback.
        SdkInterfaceManager.getHostNetItf().c2s_uploadFile(bitmap,uploadcallback, "/app/user/uploadportrait");
        HostInterfaceManager.getHostApplicationItf().addlog("send photo");


    }

    /**
     * time is the voice length the caller supplies; it is stored unchanged in the VoiceInfo that
     * the message carries.
     */
    public static void sendVoice(final long uid,final String token, final File file, final int time,Conversation.sendMsgListener uploadListener) {
        final Conversation.sendMsgListener listener=uploadListener;
        final MsgInfo msg = new MsgInfo();
        /* 发送消息 */
        ResultCallback send_voice = new ResultCallback() {
            @Override
            public void onError(int error_code) {
                    listener.uploadFailure(error_code);
                HostInterfaceManager.getHostApplicationItf().addlog("send voice fail");
            }

            @Override
            public void processMessage(final String result) {
                Notification notification = new Notification();
                notification.setNotify_type(1024);
                SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(token, notification);
                    listener.uploadComplete(msg);
                HostInterfaceManager.getHostApplicationItf().addlog("send voice suc");
            }
        };

        /* 上传语音 */
        ResultCallback uploadcallback = new ResultCallback() {
            @Override
            public void onError(int error_code) {
                HostInterfaceManager.getHostApplicationItf().addlog("send voice fail");
                    listener.uploadFailure(33);
            }

            @Override
            public void processMessage(final String result) {
                // The uploaded file's URL is read from the response into the shared fileURLBean
                // field.
                fileURLBean = JsonUtils.jsonToBean(result, FileURLBean.class);
                voiceInfo = new VoiceInfo();
                voiceInfo.setPath(fileURLBean.getUrl());
                voiceInfo.setTime(time);
                // The content is a JSON object of VoiceInfo holding the uploaded URL and the time
                // argument, not a bare URL as photos use.
                msg.setMsg_content(JsonUtils.objectToJson(voiceInfo));
                msg.setMsg_type(2);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                msg.setTime(format.format(new Date()));
                msg.setSender_uid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
                try {
                    msg.setReceiver_uid(uid);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/pushmsg", "pushinfo", msg, send_voice);
            }
        };
        listener.uploadStart();

        // Unlike sendPhoto, this upload overload takes a File and no endpoint path.
        SdkInterfaceManager.getHostNetItf().c2s_uploadFile(file, uploadcallback);
        HostInterfaceManager.getHostApplicationItf().addlog("send voice");


    }

    /**
     * The message is complete before any network call, so only the push stage runs; uploadStart is
     * never called on this path.
     */
    public static void sendText(final long uid ,final String token,String text,Conversation.sendMsgListener uploadListener){
        final Conversation.sendMsgListener listener=uploadListener;
        final MsgInfo msg = new MsgInfo();
        msg.setMsg_content(text);
        msg.setMsg_type(1);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        msg.setTime(format.format(new Date()));
        msg.setSender_uid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
        try {
            msg.setReceiver_uid(uid);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        ResultCallback callback=new ResultCallback() {
                @Override
                public void onError(int error_code) {
                    HostInterfaceManager.getHostApplicationItf().addlog("send txt fail");
                    //通知监听器发送失败
                    listener.uploadFailure(error_code);
                }
                @Override
                public void processMessage(final String result) {
                    HostInterfaceManager.getHostApplicationItf().addlog("send txt suc");
                    Notification notification = new Notification();
                    notification.setNotify_type(1024);
                    SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(token, notification);
                    listener.uploadComplete(msg);
                }
            };

        // callback reports success or the server's error_code to the listener.
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/pushmsg", "pushinfo", msg,callback );

    }

}
