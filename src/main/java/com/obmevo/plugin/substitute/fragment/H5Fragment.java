/*
 * Shows a web page whose address comes from the host's global map entry "h5url" and lets that page
 * call into the app through a JavaScript object named androidShare. Each time the fragment is
 * shown, the page is reloaded from "h5url". JsBridge.jsMethod checks the calling page's origin,
 * then dispatches on type to login, screen navigation, a host network request or a permission
 * request. It reports the outcome by calling the page function named in callbackFunc through
 * callJs. The callbackFunc field holds the function of the most recent call and is what
 * onRequestPermissionsResult answers.
 */
package com.obmevo.plugin.substitute.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.image.PermissionHelper;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class H5Fragment extends BaseFragment implements View.OnClickListener {


    private View rootView;
    private WebView webView;

    /**
     * Reset by reload to hold just the start address.
     */
    private List<String> history = new ArrayList<String>();
    /**
     * Start address read from "h5url"; it is also the origin that JsBridge accepts calls from.
     */
    String h5Url = "";
    /**
     * Address of the last page that finished loading, set by the WebViewClient.
     */
    private String currentUrl = "";

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        h5Url = (String) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("h5url");
        // The view and WebView are built and configured once; later calls return the same cached
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_h5, container, false);
            webView = (WebView) rootView.findViewById(R.id.webview_h5);
            setupWebView();
        }
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
        return rootView;
    }


    @Override
    public void onShow() {
        super.onShow();
        reload();
    }

    /**
     * Reads "h5url" again rather than reusing the field, so a new address set by the host takes
     * effect on the next show.
     */
    public void reload() {
        history.clear();
        h5Url = (String) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("h5url");
        history.add(h5Url);
        webView.loadUrl(h5Url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView.setFocusable(true);
        WebSettings settings = webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDefaultTextEncodingName("UTF-8");

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // App cache is limited to 8 MB (1024 * 1024 * 8 bytes) and stored in the application's
        // cache directory.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getOwner().getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(appCachePath);
        settings.setDatabaseEnabled(true);
        //禁止file://协议的页面跨域访问
        try {
            // The setter is looked up by reflection and only on API 16 or later; any lookup or
            // call failure is logged and leaves the WebView's default in place.
            if (Build.VERSION.SDK_INT >= 16) {
                Class<?> clazz = this.webView.getSettings().getClass();
                Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (method != null) {
                    method.invoke(this.webView.getSettings(), false);
                }
            }
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (NoSuchMethodException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (InvocationTargetException e) {
            ThrowableExtension.printStackTrace(e);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                currentUrl = url;
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets links load inside this WebView, so the JsBridge origin
                // check sees the new page.
                return false;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                WebView webView = (WebView) arg0;
                // Stops parent views from intercepting the gesture so scrolling stays in the page;
                // returning false lets the WebView still handle the event.
                webView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };
        webView.setWebChromeClient(chromeClient);
        webView.addJavascriptInterface(new JsBridge(), "androidShare");
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Returns true when the WebView stepped back in its own history, letting the caller skip its
     * default back handling; false means there is no earlier page.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public String getRealName() {
        return "H5Fragment";
    }


    public class JsBridge {

        /**
         * Called from the page as androidShare.jsMethod(type, params) on a WebView background
         * thread, so the work is posted to the UI thread where webView can be read.
         */
        @JavascriptInterface
        public void jsMethod(final String type, final String params) {
            Log.d("nativeapicall:", type);
            SdkInterfaceManager.getHostApplicationItf().addlog("js type=" + type);
            getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // only a page of the site (or the local files) that h5url names may call in
                    Uri page = Uri.parse(webView.getUrl()), home = Uri.parse(h5Url);
                    // Origins match when scheme and authority are equal, so any path on the
                    // "h5url" host passes, while a page on another host or port returns without a
                    // reply.
                    if (!TextUtils.equals(page.getScheme(), home.getScheme()) || !TextUtils.equals(page.getAuthority(), home.getAuthority())) {
                        return;
                    }
                    try {
                        JSONObject paramsObj = new JSONObject(params);
                        callbackFunc = null;
                        // getString throws when callbackFunc is absent, so a params object without
                        // that key ends in the JSONException log below and no action runs.
                        // requestCallback captures this call's value, so later calls that
                        // overwrite the field do not redirect an earlier asynchronous reply.
                        callbackFunc = paramsObj.getString("callbackFunc");
                        final String requestCallback = callbackFunc;
                        switch (type) {
                            case "login": {
                                // Progress shown here is hidden by loginCallback in both outcomes.
                                ChatFragmentNavigator.showChatAndToast("");
                                String mobile = paramsObj.getString("user_tel");
                                String password = paramsObj.getString("user_pwd");
                                SdkInterfaceManager.getHostNetItf().login(mobile, password, loginCallback(requestCallback));
                            }
                            break;
                            case "navigateto": {
                                final String className = paramsObj.getString("className");
                                String isKeepCurrent = paramsObj.optString("keepCurrent", null);
                                // Unless keepCurrent is exactly "true", the current screen is
                                // popped first, so the new screen replaces it rather than stacking
                                // on it.
                                if (isKeepCurrent == null || !isKeepCurrent.equals("true"))
                                    MainFragmentController.getInstance().chgFragment("back");
                                MainFragmentController.getInstance().chgFragment(className);
                                if (!TextUtils.isEmpty(callbackFunc)) {
                                    JSONObject jsonParams = new JSONObject();
                                    // Replies retCode 1 as soon as the screen change is requested.
                                    jsonParams.put("retCode", 1);
                                    callJs(callbackFunc, jsonParams);
                                }
                            }
                            break;
                            case "apprequest": {
                                String path = paramsObj.getString("url");
                                String data = paramsObj.getString("param");
                                String key = paramsObj.getString("paramName");
                                // Sends the raw param string under the key named by paramName to
                                // the host path. Success replies retCode 1 with the response text
                                // in data; failure replies with the host's error code as retCode.
                                SdkInterfaceManager.getHostNetItf().c2s_cmd(path, key, data, new ResultCallback() {
                                    @Override
                                    public void processMessage(String json) {
                                        if (!TextUtils.isEmpty(requestCallback)) {
                                            JSONObject jsonParams = new JSONObject();
                                            try {
                                                jsonParams.put("retCode", 1);
                                                jsonParams.put("data", json);
                                                callJs(requestCallback, jsonParams);
                                            } catch (JSONException e) {
                                                ThrowableExtension.printStackTrace(e);
                                            } catch (UnsupportedEncodingException e) {
                                                ThrowableExtension.printStackTrace(e);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(int errorCode) {
                                        JSONObject jsonParams = new JSONObject();
                                        try {
                                            jsonParams.put("retCode", errorCode);
                                            callJs(requestCallback, jsonParams);
                                        } catch (JSONException e) {
                                            ThrowableExtension.printStackTrace(e);
                                        } catch (UnsupportedEncodingException e) {
                                            ThrowableExtension.printStackTrace(e);
                                        }
                                    }
                                });
                            }
                            break;
                            case "grantpermission": {
                                // These six permissions are handed to PermissionHelper with this
                                // fragment, whose onRequestPermissionsResult then replies to the
                                // page.
                                List<String> needPermissions = new ArrayList<>();
                                needPermissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
                                needPermissions.add("android.permission.ACCESS_COARSE_LOCATION");
                                needPermissions.add("android.permission.ACCESS_FINE_LOCATION");
                                needPermissions.add("android.permission.ACCESS_LOCATION_EXTRA_COMMANDS");
                                needPermissions.add("android.permission.CAMERA");
                                needPermissions.add("android.permission.RECORD_AUDIO");
                                PermissionHelper.requestMissingPermissions(MainFragmentController.getInstance().getOwner(), H5Fragment.this, needPermissions);
                            }
                            break;
                            // Unknown types are ignored without a reply.
                            default:
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("sub frag", e.toString());
                    } catch (UnsupportedEncodingException e) {
                        Log.e("sub frag", e.toString());
                    }
                }
            });

        }

    }

    /**
     * Callback name of the latest jsMethod call; onRequestPermissionsResult replies to it, so a
     * call made before a permission result arrives changes who gets that reply.
     */
    String callbackFunc;
    /**
     * Builds the login reply handler around the caller's callback name, which shadows the field so
     * a later jsMethod call cannot change it; both outcomes hide the progress indicator.
     */
    ResultCallback loginCallback(final String callbackFunc) {
        return new ResultCallback() {
        @Override
        public void processMessage(String json) {
            ChatFragmentNavigator.hideChat();
            if (!TextUtils.isEmpty(callbackFunc)) {
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("retCode", 1);
                    callJs(callbackFunc, jsonParams);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (UnsupportedEncodingException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        @Override
        public void onError(int code) {
            Log.d("sub", "code:" + code);
            ChatFragmentNavigator.hideChat();
            if (!TextUtils.isEmpty(callbackFunc)) {
                JSONObject jsonParams = new JSONObject();
                try {
                    jsonParams.put("retCode", code);
                    callJs(callbackFunc, jsonParams);
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                } catch (UnsupportedEncodingException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("sub frag", "onRequestPermissionsResult:" + requestCode);
        // Replies retCode 1 whatever grantResults holds, so the page learns that the request
        // finished, not which permissions were granted.
        if (!TextUtils.isEmpty(callbackFunc)) {
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("retCode", 1);
                callJs(callbackFunc, jsonParams);
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Encodes json as URL-encoded UTF-8, passes those bytes through CommonUtils.base64Encode, and
     * calls func with that text as its single string argument. For {"retCode":1} the URL-encoded
     * form is %7B%22retCode%22%3A1%7D before the encoding step, and the page must undo both steps.
     * func is inserted as is, so it must be a JavaScript function expression.
     */
    private void callJs(String func, JSONObject json) throws UnsupportedEncodingException {
        String jsUrl = "javascript:" + func + "(\"" + CommonUtils.base64Encode(URLEncoder.encode(json.toString(), "utf-8").getBytes()) + "\")";
        Log.d("sub frag jscall:", jsUrl);
        SdkInterfaceManager.getHostApplicationItf().addlog(jsUrl);
        webView.loadUrl(jsUrl);
    }
}
