/*
 * Shows a host-supplied web page inside a fragment, with a title bar, back handling and a
 * customer-service button. initView builds the views once and loads the entry URL and title from
 * the host application's global map. The WebViewClient keeps every link inside this WebView and
 * records the last finished URL. The service button reads that URL and stores a product id in the
 * global map before handing off to CommonUtils.callKefu().
 */
package com.obmevo.plugin.substitute.fragment3;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment4 extends BaseFragment implements View.OnClickListener {

    private ImageView backButton;
    private ImageView onlineServiceButton;

    private WebView webView;
    private View rootView;
    private TextView titleView;

    private LinearLayout buttonLayout;
    private ImageView addOrderButton;
    /**
     * Receives the entry URL and every URL routed through shouldOverrideUrlLoading, and is never
     * cleared in this class.
     */
    private List<String> urlHistory = new ArrayList<>();

    /**
     * Starts empty rather than null so the equals("") check in initView works when the map has no
     * "h5url".
     */
    String entryUrl = "";

    private String pendingUrl = "";

    /**
     * Written only by onPageFinished, so it stays empty until the first page has finished loading.
     */
    private String currentUrl = "";


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, so a later call reuses the same WebView and page instead of
        // reloading the entry URL.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_contact_shop, container, false);
            backButton = rootView.findViewById(R.id.iv_back);
            TextView backText = (TextView) V.f(rootView, R.id.tv_back);
            backText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mirrors the iv_back branch of onClick: step back in page history first, and
                    // leave the fragment only when none is left.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        MainFragmentController.getInstance().chgFragment("back");
                    }
                }
            });
            onlineServiceButton = rootView.findViewById(R.id.iv_service_online);
            webView = rootView.findViewById(R.id.webview_shop);
            titleView = rootView.findViewById(R.id.tv_shop_title);
            buttonLayout = (LinearLayout) V.f(rootView, R.id.btn_layout);
            addOrderButton = (ImageView) V.f(rootView, R.id.iv_add_order);
            backButton.setOnClickListener(this);
            addOrderButton.setOnClickListener(this);
            onlineServiceButton.setOnClickListener(this);


            setupWebView();

            Object objUrl = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("h5url");
            if (objUrl != null){
                entryUrl = (String) objUrl;
            }
            // With an empty or missing "h5url" nothing is loaded and the WebView stays blank.
            if (!entryUrl.equals("")) {
                urlHistory.add(entryUrl);
                webView.loadUrl(entryUrl);
            }


            Object title = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("h5urltitle");
            if (title != null) {
                titleView.setText((String) title);
            } else {
                titleView.setText(StringResolver.getString(R.string.multimedia_message));
            }



            buttonLayout.setVisibility(View.GONE);
        }
        // Runs on every initView call, even when the cached view is returned.
        // shouldOverrideUrlLoading later overwrites this value with 3.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Nested checks dispatch on the view id: add-order, then back, then online service. Any
        // other id does nothing.
        if (id != R.id.iv_add_order) {
            if (id != R.id.iv_back) {
                if (id == R.id.iv_service_online) {
                    // When bit 0 of the user's option flags is set, the service is refused with a
                    // toast and no product id is stored.
                    if ((SdkInterfaceManager.getHostApplicationItf().get_me().getOption() & 1) == 1) {
                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_service));
                    } else {
                        Log.e("sub", "curUrl=" + currentUrl);
                        String curId = "";
                        if (!currentUrl.equals("")) {
                            // Product id sits between "product/" and ".html"; other pages yield an empty id
                            int start = currentUrl.indexOf("product/");
                            int end = currentUrl.indexOf(".html");
                            // For a URL ending in "/product/42.html", the id runs from just after
                            // "product/" up to ".html", giving "42". If ".html" comes before
                            // "product/" or either is absent, curId stays empty.
                            if (start >= 0 && end >= start + "product/".length()) {
                                curId = currentUrl.substring(start + "product/".length(), end);
                            }
                        }
                        Log.e("sub", "curId=" + curId);
                        // Written before CommonUtils.callKefu() runs, so the id, possibly empty,
                        // is already in the global map at that call.
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("productId", curId);
                        CommonUtils.callKefu();
                    }
                }
            } else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                MainFragmentController.getInstance().chgFragment("back");
            }
        } else {
            // Calls the page's own addOrder() function. This needs the JavaScript setting enabled
            // in setupWebView.
            webView.loadUrl("javascript:addOrder()");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupWebView() {
        webView.setFocusable(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        // JavaScript must be enabled for the pages to run scripts and for the javascript: call
        // made by the add-order button.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
                Log.e("sub", "url=" + url);
                urlHistory.add(url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView webView1, String s) {
                // Also runs after goBack, so the service button always sees the page last shown.
                currentUrl = s;
                super.onPageFinished(webView1, s);
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keep parent views from intercepting gestures meant for the page
                WebView webview = (WebView) v;
                webview.requestDisallowInterceptTouchEvent(true);
                // Returning false lets the WebView still handle the touch itself.
                return false;
            }
        });
    }

    @Override
    public String getRealName() {
        return "SubShop";
    }
}
