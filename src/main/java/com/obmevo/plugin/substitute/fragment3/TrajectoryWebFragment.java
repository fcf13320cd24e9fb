/*
 * Shows a trajectory map page inside a WebView, with the page address built from the server
 * address, the current user's id and the "fId" fragment argument. The content view is inflated and
 * the page loaded only on the first initView. Both back controls step back through the WebView's
 * history first, and they leave the fragment only when there is nothing left to go back to. Link
 * clicks are loaded in the same WebView and added to visitedUrls. The shared "iswitchtime" global
 * is set to 1000 on each initView and to 3 on each link click.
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
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class TrajectoryWebFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backIcon, onlineServiceIcon, addOrderIcon;
    private TextView shopTitle;
    private WebView webView;
    private View contentView;
    private List<String> visitedUrls = new ArrayList<String>();
    TextView backTextView ;
    String mapUrl = ""  ;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view made on the first call, so returning to this fragment neither reloads
        // the page nor resets its history.
        if (null == contentView) {
            contentView = inflater.inflate(R.layout.fragment_jksj_h5, container, false);
            backIcon = (ImageView) contentView.findViewById(R.id.iv_back);

            backTextView = (TextView) V.f(contentView, R.id.tv_back);
            backTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        MainFragmentController.getInstance().chgFragment("back");
                    }
                }
            });

            onlineServiceIcon = (ImageView) contentView.findViewById(R.id.iv_service_online);
            webView = (WebView) contentView.findViewById(R.id.webview_shop);
            shopTitle = (TextView) contentView.findViewById(R.id.tv_shop_title);
            addOrderIcon = (ImageView) V.f(contentView, R.id.iv_add_order);
            onlineServiceIcon.setVisibility(View.GONE);
            addOrderIcon.setVisibility(View.GONE);
            backIcon.setOnClickListener(this);
            addOrderIcon.setOnClickListener(this);
            onlineServiceIcon.setOnClickListener(this);
            setupWebView();
            shopTitle.setText(StringResolver.getString(R.string.hdgj));
            // Requires an arguments bundle with "fId"; the address is MAIN_SERVER +
            // "/web/frontH5/" + the user id + "/entry/watch/map_trajectory?friend_id=" + fId.
            mapUrl = getOwner().getResources().getString(R.string.MAIN_SERVER) + "/web/frontH5/" + SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "/entry/watch/map_trajectory?friend_id="+getArguments().getString("fId");
            visitedUrls.add(mapUrl);
            webView.loadUrl(mapUrl);
        }
        // Runs on every initView, including when the cached view is reused.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return contentView;
    }

    @Override
    public void onClick(View view) {
        // Only iv_back is handled, even though the other two icons share this listener; they are
        // hidden in initView anyway.
        switch (view.getId()) {
            case R.id.iv_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    MainFragmentController.getInstance().chgFragment("back");
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    // 加载webview
    private void setupWebView() {
        webView.setFocusable(true);
        webView.requestFocus();
        WebSettings ws = webView.getSettings();
        ws.setUseWideViewPort(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(true);
        ws.setDefaultTextEncodingName("UTF-8");
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);// 设置webview推荐使用的窗口，使html界面自适应屏幕
        // JavaScript is enabled because the map page runs as a web app, and pages may open windows
        // without a user gesture.
        ws.setJavaScriptEnabled(true);
        ws.setLoadWithOverviewMode(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
                visitedUrls.add(url);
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
            public boolean onTouch(View view, MotionEvent motionEvent) {
                WebView webview = (WebView) view;
                // Stops parent views from intercepting touches so map gestures reach the page;
                // returning false still lets the WebView handle the event itself.
                webview.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("sub","title=="+title);
            }
        };
        webView.setWebChromeClient(wvcc);
    }

    @Override
    public String getRealName() {
        return "SubJKSJH5";
    }
}
