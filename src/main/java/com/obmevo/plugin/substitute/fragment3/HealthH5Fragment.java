/*
 * Shows a health-data web page inside the plugin's fragment navigation and keeps links opening in
 * the same WebView. initView builds and caches the view once and then loads a URL made from the
 * MAIN_SERVER string resource and the current user's id. setupWebView configures the WebView
 * before that first load. The back icon and the back label both step back through the WebView's
 * own history first, and only ask MainFragmentController for "back" when there is nothing left.
 * The host's global map entry "iswitchtime" is set to 1000 on every initView call and to 3 on
 * every intercepted navigation.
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

public class HealthH5Fragment extends BaseFragment implements View.OnClickListener {
    private View rootView;

    private ImageView backButton;
    TextView titleBackLabel;
    private WebView webView;
    private TextView titleText;
    private ImageView addOrderButton;
    private ImageView serviceButton;

    /**
     * Gets the start URL, then one entry for every URL passed to shouldOverrideUrlLoading, so
     * redirects add entries too.
     */
    private List<String> history = new ArrayList();

    /**
     * Empty until the first initView call builds the page URL.
     */
    String currentUrl = "";


    @Override
    public String getRealName() {
        return "SubJKSJH5";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating, wiring listeners and the first load happen only when no view is cached yet.
        // Later calls return the same view, so the page and its back history are kept, and only
        // the global map entry is written again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_jksj_h5, container, false);

            backButton = (ImageView) rootView.findViewById(R.id.iv_back);
            titleBackLabel = (TextView) V.f(rootView, R.id.tv_back);
            // The text label repeats the iv_back logic in its own listener instead of going
            // through this.onClick.
            titleBackLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // canGoBack reads the WebView's internal history, not the history list.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        MainFragmentController.getInstance().chgFragment("back");
                    }
                }
            });
            serviceButton = (ImageView) rootView.findViewById(R.id.iv_service_online);
            webView = (WebView) rootView.findViewById(R.id.webview_shop);
            titleText = (TextView) rootView.findViewById(R.id.tv_shop_title);
            addOrderButton = (ImageView) V.f(rootView, R.id.iv_add_order);

            // onClick handles only iv_back, so these two buttons would do nothing even if they
            // were shown.
            serviceButton.setVisibility(View.GONE);
            addOrderButton.setVisibility(View.GONE);

            backButton.setOnClickListener(this);
            addOrderButton.setOnClickListener(this);
            serviceButton.setOnClickListener(this);

            // Must run before loadUrl so that JavaScript and the WebViewClient already apply to
            // the first page.
            setupWebView();

            titleText.setText(StringResolver.getString(R.string.jksj));

            // For a user id of 42 this gives MAIN_SERVER + "/web/frontH5/42/health_data". get_me()
            // must return a user here.
            currentUrl = getOwner().getResources().getString(R.string.MAIN_SERVER) + "/web/frontH5/" + SdkInterfaceManager.getHostApplicationItf().get_me().getId()  + "/health_data";
            history.add(currentUrl);
            webView.loadUrl(currentUrl);
        }

        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                if(webView.canGoBack())
                {
                    webView.goBack();
                }
                else
                {
                    MainFragmentController.getInstance().chgFragment("back");
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Called once, from the first initView. Wide viewport and overview mode are each set twice,
     * with the same values.
     */
    private void setupWebView()
    {
        webView.setFocusable(true);           // 得到焦点
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setUseWideViewPort(true); //使网页适应手机屏幕的大小
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 设置是否允许通过javascript 的window.open()方法打开新窗口
        // JS自动打开窗口
        //默认情况不允许,设为true后允许
        webSettings.setAllowFileAccess(true);
        webSettings.setDefaultTextEncodingName("UTF-8"); //设置默认字符编码 ,没乱码
        webSettings.setLoadWithOverviewMode(true); //真正使网页适应手机屏幕的大小

        webSettings.setUseWideViewPort(true);

        // Javascript配置
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Overwrites the 1000 that initView stores, so after any in-page navigation the
                // entry holds 3.
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
                history.add(url);
                // Loading the URL here and returning true keeps every navigation inside this
                // WebView.
                view.loadUrl(url);

                return true;	//return false打开系统浏览器
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WebView webView = (WebView) v;
                // Stops parent containers from taking the gesture. Returning false still lets the
                // WebView handle the touch itself.
                webView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        WebChromeClient wvcc = new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page title is only logged. titleText keeps the fixed string set in initView.
                Log.e("sub", "title=="+title);
            }

        };
        webView.setWebChromeClient(wvcc);
    }
}
