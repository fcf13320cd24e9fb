/*
 * Shows an order's refund or complaint form from the main server in a WebView and lets the page
 * upload files through the system chooser. initView builds the view once, caches it in rootView,
 * picks the form from the type argument and loads it. setupWebView keeps every link inside the
 * same WebView and records it in urlHistory. A file request from the page keeps its callback in
 * mFilePathCallback until onActivityResult delivers the chosen files. Both back controls step back
 * through the WebView's history before they leave the fragment.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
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

public class RefundComplaintFragment extends BaseFragment implements View.OnClickListener {

    private WebView webView;
    private TextView titleView;
    private ImageView backButton;
    private ImageView addOrderButton;
    private ImageView onlineServiceButton;
    private List<String> urlHistory = new ArrayList<>();
    String url = "";
    TextView backText;
    private View rootView;

    private final static int FILECHOOSER_RESULTCODE = 2;

    private final static int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 100;

    /**
     * rootView is reused when initView runs again, so the loaded page and its history survive.
     * Only iswitchtime is set again on each call, to 1000, while a followed link sets it to 3.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_jksj_h5, container, false);
            backButton = (ImageView) rootView.findViewById(R.id.iv_back);
            backText = (TextView) V.f(rootView,R.id.tv_back);
            backText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(webView.canGoBack()){
                        webView.goBack();

                    }else{
                        MainFragmentController.getInstance().chgFragment("back");
                    }
                }
            });
            onlineServiceButton = (ImageView) rootView.findViewById(R.id.iv_service_online);
            webView = (WebView) rootView.findViewById(R.id.webview_shop);
            titleView = (TextView) rootView.findViewById(R.id.tv_shop_title);
            addOrderButton = (ImageView) V.f(rootView, R.id.iv_add_order);
            onlineServiceButton.setVisibility(View.GONE);
            addOrderButton.setVisibility(View.GONE);

            backButton.setOnClickListener(this);
            addOrderButton.setOnClickListener(this);
            onlineServiceButton.setOnClickListener(this);

            setupWebView();
            // The arguments must carry type and orderId. Type "0" opens the refund form and any
            // other value opens the complaint form. For type "0", order 77 and user id 12, the URL
            // is MAIN_SERVER followed by /web/frontH5/12/entry/orderrefund/refundadd?order_id=77.
            String type = getArguments().getString("type");
            String orderId = getArguments().getString("orderId");
            if (type.equals("0")) {
                titleView.setText(StringResolver.getString(R.string.tuikuan));
                url = getOwner().getResources().getString(R.string.MAIN_SERVER) +
                        "/web/frontH5/" + SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "/entry/orderrefund/refundadd"
                        + "?order_id=" + orderId;
            } else {
                titleView.setText(StringResolver.getString(R.string.tousu));
                url = getOwner().getResources().getString(R.string.MAIN_SERVER) +
                        "/web/frontH5/" + SdkInterfaceManager.getHostApplicationItf().get_me().getId() + "/entry/ordercomplaint/complaintadd"
                        + "?order_id=" + orderId;
            }
            urlHistory.add(url);
            webView.loadUrl(url);
        }
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime",1000);
        return rootView;
    }




    /**
     * Only the back image has an action. The order and service buttons are hidden, and their
     * clicks fall to the empty default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    MainFragmentController.getInstance().chgFragment("back");
                }
                default:
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void setupWebView() {

        webView.setFocusable(true);
        webView.requestFocus();

        WebSettings webSettings = webView.getSettings();

        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); // 默认允许开窗口
        webSettings.setAllowFileAccess(true);

        webSettings.setDefaultTextEncodingName("UTF-8");

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setUseWideViewPort(true);

        webSettings.setJavaScriptEnabled(true);

        webSettings.setLoadWithOverviewMode(true);


        // Every link is loaded in this WebView and not handed to another app. Returning true tells
        // the WebView this method has already dealt with the URL.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
                urlHistory.add(url);

                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }
        });

        // Stops parent views from taking over the touch stream, so the page scrolls itself.
        // Returning false leaves the event to the WebView.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                WebView view = (WebView) v;
                view.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });


        WebChromeClient webChromeClient = new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("sub", "title" + "==" + title);
            }

            // A still unanswered earlier callback is answered with null first, so that request
            // ends before the new one replaces it. If no app handles the chooser intent, the
            // callback is dropped and false reports that no chooser opened.
            @TargetApi(21)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                    mFilePathCallback = null;
                }
                mFilePathCallback = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
                } catch (ActivityNotFoundException e) {
                    mFilePathCallback = null;
                    SdkInterfaceManager.getHostApplicationItf().toast("Cannot Open File Chooser");
                    return false;
                }
                return true;
            }
        };

        webView.setWebChromeClient(webChromeClient);

    }

    public ValueCallback<Uri[]> mFilePathCallback;

    /**
     * parseResult turns the result code and intent into the chosen URIs, or null when the user
     * cancels. The callback is cleared after it replies, so the next chooser request starts fresh.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
                if (null == mFilePathCallback) {
                    return;
                }
                Uri[] results = null;
                results = WebChromeClient.FileChooserParams.parseResult(resultCode, intent);

                mFilePathCallback.onReceiveValue(results);
                mFilePathCallback = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == uploadMessage) {
                    return;
                }
                Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
            else {
                SdkInterfaceManager.getHostApplicationItf().toast("Failed to Upload Image");
            }
        }

    }

    private ValueCallback<Uri> uploadMessage;

    @Override
    public String getRealName() {

        return "SubJKSJH5";
    }

}
