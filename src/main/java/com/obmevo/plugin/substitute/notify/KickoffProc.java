/*
 * Handles a forced logout notice. It acts only when the kicked uid is the current user's id: all
 * calls are ended if a call screen is showing, then message 1 is posted to the plugin service's
 * handler.
 */
package com.obmevo.plugin.substitute.notify;

import android.os.Message;

import com.obmevo.common.s2c.KickoffNotification;
import com.obmevo.plugin.substitute.InitPluginService;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 *
 * @category 主从强制退出
 */
public class KickoffProc implements NotificationProcessItf {

	@Override
	public void process( String notficationJson )
    {
		KickoffNotification notification = JsonUtils.jsonToBean(notficationJson, KickoffNotification.class);
        if (notification.getKicked_uid() == SdkInterfaceManager.getHostApplicationItf().get_me().getId()) {
            // Calls end only on the "call_in" and "call_out" fragments; a null tag skips this.
            if(MainFragmentController.getInstance().currentTag!=null&&(
                    MainFragmentController.getInstance().currentTag.equals("call_in")||MainFragmentController.getInstance().currentTag.equals("call_out"))){
                QMCoreApi.byeAll();
            }
            // With no handler registered the notice has no further effect.
            if(InitPluginService.messageHandler!=null){
                Message message=new Message();
                message.what=1;
                InitPluginService.messageHandler.sendMessage(message);
            }
        }
	}

}
