/*
 * Shows a web shop page in a WebView, starting from homeUrl with the SDK identity appended, and
 * keeps its own list of visited URLs. The first link taken from the home page loads in place and
 * is added to that list. Links from any later page open ShopFragment3 with the URL under
 * "shopurl". The first page title received is stored as homeTitle, and both back controls compare
 * the displayed title against it. The view is inflated once and reused, and onShow reloads the
 * home page each time, which resets the list.
 */
package com.obmevo.plugin.substitute.fragment2;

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
import com.obmevo.plugin.substitute.fragment3.ShopFragment3;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class ShopFragment extends BaseFragment implements View.OnClickListener{

	private WebView webView;
	private TextView titleView;
	private ImageView backImage;
	private View rootView;
	/**
	 * Holds at most two entries: loadHomeUrl leaves only the home URL, a link adds one more only
	 * while the size is 1, and back removes one.
	 */
	private List<String> history = new ArrayList<String>();
	private TextView backText;
	String homeUrl = "http://shop.example/mall/health/index.html?phonenum=";
	/**
	 * Filled by the first onReceivedTitle while it is empty and never reset by loadHomeUrl, so it
	 * keeps that first title for the fragment's lifetime.
	 */
	private String homeTitle = "";
	private String currentUrl = "";
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once, so later calls return the same root with its loaded page
		// and listeners.
		if(rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_contact_lrgi,container,false);
			backImage = (ImageView) rootView.findViewById(R.id.iv_back);
			backText = (TextView) V.f(rootView, R.id.tv_back);
			backText.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// With two entries and a title other than homeTitle, this drops the last URL
					// and reloads the home URL; in every other case it leaves the screen.
					if(history.size()>=2) {
						if(homeTitle.equals(titleView.getText().toString())) {
							MainFragmentController.getInstance().chgFragment("back");
						}else {
							history.remove(history.size()-1);
							String back = history.get(history.size()-1);
							Log.e("sub", "back="+back);
							webView.loadUrl(back);
						}
					}else {
						MainFragmentController.getInstance().chgFragment("back");
					}
				}
			});
			webView = (WebView) rootView.findViewById(R.id.webview_shop);
			titleView = (TextView) rootView.findViewById(R.id.tv_shop_title);
			backImage.setOnClickListener(this);
			initWebView();
		}
		// Written on every initView; following the first link overwrites it with 3.
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
		return rootView;
	}

	@Override
	public void onShow() {
		super.onShow();
		loadHomeUrl();
	}
	
	public void loadHomeUrl() {
		history.clear();
		homeUrl = "http://shop.example/mall/health/index.html?phonenum=";
		// The identity is appended raw, so identity "123" makes the URL end in "phonenum=123".
		homeUrl = homeUrl+SdkPreferenceUtil.getInstance().getIdentity();
		Log.e("sub", "url="+homeUrl+"\n;");
		history.add(homeUrl);
		webView.loadUrl(homeUrl);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_back:
			// Unlike the back text, the back image never leaves the screen; it only steps back
			// under the same two-entry, title-differs condition.
			if(history.size()>=2) {
				if(!homeTitle.equals(titleView.getText().toString())) {
					history.remove(history.size()-1);
					String back = history.get(history.size()-1);
					Log.e("sub", "back="+back);
					webView.loadUrl(back);
				}
			}
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initWebView() {
		webView.setFocusable(true);
		WebSettings setting = webView.getSettings();
		setting.setUseWideViewPort(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setAllowFileAccess(true);
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setLoadWithOverviewMode(true);
        setting.setUseWideViewPort(true);
        setting.setJavaScriptEnabled(true);
        setting.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	// Returning true stops the WebView from loading the link itself, so this method
            	// alone decides between loading in place and opening ShopFragment3.
            	if(history.size()==1) {
            		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
            		Log.e("sub", "url="+url);
            		history.add(url);
            		view.loadUrl(url);// 当点击链接时,希望覆盖而不是打开新窗口
            	} else {
            		Bundle bundle = new Bundle();
            		bundle.putString("shopurl", url);
            		MainFragmentController.getInstance().chgFragment(ShopFragment3.class.getName(), bundle);
            	}
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            	currentUrl = url;
                super.onPageFinished(view, url);
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				WebView webView = (WebView) v;
                // Stops parent views from taking the touch stream, so drags scroll the page;
                // returning false still lets the WebView handle the event.
                webView.requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
        WebChromeClient chromeClient = new WebChromeClient(){
        	@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.e("sub", "title=="+title);
				// Only the first title is stored as homeTitle; every title, including that first
				// one, is shown in the title bar.
				if(homeTitle.equals("")) {
					homeTitle = title;
				}
				titleView.setText(title);
			}
        };
        webView.setWebChromeClient(chromeClient);
	}

	@Override
	public String getRealName()
	{
		return "Sublrgi";
	}

}
