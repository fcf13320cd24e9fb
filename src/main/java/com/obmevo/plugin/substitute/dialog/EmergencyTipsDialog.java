/*
 * Shows a dialog that either asks the user to confirm saving settings or guides them through
 * adding an emergency tool by reading its code twice. In TIPS mode, onCreate registers a Handler
 * with DeviceStateManager, and each message with what 0 carries a code string. The code is checked
 * against the list stored under "etlist" in the "emergencytools" preferences, then held as
 * lastCode until the same code arrives again. A repeat is accepted only after a 2000 ms delay has
 * set canConfirm; the list is then saved and uploaded, and both resultHandler and
 * AddEmergencyToolFragment.handler receive message 1. Dismissing or stopping the dialog clears
 * lastCode and the handler registration and restores the host UI.
 */
package com.obmevo.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.entity.EmergencyToolBean;
import com.obmevo.plugin.substitute.fragment3.AddEmergencyToolFragment;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EmergencyTipsDialog extends Dialog implements View.OnClickListener {


	private TextView titleView;
	private TextView tipsView;
	private Button closeButton;
	private Button okButton;
	private Button cancelButton;
	private LinearLayout itemLayout;

	private float widthScale;
	private float heightScale;
	private Context context;
	private TipsMode mode;
	private com.google.gson.Gson gson = new com.google.gson.Gson();
	private Handler resultHandler;
	/**
	 * Replaced by the list parsed from preferences on every device message; it can be null when
	 * nothing is stored, hence the null checks before use.
	 */
	List<EmergencyToolBean> toolList=new ArrayList<>();
	/**
	 * Empty means no first read yet; otherwise holds the trimmed code from the first read, waiting
	 * for a matching second read.
	 */
	private  String lastCode="";
	private Handler messageHandler;
	/**
	 * Type code, expected to be "1" to "6"; it picks typeName and is stored in each new tool
	 * entry.
	 */
	private  String type="1";
	private  String typeName="";

	SharedPreferences preferences;
	SharedPreferences.Editor editor;


	public EmergencyTipsDialog(Context context,Handler resultHandler,TipsMode mode,String type) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.mode = mode;
		this.resultHandler = resultHandler;
		this.type=type;
		// "1" maps to the literal "SOS"; any value outside "1" to "6" leaves typeName empty, so
		// the name placeholders in tips are replaced with nothing.
		switch (type){
			case  "1":
				typeName="SOS";
				break;
			case  "2":
				typeName= StringResolver.getString(R.string.w_d_type_2);
				break;
			case  "3":
				typeName= StringResolver.getString(R.string.w_d_type_3);
				break;
			case  "4":
				typeName=StringResolver.getString(R.string.w_d_type_4);
				break;
			case  "5":
				typeName=StringResolver.getString(R.string.w_d_type_5);
				break;
			case  "6":
				typeName=StringResolver.getString(R.string.w_d_type_6);
				break;
		}

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.hideDialogUIMenu(this);
		View contentView = getLayoutInflater().inflate(R.layout.emergency_tips_dialog, null);
		initScale();
		CommonUtils.hideAppBackBtn();
		// Width is 540 on a 720-pixel-wide design; for example, a 1080-pixel-wide screen gives
		// widthScale 1.5 and a width of 810.
		setContentView(contentView, new LinearLayout.LayoutParams((int)(540*widthScale), ViewGroup.LayoutParams.WRAP_CONTENT));
		setCancelable(true);

		closeButton = (Button) V.f(contentView,R.id.btn_close);
		closeButton.setOnClickListener(this);
		titleView = (TextView) V.f(contentView,R.id.dialog_title);
		tipsView = (TextView) V.f(contentView,R.id.dialog_tips);
		itemLayout = (LinearLayout) V.f(contentView,R.id.item_sel_layout);
		cancelButton = (Button) V.f(contentView,R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		okButton = (Button) V.f(contentView,R.id.btn_ok);
		okButton.setOnClickListener(this);

		// On devices with the "tvdev" function, cancel and close are hidden, leaving OK as the
		// only visible button of the three.
		if(CommonUtils.judgeFunction("tvdev")){
			cancelButton.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
		}

		// Must run after the view lookups above, since it sets their visibility and text.
		refreshContent();
		lastCode="";
		/**
		 * 处理设备信息
		 */
		messageHandler=new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {
				// Only TIPS mode with what 0 is handled; every other message is ignored.
				if(mode.equals(TipsMode.TIPS)&&message.what==0) {
					// The stored list is reloaded on each message, so duplicates are checked
					// against the latest saved state.
					preferences = SdkInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools", 0);
					editor = preferences.edit();
					Type jsonType = new com.google.gson.reflect.TypeToken<ArrayList<EmergencyToolBean>>() {}.getType();
					toolList=gson.fromJson(preferences.getString("etlist",""),jsonType);
					if(toolList!=null) {
						for (EmergencyToolBean tool:toolList) {
							// A code already in the list shows the "already added" text, with the
							// tool name replaced by typeName, and closes the dialog without
							// changing the list.
							if (tool.getId().equals(((String)message.obj).trim())) {
								String eidtTips=truncateCode(lastCode)+StringResolver.getString(R.string.emergency_tools_already_add);
								if(eidtTips.contains("紧急呼叫器")){
									eidtTips=eidtTips.replace("紧急呼叫器",typeName);
								}
								if(eidtTips.contains("SOS")){
									eidtTips=eidtTips.replace("SOS",typeName);
								}
								SdkInterfaceManager.getHostApplicationItf().toast(eidtTips);
								dismiss();
								return false;
							}
						}
					}

					// First read: remember the code and ask the user to trigger the tool again.
					if(lastCode.equals("")) {
						lastCode = ((String)message.obj).trim();
						String addMsg=StringResolver.getString(R.string.emergenc_dialog_tips_second);
						if(addMsg.contains("紧急呼叫器")){
							addMsg=addMsg.replace("紧急呼叫器",typeName);
						}
						if(addMsg.contains("SOS")){
							addMsg=addMsg.replace("SOS",typeName);
						}
						tipsView.setText(addMsg);
						// Starts the 2000 ms timer that allows confirmation; removing any pending
						// run first keeps only one timer queued.
						if(!canConfirm){
							messageHandler.removeCallbacks(enableConfirm);
							messageHandler.postDelayed(enableConfirm, 2000);
						}

					}else if(!lastCode.equals("")&&lastCode.equals(((String)message.obj).trim())){
						if(toolList==null){
							toolList=new ArrayList<>();
						}

						// A matching read that arrives before the timer fires is ignored, and
						// lastCode is kept, so a later read can still confirm.
						if(canConfirm){
							SimpleDateFormat timeFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							// New entry: full code, type, first 8 characters of the code, and the
							// current local time.
							toolList.add(new EmergencyToolBean(lastCode,type,truncateCode(lastCode),timeFormat.format(new Date())));
							// commit writes synchronously, so the list is stored before the upload
							// and notifications run.
							editor.putString("etlist",gson.toJson(toolList)).commit();
							CommonUtils.uploadWDList();
							resultHandler.sendEmptyMessage(1);
							AddEmergencyToolFragment.handler.sendEmptyMessage(1);
							dismiss();
							canConfirm=false;
						}


					}else if(!lastCode.equals("")&&!lastCode.equals(((String)message.obj).trim())){
						String errorTips=StringResolver.getString(R.string.emergency_dialog_tips);
						if(errorTips.contains("紧急呼叫器")){
							errorTips=errorTips.replace("紧急呼叫器",typeName);
						}
						if(errorTips.contains("SOS")){
							errorTips=errorTips.replace("SOS",typeName);
						}
						tipsView.setText(errorTips);
						lastCode="";
						messageHandler.removeCallbacks(enableConfirm);
						canConfirm=false;
					}
				}
				return false;
			}
		});
		DeviceStateManager.getInstance().setHandler(messageHandler);
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				lastCode="";
				DeviceStateManager.getInstance().clearHandler();
				CommonUtils.showAppBackBtn();
				CommonUtils.hideBottomUIMenu();

			}
		});

	}




	/**
	 * Returns the first 8 characters; shorter input makes substring throw, which is caught, so the
	 * input is returned unchanged. For example, "12345678AB" gives "12345678" and "1234" gives
	 * "1234".
	 */
	private String truncateCode(String emergencyCode) {
		try {
			Log.e("sub","emergencyCode=="+emergencyCode);
			emergencyCode=emergencyCode.substring(0,8);
		}catch (Exception e){
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

		return  emergencyCode;
	}

	/**
	 * False until enableConfirm runs 2000 ms after a first read; it is reset after a save or a
	 * mismatched code.
	 */
	boolean canConfirm=false;

	private final Runnable enableConfirm = new Runnable() {
		@Override
		public void run() {
			canConfirm=true;
		}
	};








	/**
	 * CONFIRMTIPS shows the option layout and hides close; in English the save question goes in
	 * the title, otherwise under a generic warning title. TIPS shows the add instructions with the
	 * tool name replaced by typeName.
	 */
	private void refreshContent() {
		if(mode.equals(TipsMode.CONFIRMTIPS)){
			closeButton.setVisibility(View.GONE);
			itemLayout.setVisibility(View.VISIBLE);
			if (CommonUtils.isEnLanguage()) {
				titleView.setText(StringResolver.getString(R.string.ensure_save_setting));
				tipsView.setText("");
			} else {
				titleView.setText(StringResolver.getString(R.string.warning));
				tipsView.setText(StringResolver.getString(R.string.ensure_save_setting));
			}

		}else{
			closeButton.setVisibility(View.VISIBLE);
			itemLayout.setVisibility(View.GONE);
			titleView.setText(StringResolver.getString(R.string.emergency_dialog_title));
			String addTips=StringResolver.getString(R.string.emergency_dialog_tips);
			if(addTips.contains("紧急呼叫器")){
				addTips=addTips.replace("紧急呼叫器",typeName);
			}
			if(addTips.contains("SOS")){
				addTips=addTips.replace("SOS",typeName);
			}
			tipsView.setText(addTips);
		}


		

	}



	/**
	 * Replaces the dialog's own click handling for OK, so OK no longer dismisses unless the
	 * listener does. okButton is assigned only in onCreate, so call this after the dialog is
	 * shown.
	 */
	public void setOkListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}



	public void setCancelListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	/**
	 * Ratios to a 720x1280 design; if reading the metrics fails, the scales stay 0.
	 */
	public void initScale() {
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int w_screen = dm.widthPixels;
			int h_screen = dm.heightPixels;
			widthScale = w_screen / 720.0F;
			heightScale = h_screen / 1280.0F;
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	/**
	 * Repeats the dismiss cleanup, so the device handler is released even when the dialog stops
	 * without a dismiss.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		lastCode="";
		DeviceStateManager.getInstance().clearHandler();
		CommonUtils.showAppBackBtn();
		CommonUtils.hideBottomUIMenu();
	}



	/**
	 * All three buttons simply dismiss; any saving happens in the device message handler.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.btn_cancel:
			case R.id.btn_close:

				dismiss();
				break;
			case R.id.btn_ok:

				dismiss();
				break;
		}
	}


	public enum TipsMode {
		TIPS, CONFIRMTIPS
	}
}
