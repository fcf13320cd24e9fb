/*
 * Shows a web store page inside a WebView and keeps its own back stack of visited URLs. initView
 * builds the views once and wires the buttons. It then configures the WebView and loads the URL
 * passed in the "shopurl" argument. Each link the page follows is pushed onto history and loaded
 * in place. onPageFinished records the current URL and shows the order bar on detail pages, and
 * the first page title received marks the start page, which the back handlers compare against. The
 * online service button takes the product id from the current URL and puts it in the global map
 * before calling customer service.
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
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:电视柜台
 */
public class ShopFragment3 extends BaseFragment implements View.OnClickListener {
	private View rootView;
	private ImageView backButton;
	private WebView webView;
	private ImageView onlineServiceButton;
	private TextView titleView;
	private LinearLayout buttonLayout;
	private ImageView addOrderButton;
	/**
	 * Visited URLs in order; the last entry is the page on screen, and going back removes it and
	 * reloads the new last entry.
	 */
	private List<String> history = new ArrayList<>();
	String shopUrl = "http://mall.example:28057/shop/catalog/first.html";
	/**
	 * Title of the first page that reported one; when the title bar shows it again, the page
	 * counts as the start page.
	 */
	private String firstTitle = "";
	private TextView backTextView;
	/**
	 * URL of the last page that finished loading, read by the online service handler to find the
	 * product id.
	 */
	private String currentUrl = "";

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The views are built only once, so returning to this fragment reuses the same WebView and
		// its history instead of reloading the start URL.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_contact_shop2, container, false);
			backButton = (ImageView) rootView.findViewById(R.id.iv_back);
			backTextView = (TextView) V.f(rootView, R.id.tv_back);
			backButton.setVisibility(View.VISIBLE);
			backTextView.setVisibility(View.VISIBLE);
			backTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Example: with history [A, B] and a title other than firstTitle, B is removed
					// and A is loaded; with one entry or on the start page, the fragment itself is
					// left.
					if (history.size() >= 2) {
						if (firstTitle.equals(titleView.getText().toString())) {
							MainFragmentController.getInstance().chgFragment("back");
						} else {
							history.remove(history.size() - 1);
							String back = history.get(history.size() - 1);
							Log.e("sub", "back=" + back);
							webView.loadUrl(back);
						}
					} else {
						MainFragmentController.getInstance().chgFragment("back");
					}

				}
			});
			onlineServiceButton = (ImageView) rootView.findViewById(R.id.iv_service_online);
			webView = (WebView) rootView.findViewById(R.id.webview_shop);
			titleView = (TextView) rootView.findViewById(R.id.tv_shop_title);
			buttonLayout = (LinearLayout) V.f(rootView, R.id.btn_layout);
			addOrderButton = (ImageView) V.f(rootView, R.id.iv_add_order);
			// The online service button appears only when start_mode is "yjh.device".
			if (PluginCommon.start_mode.equals("yjh.device")) {
				onlineServiceButton.setVisibility(View.VISIBLE);
			} else {
				onlineServiceButton.setVisibility(View.GONE);
			}
			backButton.setOnClickListener(this);
			addOrderButton.setOnClickListener(this);
			onlineServiceButton.setOnClickListener(this);
			setupWebView();
			// The arguments must be set and carry "shopurl"; it replaces the default URL and
			// becomes the bottom of the history stack.
			shopUrl = getArguments().getString("shopurl");
			history.add(shopUrl);
			webView.loadUrl(shopUrl);
		}

		// Runs on every initView call, including when the cached views are reused.
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 1000);
		return rootView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				// The image back button only moves back within the page history and never leaves
				// the fragment; on the start page or with one entry it does nothing.
				if (history.size() >= 2 && !firstTitle.equals(titleView.getText().toString())) {
					history.remove(history.size() - 1);
					String back = history.get(history.size() - 1);
					Log.e("sub", "back=" + back);
					webView.loadUrl(back);
				}
				break;
			case R.id.iv_add_order:
				// Calls the page's own addOrder script, which needs JavaScript turned on in
				// setupWebView.
				webView.loadUrl("javascript:addOrder()");
				break;
			case R.id.iv_service_online:
				//在线客服
				if ((SdkInterfaceManager.getHostApplicationItf().get_me().getOption() & 0x0001) == 1) {
					SdkInterfaceManager.getHostApplicationItf().toast(
							StringResolver.resolve(R.string.no_service));
				} else {
					//在线客服
					String curId = "";
					Log.e("sub", "curUrl=" + currentUrl);
					if (!currentUrl.equals("")) {
						// Example: for a URL containing "product/123.html?is_detail=true", the
						// text between "product/" and ".html" gives curId "123"; if either marker
						// is missing or out of order, curId stays empty.
						int start = currentUrl.indexOf("product/");
						int end = currentUrl.indexOf(".html");
						if (start >= 0 && end >= start + "product/".length()) {
							curId = currentUrl.substring(start + "product/".length(), end);
						}
					}
					Log.e("sub", "curId=" + curId);
					// The id is written even when it is empty, so an id from an earlier product
					// page is replaced.
					SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("productId", curId);
					CommonUtils.callKefu();
				}
				break;
		}

	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
	}

	@Override
	public String getRealName() {
		return "SubShop2";
	}

	private void setupWebView() {
		webView.setFocusable(true);
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);//设置此属性，可任意比例缩放
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//允许js弹出窗口
		webSettings.setAllowFileAccess(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);//设置webview支持javascript脚本运行
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕大小
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each link followed inside the page sets the switch time to 3.
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 3);
				Log.e("sub", "url=" + url);
				//重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
				history.add(url);
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				currentUrl = url;
				//判断是否是详情
				if (url.contains("is_detail=true")) {
					buttonLayout.setVisibility(View.VISIBLE);
				} else {
					buttonLayout.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}
		});
		//防止滑动不住的问题
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((WebView) v).requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		//记录首个标题并更新标题栏
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				Log.e("sub", "title==" + title);
				// Only the first non-empty title is kept; later titles just update the title bar.
				if (firstTitle.equals("")) {
					firstTitle = title;
				}
				titleView.setText(title);
			}
		};
		webView.setWebChromeClient(wvcc);
	}
}
