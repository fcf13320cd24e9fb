package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.AudioPlayer;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;

/**
 * Plays one received voice message (argument "voicepath", from "name") and offers a voice reply
 * to its sender (argument "replyId"), through SendVoiceFragment. It may be opened while the app
 * is in the background, like the album and the LED page.
 */
public class MsgVoiceFragment extends BaseFragment {
    private final AudioPlayer player = new AudioPlayer();
    private String voicePath;
    private String replyId;

    @Override
    public String getRealName() {
        return "MsgVoice";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_msg_voice, container, false);
        ((TextView) V.f(view, R.id.tv_title)).setText(StringResolver.getString(R.string.msg_voice_title));
        Bundle args = getArguments();
        if (args != null) {
            voicePath = args.getString("voicepath");
            replyId = args.getString("replyId");
            ((TextView) V.f(view, R.id.tv_msg_voice_from)).setText(args.getString("name", ""));
        }
        V.f(view, R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        V.f(view, R.id.btn_msg_voice_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (voicePath != null) {
                    player.play(voicePath);
                }
            }
        });
        View reply = V.f(view, R.id.btn_msg_voice_reply);
        reply.setVisibility(replyId == null ? View.GONE : View.VISIBLE);
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                player.stopPlaying();
                Bundle b = new Bundle();
                b.putSerializable("replyId", replyId);
                MainFragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName(), b);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        player.release();
        super.onDestroy();
    }
}
