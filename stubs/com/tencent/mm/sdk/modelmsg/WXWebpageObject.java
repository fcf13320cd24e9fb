// Stand-in for the WeChat SDK (com.tencent.mm.sdk): only the members the project uses.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
