/*
 * Shows the shop site in a WebView that reloads the store page each time the fragment is shown and
 * opens deeper links in ShopFragment3. initView builds the views once, and onShow calls
 * loadStoreUrl, which resets the history to the store URL with account parameters and loads it.
 * The WebViewClient loads a link in place only while the history holds just the store entry; after
 * that, each link opens ShopFragment3 with the URL under "shopurl". onPageFinished records curUrl
 * and shows the button bar on "is_detail=true" pages, and the service action reuses
 * ShopFragment.productId.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment2 extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private ImageView ivBack;
    private WebView webView;
    private ImageView ivServiceOnline;
    private TextView tvShopTitle;
    private LinearLayout btnLayout;
    private ImageView ivAddOrder;
    /**
     * Holds at most two entries here: loadStoreUrl resets it to the store URL, and
     * shouldOverrideUrlLoading adds one link and then stops adding.
     */
    private List<String> historyUrls = new ArrayList<>();
    String storeUrl = "http://shop.example:28057/shop/catalog/first.html";
    private String firstTitle = "";
    private String curUrl = "";
    private TextView tvBack;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onDestroyView does not clear rootView here, so later calls reuse the same views and
        // WebView; loading is left to onShow.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contact_shop2, container, false);
            ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
            tvBack = (TextView) V.f(rootView, R.id.tv_back);
            // Follows the same back rules as ShopFragment: step back one history entry, or leave
            // the fragment when the history is short or the start title is shown.
            tvBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyUrls.size() >= 2) {
                        if (firstTitle.equals(tvShopTitle.getText().toString())) {
                            MainFragmentController.getInstance().chgFragment("back");

                        } else {
                            historyUrls.remove(historyUrls.size() - 1);
                            String tempUrl = historyUrls.get(historyUrls.size() - 1);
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

        }
        // The host's global map gets 1000 under "iswitchtime" on each call; the first in-place
        // link sets it to 3.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Each showing restarts at the store page with a one-entry history, so the next link loads
        // in place again.
        loadStoreUrl();
    }

    public void loadStoreUrl() {
        // The list is cleared before the store URL is added, because shouldOverrideUrlLoading
        // checks for a size of exactly 1.
        historyUrls.clear();
        storeUrl = StringResolver.resolve(R.string.store_url);
        storeUrl=storeUrl + "?" + "e.service_provider_flag=" +
                SdkInterfaceManager.getHostApplicationItf().get_me().getService_provider_flag() +
                "&e.account=" + SdkPreferenceUtil.getInstance().getIdentity() +
                "&e.password=" + CommonUtils.base64Encode(SdkPreferenceUtil.getInstance().getPassword().getBytes());

        // The substring ends at "&e.password=", which the line above always appends, so the index
        // is found and the password part is not logged.
        Log.e("sub", "url=" + storeUrl.substring(0, storeUrl.indexOf("&e.password=")));
        historyUrls.add(storeUrl);
        webView.loadUrl(storeUrl);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            // This image only steps back. With one entry, or while the start title shows, it does
            // nothing instead of leaving the fragment.
            if (historyUrls.size() >= 2 && !firstTitle.equals(tvShopTitle.getText().toString())) {
                historyUrls.remove(historyUrls.size() - 1);
                String tempUrl = historyUrls.get(historyUrls.size() - 1);
                Log.e("sub", "back=" + tempUrl.split("\\?")[0]);
                webView.loadUrl(tempUrl);
            }
        } else if (id == R.id.iv_add_order) {
            webView.loadUrl("javascript:addOrder()");
        } else if (id == R.id.iv_service_online) {
            // Bit 0 of the user's option field set means a no-service toast instead of a call.
            if ((SdkInterfaceManager.getHostApplicationItf().get_me().getOption()&0x01)==1) {
                SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.no_service));
            } else {
                Log.e("sub", "curUrl=" + curUrl);
                String curId = "";
                if (!curUrl.equals("")) {
                    // Uses ShopFragment's parser, so a URL without a "product/…html" segment sends
                    // "".
                    curId = ShopFragment.productId(curUrl);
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
    }

    private void setupWebView() {
        webView.setFocusable(true);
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
                // Example: after loadStoreUrl the history is [store]; link A is added and loaded
                // in place, giving [store, A]; link B then opens ShopFragment3 with shopurl B and
                // leaves the history unchanged. Links are not checked by host here.
                if (historyUrls.size() == 1) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
                    Log.e("sub", "url=" + url);
                    historyUrls.add(url);
                    view.loadUrl(url);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("shopurl", url);
                    MainFragmentController.getInstance().chgFragment(ShopFragment3.class.getName(), bundle);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // curUrl is what the service button uses to find the product id.
                curUrl = url;
                if (url.contains("is_detail=true") ) {
                    btnLayout.setVisibility(View.VISIBLE);
                } else {
                    btnLayout.setVisibility(View.GONE);
                }
                super.onPageFinished(view, url);
            }
        });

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
                // loadStoreUrl does not reset firstTitle, so it keeps the first title received
                // while this instance lives.
                if(firstTitle.equals(""))
                {
                    firstTitle = title;
                }
                tvShopTitle.setText(title);
            }
        };
        webView.setWebChromeClient(wvcc);
    }

    @Override
    public String getRealName() {
        return "SubShop2";
    }
}
