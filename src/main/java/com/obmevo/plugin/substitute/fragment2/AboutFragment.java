/*
 * Builds the About menu, where each row opens another screen through MainFragmentController. Three
 * rows open WebShowFragment, passing a URL string resource and a title as the "webUrl" and
 * "webTitle" arguments it reads. The update row asks the host, through hostMethod
 * "check_main_update", to check for an update and to report back through updateHandler. The click
 * and the handler share the progressBar and progressDialog fields: the click clears progressBar,
 * message 0 then builds and shows a dialog, later messages move its bar, and message 101 dismisses
 * it.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.AboutusFragment;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment.WebShowFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * 
 * @Description: 主人设置关于的主界面
 */
public class AboutFragment extends BaseFragment {

	private View rootView;
	private Context appContext;
	private ImageView backButton;

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_about, container, false);
		appContext = SdkInterfaceManager.getHostApplicationItf()
				.getApplication();

		bindViews();
		doNothing();
		return rootView;
	}

	private void bindViews() {
		backButton = (ImageView) rootView.findViewById(R.id.iv_back);

		// 返回按钮事件
		backButton.setOnClickListener(backClickListener);

		TextView tvBackView = V.f(rootView, R.id.tv_back);
		tvBackView.setVisibility(View.VISIBLE);
		tvBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment(
						"back");
			}
		});

		LinearLayout ll_explain_1 = (LinearLayout) rootView.findViewById(R.id.ll_explain_1);
		// The explanation block is hidden when CommonUtils.judgeFunction reports "noexplain" and
		// is shown otherwise.
		if (CommonUtils.judgeFunction("noexplain")){
			ll_explain_1.setVisibility(View.GONE);
		}else{
			ll_explain_1.setVisibility(View.VISIBLE);
		}
		
		
		RelativeLayout tvIntroduction = (RelativeLayout) rootView.findViewById(R.id.tv_mastersetting_intro);
		tvIntroduction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				// The URL is read with the fragment's own getString, while the title goes through
				// StringResolver. The same pattern is used for the other two web rows.
				args.putString("webUrl", getString(R.string.str_url_fun));
				args.putString("webTitle", StringResolver.getString(R.string.function_information));
				MainFragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), args);
			}
		});

		// 常见问题
		RelativeLayout tvHelp = (RelativeLayout) rootView.findViewById(R.id.tv_mastersetting_help);
		tvHelp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putString("webUrl", getString(R.string.str_url_que));
				args.putString("webTitle", StringResolver.getString(R.string.common_question));
				MainFragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), args);
			}
		});
		
		// 版本说明
		RelativeLayout tvVersionDescribe = (RelativeLayout) rootView.findViewById(R.id.rl_master_setting_versiondescribe);
		tvVersionDescribe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				args.putString("webUrl", getString(R.string.str_url_ver));
				args.putString("webTitle", StringResolver.getString(R.string.new_version_info));
				MainFragmentController.getInstance().chgFragment(WebShowFragment.class.getName(), args);
			}
		});
		RelativeLayout rlVersionUpdate = (RelativeLayout) rootView.findViewById(R.id.rl_master_setting_checkupdate);
		rlVersionUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing progressBar before each check lets message 0 build a new dialog for
				// this request. If progressBar were still set from an earlier check, no dialog
				// would appear.
				progressBar = null;
				// The host receives updateHandler and sends its status codes to it, so the
				// reporting below depends on the host posting those messages.
				SdkInterfaceManager.getHostApplicationItf().hostMethod("check_main_update", null, updateHandler);
			}
		});
		// 关于我们
		RelativeLayout tvAbout = (RelativeLayout) rootView.findViewById(R.id.tv_mastersetting_aboutus);
		tvAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment(AboutusFragment.class.getName());
			}
		});

		TextView tvAboutus = (TextView) rootView.findViewById(R.id.tv_aboutus);
		// The label is the "about" string followed directly by DEVICE_NAME, with no separator, and
		// both come from the owner's resources.
		tvAboutus.setText(getOwner().getResources().getString(R.string.about)+ getOwner().getResources().getString(R.string.DEVICE_NAME));
		

	}

	/**
	 * 显示新的下载进度
	 */
	ProgressBar progressBar;
	/**
	 * UPDATE 的处理
	 */
	Handler updateHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Message codes: 0 opens the progress dialog and 101 closes it. Any other what value
			// is taken as the progress, so what = 42 sets the bar to 42.
			if (msg.what == 0) {
				
				// 初始化

				if (progressBar == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
					builder.setTitle(StringResolver.getString(R.string.updating));
					
					LayoutInflater inflater = LayoutInflater.from(getOwner());  
					View layout = inflater.inflate(R.layout.download_process, null);
					progressBar = (ProgressBar) layout.findViewById(R.id.update_progress);
					builder.setView(layout); 
					// Cancel dismisses the dialog and sends "cancel_update" to the host. Because
					// the dialog is made non-cancelable below, the back key cannot close it.
					builder.setNegativeButton(StringResolver.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							SdkInterfaceManager.getHostApplicationItf().hostMethod("cancel_update", null, null);
						}
					});
					// progressDialog is kept in a field so that message 101 can dismiss it later.
					progressDialog = builder.create();
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
				
			}else if (msg.what == 101){
				// 101 的时候关闭dialog
				if (progressDialog != null){
					progressDialog.dismiss();
				}
			}

			else{
				// The bar set up by message 0 is the one whose value changes here.
				progressBar.setProgress(msg.what);
			}
		}

        ;
	};
	Dialog progressDialog;
	
	/**
	 * Back按钮事件
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.iv_back:
					MainFragmentController.getInstance().chgFragment(
							"back");
					break;
			}
		}
	};

	@Override
	public void onShow() {
		super.onShow();
	}

	private void doNothing(){
		
	}

	@Override
	public String getRealName() {
		return "About";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
