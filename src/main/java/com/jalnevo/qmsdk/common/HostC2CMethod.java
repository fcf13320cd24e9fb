/*
 * Sends a Notification from the host to one device. It looks up the friend list stored under
 * "agencyService" in the host application's global map and matches the entry whose friend id
 * equals the numeric device id. A non-empty topic on that entry sends by topic; a missing list, no
 * matching entry, or an empty topic falls back to sending by device id. The three-argument
 * overload first stores a changed topic into the matching entry.
 */
package com.jalnevo.qmsdk.common;

import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.List;

/**
 * 房主发送c2c
 *
 */
public class HostC2CMethod {
    /**
     * 用topic来判断那个房主
     * @param device_id
     * @param notification
     */
    public static void send(String device_id, Notification notification) {
        Object globalObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
        List<FriendInfo> friendList = (List<FriendInfo>) globalObj;
        String topic="";
        if (friendList != null && friendList.size() > 0) 
		{
			for(FriendInfo bean : friendList)
			{
				// device_id is parsed on every iteration, so a non-numeric id throws
				// NumberFormatException, but only when the list is non-empty.
				if(bean.getFriend_id() == Long.valueOf(device_id).longValue() )
				{
                    topic=bean.getTopic_tome();
					break;
				}
			}
		}

        if(topic!=null && !topic.equals(""))
        {
            SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, notification);
        }else
            {
                SdkInterfaceManager.getHostNetItf().c2c_cmd(device_id, notification);
            }
    }

    /**
     * 用topic_tome更新房主的topic并据此判断那个房主
     * @param device_id
     * @param topic_tome
     * @param notification
     */
    public static void send(String device_id, String topic_tome, Notification notification) {
        Object globalObj = HostInterfaceManager.getHostApplicationItf().getGlobalMap().get("agencyService");
        List<FriendInfo> friendList = (List<FriendInfo>) globalObj;
        String topic="";
        if (friendList != null && friendList.size() > 0)
        {
            for(FriendInfo bean : friendList)
            {
                if(bean.getFriend_id() == Long.valueOf(device_id).longValue() )
                {
                    topic=bean.getTopic_tome();
                    // A null or different stored topic is replaced and the list is put back under
                    // the same key; if no entry matches, topic_tome is ignored and the device-id
                    // route is taken.
                    if(topic == null || !topic.equals(topic_tome))
                    {
                        bean.setTopic_tome(topic_tome);
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("agencyService", friendList);
                        topic = topic_tome;
                    }
                    break;
                }
            }
        }

        if(topic!=null && !topic.equals(""))
        {
            SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(topic, notification);
        }else
            {
                SdkInterfaceManager.getHostNetItf().c2c_cmd(device_id, notification);
            }
    }
}
