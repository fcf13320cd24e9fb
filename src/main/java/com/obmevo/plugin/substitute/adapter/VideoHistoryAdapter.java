/*
 * Turns a list of VideoHistory records into ListView rows that show call history and chat messages
 * with one contact. Each record's msg_type picks the layout inflated for a fresh row (left bubble,
 * right bubble, date header, or a group-call bubble) and also picks how that row is filled: call
 * durations, disconnection markers, text, voice clips, links or images. The constructor resolves
 * the current friend once from the host application's global map, and left-side rows draw that
 * friend's avatar, while right-side rows draw the current user's. Tapping a voice row plays audio
 * through AudioPlayer, and tapping a link row stores its text under "h5url" in the global map and
 * then switches to ShopFragment4. Shared images load through Picasso from a local cache file when
 * one exists, otherwise from the image server.
 */
package com.obmevo.plugin.substitute.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.VoiceInfo;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.image.AudioPlayer;
import com.obmevo.plugin.substitute.fragment3.ShopFragment4;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.plugincommon.VideoHistory;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class VideoHistoryAdapter extends BaseAdapter {
    ImageLoader imageLoader = ImageLoader.getInstance();
    private    Context context;
    /**
     * The list passed in is kept by reference and read by position in getCount, getItem,
     * getItemViewType and getView, so changes the caller makes to it show up here on the next
     * layout pass.
     */
    private  List<VideoHistory> histories;
    /**
     * Set once in the constructor and read by every left-side row for its avatar; a friend id of
     * -2 makes those rows replace the loaded avatar with R.drawable.jgkf.
     */
    FriendInfo     friend;
    public VideoHistoryAdapter(Context context, List<VideoHistory> histories) {

        this.context = context;
        this.histories = histories;
        // The (long) cast unboxes the "curfriend" entry, so it must be a Long. This line sits
        // outside the try block, so a missing or differently typed entry throws from the
        // constructor itself.
        long user_id = (long) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("curfriend");
        friend = SdkInterfaceManager.getHostApplicationItf().get_friendById(user_id);
        try{
            // When the host has no friend for id -2, a FriendInfo is built by hand with that id
            // and a fixed user name, so the rows below have an object to read.
            if(friend==null&&user_id==Long.valueOf("-2").longValue()){
                friend = new FriendInfo();
                friend.setFriend_id(Long.valueOf("-2").longValue());
                friend.setUser_name("机构客服");
            }
            // For id -2 the online state is set to 2. If the lookup returned null for any other
            // id, this call throws, the catch only prints the trace, and friend stays null.
            if (friend.getFriend_id()==Long.valueOf("-2").longValue()){
                friend.setUser_online(2);
            }
        }catch (Exception e){
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The message type is used directly as the ListView view type, so the framework only
        // recycles a row into a position whose record has the same msg_type; it must stay within 0
        // to 99 to fit getViewTypeCount.
        return histories.get(position).getMsg_type();

    }

    @Override
    public int getViewTypeCount() {
        // Gives room for any msg_type below 100, although getView only builds rows for types 0 to
        // 10, 13 and 14.
        return 100;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Works in two passes. The first switch inflates a layout only when no recycled view is
        // given. The second switch finds the child views and fills them according to msg_type.
        // Because the framework hands back only a convertView of the same view type, reusing it
        // without checking its layout is enough.
        View view = null;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        VideoHistory message = histories.get(position);

        String time = message.getTime();
        int duration = message.getDuration();
        String videomessagefile = message.getVideomessagefile();
        int msg_type = message.getMsg_type();
        String msg_content = message.getMsg_content();
        message.getIsvideomessage();
        message.getReadflag();
        // A fresh row is built only here; types 11, 12 and anything above 14 have no layout and
        // make getView return null.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0:
                case 3:
                case 6:
                case 8:
                case 10:
                    // Incoming items use the left bubble layout: durations (0), disconnections
                    // (3), text (6), links or voice (8) and images (10).
                    view = inflater.inflate(R.layout.master_listview_item_left_message, null);
                    break;
                case 1:
                case 4:
                case 5:
                case 7:
                case 9:
                    // Outgoing items use the right bubble layout: durations (1), disconnections
                    // (4), text (5), voice (7) and images (9).
                    view = inflater.inflate(R.layout.master_listview_item_right_message, null);
                    break;
                case 2:
                    // Type 2 is a date separator row with its own layout.
                    view = inflater.inflate(R.layout.master_listview_item_date, null);
                    break;

                case 13:
                    // Group calls use separate layouts, and these also carry a group_name text
                    // view.
                    view = inflater.inflate(R.layout.groupcall_listview_item_right_message, null);
                    break;
                case 14:
                    view = inflater.inflate(R.layout.groupcall_listview_item_left_message, null);
                    break;
                default:
                    return null;
            }
        }else{
            view = convertView;
        }
        // Each case sets the visibility of every optional child it uses, such as point_abnormal
        // and the share picture. A recycled row may still hold the state left by an earlier record
        // of the same type, so these calls must stay even when they look redundant.
        switch (msg_type) {
            case 0://左侧视频通话时长
            {
                TextView  tv_time = (TextView)view.findViewById(R.id.tv_Time);
                ImageView leftHeadIv =  (ImageView) view.findViewById(R.id.civ_history_leftmsg_headphoto);
                TextView leftMsgTxtTV =  (TextView) view.findViewById(R.id.tv_history_leftmsg_txt);

                View point_abnormal = view.findViewById(R.id.point_abnormal);
                point_abnormal.setVisibility(View.GONE);
                ImageView iv_history_leftmsg_sharepic = (ImageView) view.findViewById(R.id.iv_history_leftmsg_sharepic);
                iv_history_leftmsg_sharepic.setVisibility(View.GONE);

                try {
                    // The stored time must match "yyyy-MM-dd HH:mm:ss", and only the clock part is
                    // shown; a record at 14:05:09 shows "14:05:09". On a parse failure the trace
                    // is printed and tv_time keeps its old text, which on a recycled row is the
                    // previous record's time.
                    SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt=sdr.parse(time);
                    SimpleDateFormat sd2=new SimpleDateFormat("HH:mm:ss");
                    String time_show=sd2.format(dt);
                    tv_time.setText(time_show);
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                com.obmevo.plugin.substitute.image.AvatarLoader.loadAvatar(leftHeadIv,friend);
                if (friend.getFriend_id() == -2) {
                    // The avatar is loaded first and then overwritten for friend id -2, so that
                    // contact always shows the fixed jgkf drawable.
                    leftHeadIv.setImageResource(R.drawable.jgkf);
                }

                // For example, a duration of 125 seconds becomes "02:05" and is appended to the
                // video_calling_space label, followed by four spaces.
                String durationStr = formatDuration(duration);
                String leftMsgTxt =   StringResolver.getString(R.string.video_calling_space)+durationStr+"    ";

                // Unlike the right-side duration row, the left text gets trailing spaces and a
                // CommonUtils.QtoB pass before display.
                leftMsgTxt = CommonUtils.QtoB(leftMsgTxt);
                leftMsgTxtTV.setText(leftMsgTxt);
            }
            break;
            case 1://右侧视频通话时长
            {
                TextView  tv_time = (TextView)view.findViewById(R.id.tv_Time);
                ImageView rightHeadIv =  (ImageView) view.findViewById(R.id.civ_history_rightmsg_headphoto);
                TextView rightTxtTv =  (TextView) view.findViewById(R.id.tv_history_rightmsg_txt);

                View point_abnormal = view.findViewById(R.id.point_abnormal);
                point_abnormal.setVisibility(View.GONE);
                ImageView iv_history_rightmsg_sharepic = (ImageView) view.findViewById(R.id.iv_history_rightmsg_sharepic);
                iv_history_rightmsg_sharepic.setVisibility(View.GONE);

                try {
                    SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt=sdr.parse(time);
                    SimpleDateFormat sd2=new SimpleDateFormat("HH:mm:ss");
                    String time_show=sd2.format(dt);
                    tv_time.setText(time_show);
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                com.obmevo.plugin.substitute.image.AvatarLoader.loadAvatar(rightHeadIv, SdkInterfaceManager.getHostApplicationItf().get_me());

                String durationStr = formatDuration(duration);
                // The right-side duration text is set without padding or QtoB.
                rightTxtTv.setText(StringResolver.getString(R.string.video_calling_space)+durationStr);
            }
            break;
            case 2://日期
            {
                TextView dateTv = (TextView) view.findViewById(R.id.tv_history_date);
                // The date row shows the raw time string as stored, with no parsing.
                dateTv.setText(time);
            }
            break;
            case 13://右侧群通话
            {
                TextView  tv_time = (TextView)view.findViewById(R.id.tv_Time);
                ImageView rightHeadIv =  (ImageView) view.findViewById(R.id.civ_history_rightmsg_headphoto);
                TextView rightTxtTv =  (TextView) view.findViewById(R.id.tv_history_rightmsg_txt);

                View point_abnormal = view.findViewById(R.id.point_abnormal);
                point_abnormal.setVisibility(View.GONE);
                ImageView iv_history_rightmsg_sharepic = (ImageView) view.findViewById(R.id.iv_history_rightmsg_sharepic);
                iv_history_rightmsg_sharepic.setVisibility(View.GONE);

                try {
                    SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt=sdr.parse(time);
                    SimpleDateFormat sd2=new SimpleDateFormat("HH:mm:ss");
                    String time_show=sd2.format(dt);
                    tv_time.setText(time_show);
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                com.obmevo.plugin.substitute.image.AvatarLoader.loadAvatar(rightHeadIv, SdkInterfaceManager.getHostApplicationItf().get_me());

                duration = message.getDuration();
                String durationStr = formatDuration(duration);
                // Group-call rows use the call_group_xjb label in front of the formatted duration.
                rightTxtTv.setText(StringResolver.getString(R.string.call_group_xjb)+durationStr);

                TextView  group_name = (TextView) V.f(view, R.id.group_name);
                // Each "、" in the content becomes a comma, and the result is read as HTML, so any
                // tags in msg_content render as markup. A null msg_content throws here.
                group_name.setText(Html.fromHtml(message.getMsg_content().replace("、", ",")));
            }
            break;
            case 14://左侧群通话
            {
                TextView  tv_time = (TextView)view.findViewById(R.id.tv_Time);
                ImageView leftHeadIv =  (ImageView) view.findViewById(R.id.civ_history_leftmsg_headphoto);
                TextView leftMsgTxtTV =  (TextView) view.findViewById(R.id.tv_history_leftmsg_txt);

                View point_abnormal = view.findViewById(R.id.point_abnormal);
                point_abnormal.setVisibility(View.GONE);
                ImageView iv_history_leftmsg_sharepic = (ImageView) view.findViewById(R.id.iv_history_leftmsg_sharepic);
                iv_history_leftmsg_sharepic.setVisibility(View.GONE);

                try {
                    SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt=sdr.parse(time);
                    SimpleDateFormat sd2=new SimpleDateFormat("HH:mm:ss");
                    String time_show=sd2.format(dt);
                    tv_time.setText(time_show);
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
                com.obmevo.plugin.substitute.image.AvatarLoader.loadAvatar(leftHeadIv,friend);
                if (friend.getFriend_id() == -2) {
                    leftHeadIv.setImageResource(R.drawable.jgkf);
                }

                duration = message.getDuration();
                String durationStr = formatDuration(duration);
                String leftMsgTxt =   StringResolver.getString(R.string.call_group_xjb)+durationStr+"    ";

                leftMsgTxt = CommonUtils.QtoB(leftMsgTxt);
                leftMsgTxtTV.setText(leftMsgTxt);
                TextView  group_name = (TextView) V.f(view, R.id.group_name);
                group_name.setText(Html.fromHtml(message.getMsg_content().replace("、", ",")));
            }
            break;
            case 3://左侧通话中断
            {
                TextView  tv_time = (TextView)view.findViewById(R.id.tv_Time);
                ImageView leftHeadIv =  (ImageView) view.findViewById(R.id.civ_history_leftmsg_headphoto);
                TextView leftMsgTxt = (TextView) view.findViewById(R.id.tv_history_leftmsg_txt);
                // A disconnection row has no duration. It shows the disconnection_video_call text
                // and turns point_abnormal on, and only types 3 and 4 make that marker visible.
                leftMsgTxt.setText(CommonUtils.QtoB(StringResolver.getString(R.string.disconnection_video_call)));
                View point_abnormal = view.findViewById(R.id.point_abnormal);
                point_abnormal.setVisibility(View.VISIBLE);
                ImageView iv_history_leftmsg_sharepic = (ImageView) view.findViewById(R.id.iv_history_leftmsg_sharepic);
                iv_history_leftmsg_sharepic.setVisibility(View.GONE);
                try {
                    SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt=sdr.parse(time);
                    SimpleDateFormat sd2=new SimpleDateFormat("HH:mm:ss");
                    String time_show=sd2.format(dt);
                    tv_time.setText(time_show);
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                com.obmevo.plugin.substitute.image.AvatarLoader.loadAvatar(leftHeadIv,friend);

                if (friend.getFriend_id() == -2) {
                    leftHeadIv.setImageResource(R.drawable.jgkf);
                }
            }
            break;
            case 4://右侧通话中断
            {
                TextView  tv_time = (TextView)view.findViewById(R.id.tv_Time);
                ImageView rightHeadIv =  (ImageView) view.findViewById(R.id.civ_history_rightmsg_headphoto);
                TextView rightMsgTxt =  (TextView) view.findViewById(R.id.tv_history_rightmsg_txt);
                // The right-side disconnection text is not passed through QtoB, while the left one
                // is.
                rightMsgTxt.setText(StringResolver.getString(R.string.disconnection_video_call));

                View point_abnormal = view.findViewById(R.id.point_abnormal);
                point_abnormal.setVisibility(View.VISIBLE);
                ImageView iv_history_rightmsg_sharepic = (ImageView) view.findViewById(R.id.iv_history_rightmsg_sharepic);
                iv_history_rightmsg_sharepic.setVisibility(View.GONE);
                try {
                    SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt=sdr.parse(time);
                    SimpleDateFormat sd2=new SimpleDateFormat("HH:mm:ss");
                    String time_show=sd2.format(dt);
                    tv_time.setText(time_show);
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                com.obmevo.plugin.substitute.image.AvatarLoader.loadAvatar(rightHeadIv, SdkInterfaceManager.getHostApplicationItf().get_me());
            }
            break;
            case 5://右文字
            {
                TextView  tv_time = (TextView)view.findViewById(R.id.tv_Time);
                ImageView rightHeadIv =  (ImageView) view.findViewById(R.id.civ_history_rightmsg_headphoto);
                ImageView iv_history_rightmsg_pic = (ImageView) view.findViewById(R.id.iv_history_rightmsg_pic);
                // Text rows share their layout with voice rows, so the voice picture must be
                // hidden here in case it was shown before.
                iv_history_rightmsg_pic.setVisibility(View.GONE);
                TextView rightMsgTxt =  (TextView) view.findViewById(R.id.tv_history_rightmsg_txt);
                View point_abnormal = view.findViewById(R.id.point_abnormal);
                point_abnormal.setVisibility(View.GONE);
                ImageView iv_history_rightmsg_sharepic = (ImageView) view.findViewById(R.id.iv_history_rightmsg_sharepic);
                iv_history_rightmsg_sharepic.setVisibility(View.GONE);
                try {
                    SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt=sdr.parse(time);
                    SimpleDateFormat sd2=new SimpleDateFormat("HH:mm:ss");
                    String time_show=sd2.format(dt);
                    tv_time.setText(time_show);
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                com.obmevo.plugin.substitute.image.AvatarLoader.loadAvatar(rightHeadIv, SdkInterfaceManager.getHostApplicationItf().get_me());
                // Outgoing text is the content plus two trailing spaces, with no QtoB pass.
                String rightMsgTxtStr = msg_content + "  ";
                rightMsgTxt.setText(rightMsgTxtStr);
            }
            break;
            case 6://左文字
            {
                TextView  tv_time = (TextView)view.findViewById(R.id.tv_Time);
                ImageView leftHeadIv =  (ImageView) view.findViewById(R.id.civ_history_leftmsg_headphoto);
                ImageView iv_history_leftmsg_pic = (ImageView) view.findViewById(R.id.iv_history_leftmsg_pic);
                iv_history_leftmsg_pic.setVisibility(View.GONE);
                TextView leftMsgTxt =  (TextView) view.findViewById(R.id.tv_history_leftmsg_txt);
                View point_abnormal = view.findViewById(R.id.point_abnormal);
                point_abnormal.setVisibility(View.GONE);
                ImageView iv_history_leftmsg_sharepic = (ImageView) view.findViewById(R.id.iv_history_leftmsg_sharepic);
                iv_history_leftmsg_sharepic.setVisibility(View.GONE);
                try {
                    SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt=sdr.parse(time);
                    SimpleDateFormat sd2=new SimpleDateFormat("HH:mm:ss");
                    String time_show=sd2.format(dt);
                    tv_time.setText(time_show);
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                com.obmevo.plugin.substitute.image.AvatarLoader.loadAvatar(leftHeadIv,friend);
                if (friend.getFriend_id() == -2) {
                    leftHeadIv.setImageResource(R.drawable.jgkf);
                }
                // Incoming text gets the same two spaces and is then passed through QtoB.
                String leftMsgTxtStr = msg_content + "  ";
                leftMsgTxtStr =  CommonUtils.QtoB(leftMsgTxtStr);
                leftMsgTxt.setText(leftMsgTxtStr);
            }
            break;
            case 7://右语音
            {
                TextView  tv_time = (TextView)view.findViewById(R.id.tv_Time);
                ImageView rightHeadIv =  (ImageView) view.findViewById(R.id.civ_history_rightmsg_headphoto);
                ImageView iv_history_rightmsg_pic = (ImageView) view.findViewById(R.id.iv_history_rightmsg_pic);
                // Outgoing voice rows show the pic_voice3 icon in the picture slot that text rows
                // hide.
                iv_history_rightmsg_pic.setVisibility(View.VISIBLE);
                Drawable voicePic = context.getResources().getDrawable(R.drawable.pic_voice3);
                iv_history_rightmsg_pic.setImageDrawable(voicePic);
                TextView rightMsgTxt =  (TextView) view.findViewById(R.id.tv_history_rightmsg_txt);
                View point_abnormal = view.findViewById(R.id.point_abnormal);
                point_abnormal.setVisibility(View.GONE);
                ImageView iv_history_rightmsg_sharepic = (ImageView) view.findViewById(R.id.iv_history_rightmsg_sharepic);
                iv_history_rightmsg_sharepic.setVisibility(View.GONE);
                try {
                    SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt=sdr.parse(time);
                    SimpleDateFormat sd2=new SimpleDateFormat("HH:mm:ss");
                    String time_show=sd2.format(dt);
                    tv_time.setText(time_show);
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

                VoiceInfo voiceInfo = null;
                try {
                    // For a voice row, msg_content holds JSON that maps to VoiceInfo, which
                    // supplies the clip's path and length.
                    voiceInfo = JsonUtils.jsonToBean(msg_content,
                            VoiceInfo.class);
                } catch (Exception e) {
                    // On a parse failure the click listener and duration text are cleared and the
                    // row is returned here.
                    view.setOnClickListener(null);
                    rightMsgTxt.setText("");
                    return view;
                }

                final VoiceInfo finalVoiceInfo = voiceInfo;
                // The listener is set on the whole row and replaces any listener left on a
                // recycled view. Each click makes a new AudioPlayer and plays the path exactly as
                // stored.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //播放音频
                        AudioPlayer audioPlayer = new AudioPlayer();
                        audioPlayer.play(finalVoiceInfo.getPath());
                    }
                });

                com.obmevo.plugin.substitute.image.AvatarLoader.loadAvatar(rightHeadIv, SdkInterfaceManager.getHostApplicationItf().get_me());

                // The clip length is followed by a double quote, so a length of 7 shows as 7".
                rightMsgTxt.setText(voiceInfo.getTime()+"\"");
            }
            break;
            case 8://左链接或语音
            {
                if (msg_content != null && (msg_content.contains("http://") || msg_content.contains("https://"))){
                    TextView  tv_time = (TextView)view.findViewById(R.id.tv_Time);
                    ImageView leftHeadIv =  (ImageView) view.findViewById(R.id.civ_history_leftmsg_headphoto);
                    ImageView iv_history_leftmsg_pic = (ImageView) view.findViewById(R.id.iv_history_leftmsg_pic);
                    iv_history_leftmsg_pic.setVisibility(View.GONE);
                    TextView leftMsgTxt =  (TextView) view.findViewById(R.id.tv_history_leftmsg_txt);
                    View point_abnormal = view.findViewById(R.id.point_abnormal);
                    point_abnormal.setVisibility(View.GONE);
                    ImageView iv_history_leftmsg_sharepic = (ImageView) view.findViewById(R.id.iv_history_leftmsg_sharepic);
                    iv_history_leftmsg_sharepic.setVisibility(View.GONE);
                    try {
                        SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date dt=sdr.parse(time);
                        SimpleDateFormat sd2=new SimpleDateFormat("HH:mm:ss");
                        String time_show=sd2.format(dt);
                        tv_time.setText(time_show);
                    }catch (Exception e){
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                    com.obmevo.plugin.substitute.image.AvatarLoader.loadAvatar(leftHeadIv,friend);
                    if (friend.getFriend_id() == -2) {
                        leftHeadIv.setImageResource(R.drawable.jgkf);
                    }
                    final String text = msg_content;
                    String leftMsgTxtStr = text + "  ";
                    leftMsgTxtStr =  CommonUtils.QtoB(leftMsgTxtStr);
                    // When the record carries a video message file name, that name is shown on its
                    // own line above the link text.
                    if(videomessagefile==null){
                        leftMsgTxt.setText(leftMsgTxtStr);
                    }else{
                        leftMsgTxt.setText(videomessagefile+"\n"+leftMsgTxtStr);
                    }
                    // The value kept for the click is the padded, QtoB-processed text, not the raw
                    // msg_content.
                    final String h5url = leftMsgTxtStr;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The URL is written into the host's global map before chgFragment
                            // runs, so it is already in place when ShopFragment4 is shown.
                            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("h5url", h5url);
                            MainFragmentController.getInstance().chgFragment(ShopFragment4.class.getName());
                        }
                    });
                } else {
                    TextView  tv_time = (TextView)view.findViewById(R.id.tv_Time);
                    ImageView leftHeadIv =  (ImageView) view.findViewById(R.id.civ_history_leftmsg_headphoto);
                    ImageView iv_history_leftmsg_pic = (ImageView) view.findViewById(R.id.iv_history_leftmsg_pic);
                    Drawable voicePic = context.getResources().getDrawable(R.drawable.pic_voice3_left);
                    // Incoming voice uses the left-facing pic_voice3_left icon, and it must be
                    // made visible because the link branch of this same type hides it.
                    iv_history_leftmsg_pic.setVisibility(View.VISIBLE);
                    iv_history_leftmsg_pic.setImageDrawable(voicePic);
                    TextView leftMsgTxt =  (TextView) view.findViewById(R.id.tv_history_leftmsg_txt);
                    View point_abnormal = view.findViewById(R.id.point_abnormal);
                    point_abnormal.setVisibility(View.GONE);
                    ImageView iv_history_leftmsg_sharepic = (ImageView) view.findViewById(R.id.iv_history_leftmsg_sharepic);
                    iv_history_leftmsg_sharepic.setVisibility(View.GONE);
                    try {
                        SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date dt=sdr.parse(time);
                        SimpleDateFormat sd2=new SimpleDateFormat("HH:mm:ss");
                        String time_show=sd2.format(dt);
                        tv_time.setText(time_show);
                    }catch (Exception e){
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }

                    com.obmevo.plugin.substitute.image.AvatarLoader.loadAvatar(leftHeadIv,friend);
                    if (friend.getFriend_id() == -2) {
                        leftHeadIv.setImageResource(R.drawable.jgkf);
                    }
                    VoiceInfo voiceInfo = null;
                    try {
                        voiceInfo = JsonUtils.jsonToBean(msg_content,
                                VoiceInfo.class);
                    } catch (Exception e) {
                        // As in type 7, a parse failure clears the listener and duration text
                        // and returns the row.
                        view.setOnClickListener(null);
                        leftMsgTxt.setText("");
                        return view;
                    }

                    final VoiceInfo finalVoiceInfo = voiceInfo;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //播放音频
                            AudioPlayer audioPlayer = new AudioPlayer();
                            audioPlayer.play("http://" + SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + finalVoiceInfo.getPath());
                        }
                    });

                    // The length is shown the same way as in type 7, for example 7".
                    leftMsgTxt.setText(voiceInfo.getTime()+"\"");
                }

            }
            break;
            case 9://右图片
            {
                TextView  tv_time = (TextView)view.findViewById(R.id.tv_Time);
                ImageView rightHeadIv =  (ImageView) view.findViewById(R.id.civ_history_rightmsg_headphoto);
                ImageView iv_history_rightmsg_pic = (ImageView) view.findViewById(R.id.iv_history_rightmsg_pic);
                iv_history_rightmsg_pic.setVisibility(View.GONE);
                TextView rightMsgTxt =  (TextView) view.findViewById(R.id.tv_history_rightmsg_txt);
                // Image rows hide the text bubble and show the share picture instead. Only type-9
                // rows are recycled into this case, so these visibilities never need to be undone
                // here.
                rightMsgTxt.setVisibility(View.GONE);

                View point_abnormal = view.findViewById(R.id.point_abnormal);
                point_abnormal.setVisibility(View.GONE);
                ImageView iv_history_rightmsg_sharepic = (ImageView) view.findViewById(R.id.iv_history_rightmsg_sharepic);
                iv_history_rightmsg_sharepic.setVisibility(View.VISIBLE);
                // msg_content is used as the image name, both for the local cache lookup and for
                // building the server path.
                loadImage(iv_history_rightmsg_sharepic,msg_content);
                com.obmevo.plugin.substitute.image.AvatarLoader.loadAvatar(rightHeadIv, SdkInterfaceManager.getHostApplicationItf().get_me());

                try {
                    SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt=sdr.parse(time);
                    SimpleDateFormat sd2=new SimpleDateFormat("HH:mm:ss");
                    String time_show=sd2.format(dt);
                    tv_time.setText(time_show);
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }

            }
            break;
            case 10://左图片
            {
                TextView  tv_time = (TextView)view.findViewById(R.id.tv_Time);
                ImageView leftHeadIv =  (ImageView) view.findViewById(R.id.civ_history_leftmsg_headphoto);
                ImageView iv_history_leftmsg_pic = (ImageView) view.findViewById(R.id.iv_history_leftmsg_pic);
                iv_history_leftmsg_pic.setVisibility(View.GONE);
                TextView leftMsgTxt =  (TextView) view.findViewById(R.id.tv_history_leftmsg_txt);
                leftMsgTxt.setVisibility(View.GONE);

                View point_abnormal = view.findViewById(R.id.point_abnormal);
                point_abnormal.setVisibility(View.GONE);
                ImageView iv_history_leftmsg_sharepic = (ImageView) view.findViewById(R.id.iv_history_leftmsg_sharepic);
                iv_history_leftmsg_sharepic.setVisibility(View.VISIBLE);
                // The same loading path is used as for outgoing images; only the target view and
                // the avatar source differ.
                loadImage(iv_history_leftmsg_sharepic,msg_content);
                com.obmevo.plugin.substitute.image.AvatarLoader.loadAvatar(leftHeadIv,friend);
                if (friend.getFriend_id() == -2) {
                    leftHeadIv.setImageResource(R.drawable.jgkf);
                }
                try {
                    SimpleDateFormat sdr=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date dt=sdr.parse(time);
                    SimpleDateFormat sd2=new SimpleDateFormat("HH:mm:ss");
                    String time_show=sd2.format(dt);
                    tv_time.setText(time_show);
                }catch (Exception e){
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
            break;
            default:
                // Types with no filling logic return null even when a recycled view was passed in.
                return null;
        }

        return view;
    }

    private void loadImage(ImageView iv_history_leftmsg_sharepic,String name) {
        File picf = null;

        // 设备模式与其他模式使用不同的本地缓存路径
        if(PluginCommon.start_mode.equals("yjh.device")){
            // The boolean passed to AudioUtils.getLocalPath is true only when
            // PluginCommon.start_mode equals "yjh.device".
            picf = new File(com.obmevo.plugin.substitute.image.AudioUtils.getLocalPath(name,true));
        }else{
            picf = new File(com.obmevo.plugin.substitute.image.AudioUtils.getLocalPath(name,false));
        }

        if(picf!=null&&picf.exists()){
            Picasso.with(context).load("file://"+picf.getAbsolutePath()).error(R.drawable.pic_nopic).into(iv_history_leftmsg_sharepic);
        }else{
            // Without a cached copy, underscores in the name become slashes and the result is
            // appended straight after the server address. For example, "_img_42.jpg" becomes
            // "/img/42.jpg". The same pic_nopic fallback applies on error.
            Picasso.with(context).load("http://" + SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + name.replace("_", "/")).
                    error(R.drawable.pic_nopic).into(iv_history_leftmsg_sharepic);
        }
    }
    /**
     * 格式化通话时长显示
     */
    String formatDuration(int seconds){
        //通话时长
        int hour = seconds / 3600;
        // Seconds are split into hours, minutes and seconds. For 3725: hour = 1, left = 125,
        // minute = 2, second = 5.
        int left = seconds % 3600;
        int minute = left / 60;
        int second = left % 60;
        // Durations under an hour leave out the hour field, so 125 gives "02:05" and 3725 gives
        // "01:02:05". Each field is padded to two digits, and hours above 99 simply print wider.
        if(hour == 0){
            return String.format("%02d:%02d", minute, second);
        }else{
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }

    }

}
