package com.obmevo.plugin.substitute.message;

import com.google.gson.reflect.TypeToken;
import com.obmevo.base.FragmentController;
import com.obmevo.common.bean.MsgInfo;
import com.obmevo.plugin.substitute.fragment3.SubLedFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.plugincommon.VideoHistory;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.listener.Conversation;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets the chat messages fetched after a new-message notice (a JSON list of MsgInfo): each goes
 * into the local history with its sender; on the home device they also join the pop-up list
 * "new_msg_list" that the LED page shows.
 */
public class MessageReceiver implements Conversation.getMsgListener {

    @Override
    public void getMessage(String json) {
        List<MsgInfo> msgs = JsonUtils.jsonToList(json, new TypeToken<List<MsgInfo>>() {
        }.getType());
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        for (MsgInfo m : msgs) {
            VideoHistory vh = new VideoHistory();
            vh.setContactid("" + m.getSender_uid());
            vh.setTime(m.getTime());
            vh.setDuration(0);
            vh.setVideomessagefile("");
            // History types of received messages: 6 text, 8 voice, 10 picture (stored by name).
            if (m.getMsg_type() == 3) {
                vh.setMsg_type(10);
                vh.setMsg_content(m.getMsg_content() == null ? "" : m.getMsg_content().replace("/", "_"));
            } else {
                vh.setMsg_type(m.getMsg_type() == 2 ? 8 : 6);
                vh.setMsg_content(m.getMsg_content());
            }
            vh.setIsvideomessage(0);
            vh.setReadflag(0);
            SdkInterfaceManager.getHostApplicationItf().addHistory(SdkInterfaceManager.getHostApplicationItf().getApplication(),
                    SdkPreferenceUtil.getInstance().getIdentity() + ".db", vh);
        }
        if (PluginCommon.start_mode.equals("yjh.device")) {
            showOnDevice(msgs);
        } else {
            SdkInterfaceManager.getHostApplicationItf().playTipSound();
            // The current page runs onShow again and so reloads what it shows.
            if (MainFragmentController.getInstance() != null && MainFragmentController.getInstance().getHandler() != null) {
                MainFragmentController.getInstance().getHandler().sendEmptyMessage(0);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void showOnDevice(List<MsgInfo> msgs) {
        Object stored = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("new_msg_list");
        List<MsgInfo> list = stored instanceof List ? (List<MsgInfo>) stored : new ArrayList<MsgInfo>();
        list.addAll(msgs);
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("new_msg_list", list);
        FragmentController controller = MainFragmentController.getInstance();
        if (controller == null) {
            return;
        }
        String tag = controller.currentTag;
        if (SubLedFragment.class.getName().equals(tag)) {
            ((SubLedFragment) controller.getFragmentByTag(tag)).showMessages();
        } else if (!"call_in".equals(tag) && !"call_out".equals(tag)) {
            controller.chgFragment(SubLedFragment.class.getName());
        }
    }

    @Override
    public void getMessageError(int errCode) {
        SdkInterfaceManager.getHostApplicationItf().addlog("pull msg error:" + errCode);
    }
}
