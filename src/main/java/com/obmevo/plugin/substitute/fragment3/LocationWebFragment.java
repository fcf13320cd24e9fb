/*
 * Shows a friend's location map page in a WebView and lets the back controls step through web
 * history before leaving the screen. initView builds the view only once, since rootView is kept,
 * and loads a URL made from the MAIN_SERVER string, the current user's id and the "fId" argument.
 * Every initView call puts 1000 under "iswitchtime" in the host's global map, and every link the
 * page follows puts 3 there.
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
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class LocationWebFragment extends BaseFragment implements View.OnClickListener{
    TextView backText;
    private View rootView;
    private WebView webView;

    private ImageView backImage;
    private ImageView serviceImage;
    private ImageView addOrderImage;
    /**
     * 标题
     */
    private TextView titleText;

    /**
     * Receives the first URL and each link followed; nothing here reads it back.
     */
    private List<String> history = new ArrayList<>();
    String url = "";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the existing WebView and page instead of inflating and loading again.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_jksj_h5, container, false);
            backImage = rootView.findViewById(R.id.iv_back);
            backText=V.f(rootView,R.id.tv_back);
            backText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()){
                        webView.goBack();
                    }else {
                        MainFragmentController.getInstance().chgFragment("back");
                    }
                }
            });
            serviceImage = rootView.findViewById(R.id.iv_service_online);
            webView = rootView.findViewById(R.id.webview_shop);
            titleText = rootView.findViewById(R.id.tv_shop_title);
            addOrderImage = V.f(rootView, R.id.iv_add_order);
            serviceImage.setVisibility(View.GONE);
            addOrderImage.setVisibility(View.GONE);

            backImage.setOnClickListener(this);
            addOrderImage.setOnClickListener(this);
            serviceImage.setOnClickListener(this);

            setupWebView();

            titleText.setText(StringResolver.getString(R.string.dtdw));
            // Gives a URL of the form MAIN_SERVER + "/web/frontH5/" + user id +
            // "/entry/watch/map_location?friend_id=" + fId; the fragment must be given an
            // arguments Bundle, since getArguments() is dereferenced here.
            url = getOwner().getResources().getString(R.string.MAIN_SERVER)+ "/web/frontH5/" +  SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "/entry/watch/map_location?friend_id=" + getArguments().getString("fId");
            Log.e("sub","dtdw="+url);
            history.add(url);
            webView.loadUrl(url);
        }
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        // Only iv_back is handled; the other two images sharing this listener are hidden and their
        // clicks fall through.
        if (v.getId() == R.id.iv_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            }else {
                MainFragmentController.getInstance().chgFragment("back");
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * 设置webview客户端
     */
    private void setupWebView() {
        webView.setFocusable(true);
        webView.requestFocus();
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
                history.add(url);
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops parent views from intercepting the rest of this gesture, while returning
                // false leaves the event to the WebView so its own scrolling and zooming still
                // work.
                WebView webView = (WebView) v;
                webView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page title is only logged; titleText keeps the fixed string set in initView.
                super.onReceivedTitle(view, title);
                Log.e("sub", "title==" + title);
            }
        };
        webView.setWebChromeClient(webChromeClient);
    }

    @Override
    public String getRealName() {
        return "SubJKSJH5";
    }
}
