/*
 * Answers a peer's online notice by reading the peer's topic from the incoming notification and
 * publishing a notify type 1105 reply with the user's id and topic to it.
 */
package com.obmevo.plugin.substitute.notify;

import com.obmevo.common.c2c.CheckNotification;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * @Description 收到对方设备上线发送的通知
 */
public class CheckTopicProc implements NotificationProcessItf {

    @Override
    public void process(String notficationJson) {
        CheckNotification checkOLNotification = JsonUtils.jsonToBean(notficationJson, CheckNotification.class);
        CheckNotification mNotify=new CheckNotification();
        mNotify.setNotify_type(1105);
        mNotify.setUid(SdkInterfaceManager.getHostApplicationItf().get_me().getId());
        mNotify.setTopic_tome(SdkInterfaceManager.getHostApplicationItf().get_me().getTopic_tome());
        // The reply goes by topic, so no friend lookup is needed.
        SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(checkOLNotification.getTopic_tome(),mNotify);
    }
}
