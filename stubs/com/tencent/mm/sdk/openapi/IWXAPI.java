// Stand-in for the WeChat SDK (com.tencent.mm.sdk), not served by any registry reachable here.
// Its share service always answers that WeChat is not installed.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(SendMessageToWX.Req req);
}
