/*
 * Previews a recorded voice clip and sends it to one recipient. The clip's path, its duration and
 * the recipient id come from the fragment arguments. The play button plays the file, redo returns
 * to recording, and finish fills the shared message and hands it to the send call with
 * sendListener. On success the listener shows a toast, goes back and writes a local history entry;
 * on a failure with code 33 it offers a dialog that resends the same message. A separate upload
 * callback has its own retry dialog, which uploads the file again.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.MsgInfo;
import com.obmevo.common.bean.VoiceInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.jalnevo.qmsdk.entity.FileURLBean;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.AudioPlayer;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.VideoHistory;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.entity.MessageBean;
import com.jalnevo.qmsdk.listener.Conversation;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;

public class NewTimerVoiceFragment extends BaseFragment {

    /**
     * Local path of the recorded clip, set from the "audiopath" argument in initView and read
     * again by every send, retry and history step.
     */
    String audioPath;
    int voiceTime;
    AudioPlayer audioPlayer = new AudioPlayer();
    String replyId;
    private ActionSheetDialog dialog;
    /**
     * One message object shared by the finish button and the failure retry, so a retry overwrites
     * the same fields instead of building a new message.
     */
    MessageBean message = new MessageBean();

    /**
     * Listener passed to every sendMessage call in this fragment, including the resend inside its
     * own failure dialog, so repeated failures keep offering a retry.
     */
    Conversation.sendMsgListener sendListener = new Conversation.sendMsgListener() {
        @Override
        public void uploadStart() {
            // Shows the progress view with a toast built from two string resources plus an
            // ellipsis while the upload runs.
            ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.send) + StringResolver.getString(R.string.voice) + "...");
        }

        @Override
        public void uploadComplete(MsgInfo msgInfo) {
            ChatFragmentNavigator.hideChat();

            // The progress view is hidden before this check so it never stays up; once the
            // fragment has finished, the toast, navigation and history write are all skipped.
            if (isFinished()) {
                return;
            }

            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.send_success));
            MainFragmentController.getInstance().chgFragment("back");

            // 本地保存消息记录
            VideoHistory videoHistory = new VideoHistory();
            videoHistory.setContactid(msgInfo.getReceiver_uid() + "");
            videoHistory.setTime(msgInfo.getTime());
            videoHistory.setDuration(0);
            videoHistory.setVideomessagefile("");
            VoiceInfo videoInfo = new VoiceInfo();
            videoInfo.setPath(audioPath);
            videoInfo.setTime(voiceTime);
            // The clip is stored as the JSON of a VoiceInfo holding the local path and duration,
            // while the video fields above are left at zero or empty.
            videoHistory.setMsg_content(JsonUtils.objectToJson(videoInfo));
            videoHistory.setMsg_type(7);
            videoHistory.setIsvideomessage(0);
            videoHistory.setReadflag(0);
            // History is written to a database named after the current identity, e.g. identity
            // "abc" gives "abc.db", under the controller's owner.
            SdkInterfaceManager.getHostApplicationItf().addHistory(MainFragmentController.getInstance().getOwner(), SdkPreferenceUtil.getInstance().getIdentity() + ".db", videoHistory);
        }

        @Override
        public void uploadFailure(int errorCode) {
            ChatFragmentNavigator.hideChat();
            // Only error code 33 offers a retry dialog; every other code just shows the network
            // failure toast.
            if (errorCode == 33) {
                SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.upload_fail));
                dialog = new ActionSheetDialog(StringResolver.getString(R.string.upload_fail), null, null, new String[]{StringResolver.getString(R.string.cancel_)}, new String[]{StringResolver.getString(R.string.try_again)}, getOwner(), ActionSheetDialog.DialogType.Alert, new ItemClickListener() {
                    @Override
                    public void onItemClick(Object selection, int position) {
                        // Position 1 looks up the recipient again, rebuilds the message and
                        // resends it with the same listener; the dialog is dismissed for any
                        // position.
                        if (position == 1) {
                            ChatFragmentNavigator.showChatAndToast("");
                            FriendInfo info = SdkInterfaceManager.getHostApplicationItf().get_friendById(Long.valueOf(replyId));
                            if (info == null) {
                                // 此时是和客服进行对话，服务应用前台加好友失败
                                info = CommonUtils.getAgencyService(Long.valueOf(replyId));
                            }

                            message.setUid(Long.valueOf(replyId));
                            message.setMsg_type(2);
                            message.setToken(info.getTopic_tome());
                            message.setVoice_file(new File(audioPath));
                            message.setVoice_time(voiceTime);
                            QMCoreApi.sendMessage(message, sendListener);
                            dialog.dismiss();
                        }
                        dialog.dismiss();
                    }
                }).setCancelable(true).setOnDismissListener(null);
                dialog.show();
            } else {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.network_exception_send_fail));
            }
        }
    };
    /**
     * Callback for uploading the raw file: success parses the response, logs and goes back, while
     * failure opens a retry dialog.
     */
    private ResultCallback uploadCallback = new ResultCallback() {
        @Override
        public void processMessage(String response) {
            ChatFragmentNavigator.hideChat();
            FileURLBean fileURLBean = JsonUtils.jsonToBean(response, FileURLBean.class);
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.upload_success));
            MainFragmentController.getInstance().chgFragment("back");
        }

        @Override
        public void onError(int code) {
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.getString(R.string.upload_fail));
            dialog = new ActionSheetDialog(null, null, null, new String[]{StringResolver.getString(R.string.cancel_)}, new String[]{StringResolver.getString(R.string.try_again)}, getOwner(), ActionSheetDialog.DialogType.Alert, new ItemClickListener() {
                @Override
                public void onItemClick(Object selection, int position) {
                    // Position -1 only closes the dialog; position 1 shows a progress toast and
                    // uploads the same file again with this same callback, so a new failure
                    // reopens this dialog.
                    if (position == -1) {
                        dialog.dismiss();
                        return;
                    }
                    if (position == 1) {
                        ChatFragmentNavigator.showChatAndToast(StringResolver.getString(R.string.uploading_voice));
                        SdkInterfaceManager.getHostNetItf().c2s_uploadFile(new File(audioPath), uploadCallback);
                        dialog.dismiss();
                    }
                }
            }).setCancelable(true).setOnDismissListener(null);
            dialog.show();
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_newtimer_voice, container, false);

        ImageView iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        // The arguments must hold "audiopath", "time" and "replyId"; getArguments returns null
        // when no arguments were set, which would throw here.
        audioPath = getArguments().getString("audiopath");
        voiceTime = getArguments().getInt("time");
        ImageView iv_master_newtimer_voice_record = (ImageView) view.findViewById(R.id.iv_master_newtimer_voice_record);
        iv_master_newtimer_voice_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audioPlayer.play(audioPath);
            }
        });

        TextView tv_master_newtimer_voice_redo = (TextView) view.findViewById(R.id.tv_master_newtimer_voice_redo);
        tv_master_newtimer_voice_redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redo pops this screen first, then opens the recording screen with the same
                // replyId so the new clip goes to the same recipient.
                MainFragmentController.getInstance().chgFragment("back");
                Bundle b = new Bundle();
                b.putSerializable("replyId", replyId);
                MainFragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName(), b);
            }
        });

        TextView tv_master_newtimer_voice_finish = (TextView) view.findViewById(R.id.tv_master_newtimer_voice_finish);
        tv_master_newtimer_voice_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Looks up the recipient as a friend and falls back to the agency service entry
                // when none is found; replyId must parse as a long, or Long.valueOf throws.
                FriendInfo info = SdkInterfaceManager.getHostApplicationItf().get_friendById(Long.valueOf(replyId));
                if (info == null) {
                    // 此时是和客服进行对话，服务应用前台加好友失败
                    info = CommonUtils.getAgencyService(Long.valueOf(replyId));
                }

                message.setUid(Long.valueOf(replyId));
                message.setMsg_type(2);
                // If reading the token throws, the trace is printed and the message is still sent
                // with whatever token it already held.
                try {
                    message.setToken(info.getTopic_tome());
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                message.setVoice_file(new File(audioPath));
                message.setVoice_time(voiceTime);
                QMCoreApi.sendMessage(message, sendListener);
            }
        });

        // 得到replyId
        replyId = (String) getArguments().getSerializable("replyId");

        TextView tv_master_newtimer_voice_duration = (TextView) view.findViewById(R.id.tv_master_newtimer_voice_duration);
        // Shows the duration followed by a double quote, e.g. voiceTime 15 shows 15".
        tv_master_newtimer_voice_duration.setText(voiceTime + "\"");
        return view;
    }

    @Override
    public String getRealName() {
        return "NewTimerVoice";
    }
}
