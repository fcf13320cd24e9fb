/*
 * Reviews a recorded voice clip for a timer and uploads it. initView reads the clip path, its
 * length in seconds and the RemoteTimer from the arguments. The play button plays the clip, redo
 * hands the timer back to SendVoiceFragment, and finish uploads the file. On success,
 * uploadCallback stores the uploaded clip as VoiceInfo JSON in the timer's mms field. On failure
 * it offers a retry that reuses the same callback.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.VoiceInfo;
import com.obmevo.common.c2c.RemoteTimer;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.jalnevo.qmsdk.entity.FileURLBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.AudioPlayer;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;

public class TimerVoiceFragment extends BaseFragment {

    String audioPath;
    int seconds;
    RemoteTimer remoteTimer;
    //音频播放器
    AudioPlayer recorder = new AudioPlayer();
    /**
     * Kept in a field so the item listener, which is built before the dialog is assigned, can
     * dismiss it when clicked; it is replaced on every failure.
     */
    private ActionSheetDialog dialog;



    private ResultCallback uploadCallback = new ResultCallback() {
        @Override
        public void processMessage(String data) {
            ChatFragmentNavigator.hideChat();

            // The response is parsed for the remote URL. After this, mms holds the JSON of a
            // VoiceInfo carrying that URL and the recorded seconds, rather than plain text.
            FileURLBean httpUrlInfo = JsonUtils.jsonToBean(data, FileURLBean.class);

            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.resolve(R.string.upload_success));

            VoiceInfo vi = new VoiceInfo();
            vi.setPath(httpUrlInfo.getUrl());
            vi.setTime(seconds);

            remoteTimer.setMms(JsonUtils.objectToJson(vi));
            //当前仍在本fragment时才返回上一页
            if (
                    MainFragmentController.getInstance().currentTag != null &&
                            MainFragmentController.getInstance().currentTag.equals(TimerVoiceFragment.class.getName())
                    ) {
                // Goes back only if this page is still on top; if the user moved elsewhere during
                // the upload, a back step here would pop some other page.
                MainFragmentController.getInstance().chgFragment("back");
            }

        }

        @Override
        public void onError(int errorNo) {
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.resolve(R.string.upload_fail));
            // Offers cancel or try again. The listener dismisses on position -1 and resubmits on
            // position 1; any other position is ignored.
            dialog = new ActionSheetDialog(null, null, null,
                    new String[]{StringResolver.resolve(R.string.cancel_)},
                    new String[]{StringResolver.resolve(R.string.try_again)},
                    getOwner(), ActionSheetDialog.DialogType.Alert, new ItemClickListener() {
                @Override
                public void onItemClick(Object data, int position) {
                    switch (position) {
                        case -1:
                            dialog.dismiss();
                            break;
                        case 1:
                            ChatFragmentNavigator.showChatAndToast(StringResolver.resolve(R.string.uploading_voice));
                            // Reuses uploadCallback, so a second failure shows this dialog again
                            // and a success stores the clip as above.
                            SdkInterfaceManager.getHostNetItf().c2s_uploadFile(new File(audioPath), uploadCallback);
                            dialog.dismiss();
                            break;
                    }
                }
            })
                    .setCancelable(true)
                    .setTitle(null);
            dialog.show();
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_master_newtimer_voice, container, false);
        ImageView mBack = (ImageView) view.findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        audioPath = getArguments().getString("audiopath");
        // A missing "time" entry makes getInt return 0.
        seconds = getArguments().getInt("time");

        ImageView voiceSwitch = (ImageView) view.findViewById(R.id.iv_master_newtimer_voice_record);
        voiceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.play(audioPath);
            }
        });

        TextView redo = (TextView) view.findViewById(R.id.tv_master_newtimer_voice_redo);
        redo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this page, then opens SendVoiceFragment with the same timer under the
                // "newtimer" key that this page itself reads.
                MainFragmentController.getInstance().chgFragment("back");
                Bundle bundle = new Bundle();
                bundle.putSerializable("newtimer", remoteTimer);
                MainFragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName(), bundle);
            }
        });

        TextView finish = (TextView) view.findViewById(R.id.tv_master_newtimer_voice_finish);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result arrives in uploadCallback; the page stays open until the upload
                // succeeds.
                SdkInterfaceManager.getHostNetItf().c2s_uploadFile(new File(audioPath), uploadCallback);
            }
        });
        // Read after the listeners are built; that is enough because they use it only when
        // clicked, after initView has returned.
        remoteTimer = (RemoteTimer) getArguments().getSerializable("newtimer");
        TextView tv_duration = (TextView) view.findViewById(R.id.tv_master_newtimer_voice_duration);
        // Shows the length with a double-quote suffix, so 12 seconds appears as 12".
        tv_duration.setText(seconds + "\"");
        return view;
    }


    @Override
    public String getRealName() {
        return "NewTimerVoice";
    }

}
