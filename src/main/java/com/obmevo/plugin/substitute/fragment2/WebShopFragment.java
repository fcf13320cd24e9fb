/*
 * Shows a shop page in a WebView whose address is built from the device serial passed in the
 * fragment arguments. The view is inflated and the WebView set up only once, and every onShow
 * clears the history list and reloads the starting URL. A WebViewClient keeps http and https links
 * inside the WebView and records each one in history, and hands any other scheme to the system as
 * a browsable ACTION_VIEW intent. A WebChromeClient writes each page's title into the header text.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Intent;
import android.net.Uri;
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
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class WebShopFragment extends BaseFragment implements View.OnClickListener {

    private TextView titleView;
    private WebView webView;
    private View rootView;
    private TextView backView;
    /**
     * Ordered list of URLs loaded in this WebView, starting with the shop URL; it is emptied on
     * each loadShopUrl.
     */
    private List<String> history = new ArrayList<>();
    String baseUrl = "http://shop.example/masuk.do?tvnNo=";
    private String deviceSN;
    private String pageTitle = "";
    private String currentUrl = "";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is cached, so the arguments are read and the WebView is set up once for
        // this fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_master_shfu, container, false);
            deviceSN = getArguments().getString("deviceSN");
            backView = (TextView) V.f(rootView, R.id.tv_back);
            backView.setOnClickListener(this);
            webView = (WebView) rootView.findViewById(R.id.webview_shop);
            titleView = (TextView) rootView.findViewById(R.id.tv_shop_title);
            setupWebView();
        }
        // Stores 1000 under "iswitchtime" in the host's global map on every initView, even when
        // the cached view is reused.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1*1000);
        return rootView;
    }

    @Override
    public void onShow() {
        super.onShow();
        loadShopUrl();
    }

    public void loadShopUrl() {
        history.clear();
        // Resetting baseUrl first keeps the serial from being appended twice across repeated
        // onShow calls. Each "A" in the serial becomes "1", so "A12A" gives the suffix "1121".
        baseUrl = "http://shop.example/masuk.do?tvnNo=";
        baseUrl = baseUrl + deviceSN.replace("A", "1");
        Log.e("sub", "url=" + baseUrl + "\n;");
        history.add(baseUrl);
        webView.loadUrl(baseUrl);
    }

    @Override
    public String getRealName() {
        return "Sublrgi";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_back) {
            MainFragmentController.getInstance().chgFragment("back");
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
        webSettings.setAllowFileAccess(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("sub", "url=" + url);
                // Web links load inside this WebView, and every other scheme goes to an outside
                // activity; returning true in both cases stops the WebView from loading the URL
                // itself.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    history.add(url);
                    view.loadUrl(url);
                } else {
                    // Clearing the component and selector leaves the target to the system's intent
                    // resolution. A failure such as no matching activity is swallowed, and the
                    // page stays as it is.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Records the address of the last page that finished loading, which can differ
                // from the last URL added to history.
                currentUrl = url;
                super.onPageFinished(view, url);
            }

        });

        //防止无法滑动
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                WebView webView = (WebView) v;
                // Stops parent views from taking the touch stream, so the page can scroll;
                // returning false lets the WebView still handle the event.
                webView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("sub", "title==" + title);
                // pageTitle keeps the first title received for this fragment's lifetime, since it
                // is never reset, while the header shows the latest title.
                if (pageTitle.equals("")) {
                    pageTitle = title;
                }
                titleView.setText(title);
            }
        };
        webView.setWebChromeClient(webChromeClient);
    }
}
