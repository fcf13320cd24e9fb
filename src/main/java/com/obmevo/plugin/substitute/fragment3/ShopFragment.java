/*
 * Shows the shop site in a WebView and keeps its own list of visited URLs, so the back controls,
 * the remote-key JavaScript bridge and in-page links all move through the same history. initView
 * builds the views once, adds account parameters to the store address read from resources, stores
 * it as the first history entry and loads it. The WebViewClient adds each same-host link to
 * historyUrls unless backPending marks a load started by a back action, and onPageFinished records
 * curUrl and shows the button bar only when the URL contains "is_detail=true". Back actions drop
 * the last entry and load the one before it, or leave the fragment when the history is too short
 * or the title still matches the first page's. The customer-service actions put the product id
 * parsed from curUrl into the host's global map before calling CommonUtils.callKefu.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.NBFunctionCodeInfo;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ImageView ivBack;
    private WebView webView;
    private ImageView ivServiceOnline;
    private TextView tvShopTitle;
    private LinearLayout btnLayout;
    private ImageView ivAddOrder;
    /**
     * Ordered list of loaded pages with the store URL first; every back handler treats the last
     * element as the page now shown and the one before it as the back target.
     */
    private List<String> historyUrls = new ArrayList<>();
    /**
     * initView replaces this default with the resource value plus a query string, and its host is
     * the only host shouldOverrideUrlLoading lets load.
     */
    String storeUrl = "http://shop.example:28057/shop/catalog/first.html";
    /**
     * Title of the first page received, set once and not cleared afterwards; back handlers compare
     * the shown title with it to decide whether the user is on the start page.
     */
    private String firstTitle = "";
    private String curUrl = "";
    TextView tvBack;
    /**
     * Set by the back key and back image before they call loadUrl, so a load that passes through
     * shouldOverrideUrlLoading is not added to the history a second time.
     */
    boolean backPending = false;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views, the listeners and the first load happen only while rootView is null;
        // onDestroyView clears it, so the next call builds everything again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contact_shop, container, false);
            ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
            tvBack = (TextView) V.f(rootView, R.id.tv_back);
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fewer than two entries means there is no earlier page, so the fragment is
                    // left. Example: history [store, A, B] showing B removes B and loads A,
                    // leaving [store, A].
                    if (historyUrls.size() >= 2) {
                        // A shown title equal to firstTitle is treated as the start page, so the
                        // fragment is left instead of stepping back.
                        if (firstTitle.equals(tvShopTitle.getText().toString())) {
                            MainFragmentController.getInstance().chgFragment("back");

                        } else {
                            historyUrls.remove(historyUrls.size() - 1);
                            String tempUrl = historyUrls.get(historyUrls.size() - 1);
                            // Only the part before '?' is logged, so the account query string
                            // stays out of the log.
                            Log.e("sub", "back=" + tempUrl.split("\\?")[0]);

                            webView.loadUrl(tempUrl);
                        }
                    } else {
                        MainFragmentController.getInstance().chgFragment("back");
                    }
                }
            });
            ivServiceOnline = (ImageView) rootView.findViewById(R.id.iv_service_online);
            webView = (WebView) rootView.findViewById(R.id.webview_shop);
            tvShopTitle = rootView.findViewById(R.id.tv_shop_title);
            btnLayout = (LinearLayout) V.f(rootView, R.id.btn_layout);
            ivAddOrder = (ImageView) V.f(rootView, R.id.iv_add_order);
            // The online-service button appears only in the "yjh.device" start mode.
            if(PluginCommon.start_mode.equals("yjh.device"))
            {
                ivServiceOnline.setVisibility(View.VISIBLE);
            }else{
                ivServiceOnline.setVisibility(View.GONE);
            }
            ivBack.setOnClickListener(this);
            ivAddOrder.setOnClickListener(this);
            ivServiceOnline.setOnClickListener(this);
            setupWebView();
            storeUrl = StringResolver.resolve(R.string.store_url);
            // The query sends the service provider flag, the stored identity and the Base64 of the
            // stored password's bytes to the shop page.
            storeUrl=storeUrl + "?" + "e.service_provider_flag=" +
                    SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() +
                    "&e.account=" + SdkPreferenceUtil.getInstance().getIdentity() +
                    "&e.password=" + CommonUtils.base64Encode(SdkPreferenceUtil.getInstance().getPassword().getBytes());

            // The substring stops at "&e.password=". That text is always present because the line
            // above appends it, so indexOf cannot return -1 here.
            Log.e("sub", "url=" + storeUrl.substring(0, storeUrl.indexOf("&e.password=")));
            // The store URL must be the first entry, because back actions need at least two
            // entries before they step back.
            historyUrls.add(storeUrl);
            webView.loadUrl(storeUrl);
        }
        // This runs on every call, not only the first. In device mode with the "tvdev" function it
        // hides the touch back controls and the add-order button and uses TV images, leaving those
        // actions to the key bridge.
        if (PluginCommon.start_mode.equals("yjh.device")) {
            if (CommonUtils.judgeFunction("tvdev")) {
                ivBack.setVisibility(View.GONE);
                tvBack.setVisibility(View.GONE);
                ivAddOrder.setVisibility(View.GONE);
                ivServiceOnline.setImageResource(R.drawable.tv_service_on_line);
                ivAddOrder.setImageResource(R.drawable.tv_addorderpic);
            }
        }
        // The host's global map gets 1000 under "iswitchtime" each time the view is returned;
        // in-site navigation sets it to 3.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Works like the tvBack handler, but also sets backPending and logs through the host's
        // addlog.
        if (id == R.id.iv_back) {
            if (historyUrls.size() >= 2) {
                if (firstTitle.equals(tvShopTitle.getText().toString())) {
                    MainFragmentController.getInstance().chgFragment("back");

                } else {
                    historyUrls.remove(historyUrls.size() - 1);
                    String tempUrl = historyUrls.get(historyUrls.size() - 1);
                    SdkInterfaceManager.getHostApplicationItf().addlog("back=" + tempUrl.split("\\?")[0]);
                    backPending = true;
                    webView.loadUrl(tempUrl);
                }
            } else {
                MainFragmentController.getInstance().chgFragment("back");
            }
        } else if (id == R.id.iv_add_order) {
            // Runs the page's own addOrder JavaScript function, so it has an effect only if the
            // loaded page defines it.
            webView.loadUrl("javascript:addOrder()");
        } else if (id == R.id.iv_service_online) {
            // Bit 0 of the user's option field blocks the service call. Example: option 5 (binary
            // 101) & 1 is 1, so a toast is shown; option 4 goes on.
            if ((SdkInterfaceManager.getHostApplicationItf().get_me().getOption()&0x01)==1) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.no_service));
            } else {
                Log.e("sub", "curUrl=" + curUrl);
                // curId stays "" until a page has finished loading; productId also returns "" when
                // the URL has no product segment.
                String curId = "";
                if (!curUrl.equals("")) {
                    curId = productId(curUrl);
                }
                Log.e("sub", "curId=" + curId);
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("productId", curId);
                CommonUtils.callKefu();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the WebView is destroyed, the references are cleared so the next initView inflates
        // a fresh layout and WebView.
        webView.destroy();
        webView = null;
        rootView = null;
    }

    /** The id between "product/" and the ".html" after it, or "" when the url has none. */
    static String productId(String url) {
        int start = url.indexOf("product/");
        int end = start >= 0 ? url.indexOf(".html", start + "product/".length()) : -1;
        return end >= 0 ? url.substring(start + "product/".length(), end) : "";
    }

    private void setupWebView() {
        // The WebView takes focus so remote-key input reaches the page.
        webView.setFocusable(true);
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

//启用支持JavaScript

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        //绑定WebViewClient
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link with no host, or with a host other than the store URL's, is consumed by
                // returning true and is never loaded.
                String host = Uri.parse(url).getHost();
                if (host == null || !host.equals(Uri.parse(storeUrl).getHost())) {
                    return true;
                }
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
                // The flag is used up by one navigation: the back target is not added again,
                // because the back handler already trimmed the list to it.
                if (backPending) {
                    backPending = false;
                } else {
                    Log.e("sub", "url=" + url);
                    historyUrls.add(url);
                }
                // The page is loaded here and true is returned, so WebView does not load the same
                // URL a second time.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // The service and add-order key actions check curUrl.
                curUrl = url;
                // The flag is also cleared when a page finishes, so a back load that never reached
                // shouldOverrideUrlLoading cannot cause the next real link to be left out.
                backPending = false;
                // The button bar appears only on detail pages; in TV device mode its add-order
                // button stays hidden.
                if (url.contains("is_detail=true") ) {
                    btnLayout.setVisibility(View.VISIBLE);
                    if (PluginCommon.start_mode.equals("yjh.device")) {
                        if (CommonUtils.judgeFunction("tvdev")) {
                            ivAddOrder.setVisibility(View.GONE);
                        }
                    }
                } else {
                    btnLayout.setVisibility(View.GONE);
                }

                super.onPageFinished(view, url);
            }
        });

        // Parents are asked not to intercept touches, so scroll gestures reach the page; returning
        // false lets the WebView still handle the event.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((WebView) v).requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        WebChromeClient wvcc=new WebChromeClient()
        {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("sub", "title==" + title);
                // Only the first title received is kept, normally the store page's.
                if(firstTitle.equals(""))
                {
                    firstTitle = title;
                }
                tvShopTitle.setText(title);
            }
        };
        webView.setWebChromeClient(wvcc);
        // 绑定js交互接口类
        webView.addJavascriptInterface(new ShopJsBridge(), "shareKeyDown");

        SdkInterfaceManager.getHostApplicationItf().addlog("setWebViewConfig finish.");
    }

    /**
     * WebView calls these methods off the UI thread, so each one posts its work to the UI thread
     * through getOwner().runOnUiThread before touching views or the history.
     */
    public class ShopJsBridge {
        @JavascriptInterface
        public void jsMethod(final int keyCode, String resulturl) {
            //事件分发处理
            SdkInterfaceManager.getHostApplicationItf().addlog("keyCode=" + keyCode);

            getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // run operations on UI thread here
                    // key codes are the character codes of '0', '1' and '2'
                    switch(keyCode)
                    {
                        // During a call (tag "call_in" or "call_out") this key ends all calls
                        // through QMCoreApi.byeAll; otherwise it follows the same back rules as
                        // the back image.
                        case 48:
                            if (MainFragmentController.getInstance().currentTag != null && (MainFragmentController.getInstance().currentTag.equals("call_in") ||
                                        MainFragmentController.getInstance().currentTag.equals("call_out"))) {
                                    QMCoreApi.byeAll();
                            }  else {
                                SdkInterfaceManager.getHostApplicationItf().addlog("urls.size()=" + historyUrls.size());
                                if (historyUrls.size() >= 2) {
                                    if (firstTitle.equals(tvShopTitle.getText().toString())) {
                                        MainFragmentController.getInstance().chgFragment("back");
                                    } else {
                                        historyUrls.remove(historyUrls.size() - 1);
                                        String tempUrl = historyUrls.get(historyUrls.size() - 1);
                                        SdkInterfaceManager.getHostApplicationItf().addlog("back=" + tempUrl.split("\\?")[0]);
                                        backPending = true;
                                        webView.loadUrl(tempUrl);
                                    }
                                } else {
                                    MainFragmentController.getInstance().chgFragment("back");
                                }
                            }
                            break;
                        // Outside a call, this key asks for customer service only on detail pages,
                        // with the same option-bit check as the service button.
                        case 49:
                            if (MainFragmentController.getInstance().currentTag != null && (MainFragmentController.getInstance().currentTag.equals("call_in") ||
                                        MainFragmentController.getInstance().currentTag.equals("call_out"))) {
                                    QMCoreApi.byeAll();
                            }else {
                                if (curUrl.contains("is_detail=true") ) {
                                    if ((SdkInterfaceManager.getHostApplicationItf().get_me().getOption() & 0x01) == 1) {
                                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.no_service));
                                    } else {
                                        Log.e("sub", "curUrl=" + curUrl);
                                        String curId = "";
                                        if (!curUrl.equals("")) {
                                            curId = productId(curUrl);
                                        }
                                        Log.e("sub", "curId=" + curId);
                                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("productId", curId);
                                        CommonUtils.callKefu();
                                    }
                                }
                            }
                            break;
                        // Adding an order from a key works only on a detail page, which is the
                        // same page where the button bar shows.
                        case 50:
                            if (curUrl.contains("is_detail=true")) {
                                webView.loadUrl("javascript:addOrder()");
                            }
                            break;
                    }
                }
            });


        }
        /**
         * The page's function code is wrapped as code type 1 with option "2", a chat overlay is
         * shown with empty text, and the code is submitted; resultCallback hides the overlay when
         * the reply arrives.
         */
        @JavascriptInterface
        public void qmcall(String code, String resulturl) {
            //事件分发处理
            SdkInterfaceManager.getHostApplicationItf().addlog("code=" + code);

            getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // run operations on UI thread here
                    NBFunctionCodeInfo functionCodeInfo = new NBFunctionCodeInfo();
                    functionCodeInfo.setFunctionCode(code);
                    functionCodeInfo.setCodeType(1);
                    functionCodeInfo.setOption("2");
                    ChatFragmentNavigator.showChatAndToast("");
                    SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/functioncodesubmit", "codeinfo", functionCodeInfo, resultCallback);
                }
            });
        }
    }

    /**
     * The reply is split on "/" and its second piece is parsed as the friend id. Example: "x/42"
     * gives id 42. A reply without "/" throws ArrayIndexOutOfBoundsException, and a non-numeric
     * piece throws NumberFormatException.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void processMessage(String curMessage) {
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().addlog("success=" + curMessage);

            String tprofile = curMessage.split("/")[1];
            FriendInfo friendInfo = new FriendInfo();
            friendInfo.setUser_name(StringResolver.resolve(R.string.shop));
            friendInfo.setFriend_id(Long.valueOf(tprofile));
            // The topic is the whole reply, trimmed and with every double quote removed.
            friendInfo.setTopic_tome(curMessage.trim().replace("\"",""));
            friendInfo.setUser_online(2);
            UserInfo userInfo = SdkInterfaceManager.getHostApplicationItf().get_me();
            // A known user whose online state is not 2 gets a disconnected toast and no call; when
            // get_me() returns null the check is skipped.
            if(userInfo != null) {
                if(userInfo.getUser_online() != 2) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.network_disconnected));
                    return;
                }
            }
            CommonUtils.selCallMod(friendInfo);
        }

        @Override
        public void onError(int errorCode) {
            // On failure the overlay is hidden and a calling_fail toast is shown.
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().addlog("error=" + errorCode);
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.calling_fail));
        }
    };
    @Override
    public String getRealName() {
        return "SubShop";
    }
}
