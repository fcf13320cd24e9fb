/*
 * Shows a web page whose address and title come from the fragment arguments under "webUrl" and
 * "webTitle". initView inflates the layout, and bindViews must run before loadContent because
 * loadContent uses the WebView and title view that bindViews finds. loadContent calls
 * initSettings, which configures the WebView and reads the arguments, before it sets the title and
 * loads the URL. ChatFragmentNavigator shows chat when the view is built, and PageWebClient hides
 * it once a page finishes loading. The back arrow steps back through the WebView's history before
 * it leaves the screen.
 */
package com.obmevo.plugin.substitute.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugincommon.PluginCommon;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class WebShowFragment extends BaseFragment {
	private View rootView;
	private Context appContext;
	

	// Back按钮
	private ImageView backButton;
	// Title
	private TextView titleView;
	// Web显示Control
	private WebView webView;
	
	// 显示内容URL
	private String url;
	// 标签
	private String title;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_webview, container, false);
		appContext = SdkInterfaceManager.getHostApplicationItf().getApplication();

		bindViews();
		loadContent();
		
		ChatFragmentNavigator.showChatAndToast("");
		
		return rootView;
	}

	private void bindViews() {
		backButton = (ImageView) rootView.findViewById(R.id.iv_back);
		titleView = (TextView) rootView.findViewById(R.id.tv_webview_title);
		webView = (WebView) rootView.findViewById(R.id.webview);
		
		backButton.setOnClickListener(backClickListener);
		
		//返回按钮
		TextView tvBackView = V.f(rootView, R.id.tv_back);
		// The text back control is shown only when PluginCommon.start_mode equals "yjh.device".
		// Otherwise it is hidden and gets no listener.
		if (PluginCommon.start_mode.equals("yjh.device")) {
			tvBackView.setVisibility(View.VISIBLE);
			tvBackView.setOnClickListener(new View.OnClickListener () {
				@Override
				public void onClick(View v) {
					MainFragmentController.getInstance().chgFragment("back");
				}
			});
		}else{
			tvBackView.setVisibility(View.GONE);
		}

	}

	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.iv_back:
					// Example: after following two links, two presses step back through the
					// history, and the third press switches to "back".
					if (webView.canGoBack()) {
						webView.goBack();
					} else {
						MainFragmentController.getInstance().chgFragment("back");
					}
					break;
			}
		}
	};

	private void initSettings() {
		WebSettings webSettings = webView.getSettings();

		// Set web view settings
		webSettings.setJavaScriptEnabled(true);

		// 是否允许访问文件
		webSettings.setAllowFileAccess(true);
		// 设置支持缩放,页面上出现放大缩小标志
		webSettings.setBuiltInZoomControls(true);
		
		// Precondition: the fragment must be opened with an arguments Bundle. A missing key leaves
		// url or title null.
		url = getArguments().getString("webUrl");
		title = getArguments().getString("webTitle");
	}
	
	private void loadContent() {

		initSettings();

		titleView.setText(title);

		// 在不调用WebViewClient情况下，链接跳转后会使用系统默认浏览器打开
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageWebClient());
		webView.loadUrl(url);
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Web显示控制
	 */
	private class PageWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning false lets this WebView load http and https links itself.
			if (url.startsWith("http:") || url.startsWith("https:")) {
				return false;
			}

			// Otherwise allow the OS to handle things like tel, mailto, etc.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// No installed app handles this scheme; ignore the link.
			}
			// Returning true stops the WebView from loading the link, whether or not an app
			// accepted the intent.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the chat shown in initView. This runs after every finished page, not only the
			// first.
			ChatFragmentNavigator.hideChat();
		}
	}

	@Override
	public String getRealName() {
		return "WebShow";
	}
}
