/*
 * Screen where staff carry out a work order: it reads the order JSON from the fragment arguments,
 * fills in the amount and notes, and shows a per-second elapsed-time counter. It also lets staff
 * take a photo and attach a recorded voice clip. Submitting runs a fixed chain, confirm dialog
 * then uploadImage then uploadAudio then submitOrder, with each upload callback writing its URL
 * into the shared orderInfo before calling the next step. submitOrder either pays at once through
 * payOrder or opens a pay-method dialog that hands the order JSON to the NFC, QR or service-code
 * page through the host's global map. The voice clip path is read from that same map under
 * "audioPath".
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.jalnevo.qmsdk.entity.FileURLBean;
import com.obmevo.plugin.substitute.common.PayOrderInfo;
import com.obmevo.plugin.substitute.dialog.ConfirmDialog;
import com.obmevo.plugin.substitute.dialog.PayMethodDialog;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.entity.StaffUpdateOrderResult;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.AudioPlayer;
import com.obmevo.plugin.substitute.image.AudioUtils;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExecuteOrderFragment extends BaseFragment implements View.OnClickListener{
	private TextView titleView;
	private EditText accountEdit;
	private EditText wordEdit;
	private EditText notesEdit;
	/**
	 * Renders amounts with two decimals, e.g. 12.5 becomes "12.50"; the same text is compared in
	 * onClick to detect an edited amount.
	 */
	private DecimalFormat amountFormat = new DecimalFormat("#0.00");
	/**
	 * Used only to compute the remaining-characters label, e.g. 30 typed characters shows 剩余70字.
	 */
	private int maxWordCount = 100;
	/**
	 * Parsed service-start data; when present its start time is also forwarded to the NFC pay page
	 * for type-4 orders.
	 */
	StaffUpdateOrderResult orderResult;
	private ImageView pictureView;
	private ImageView showPictureView;
	private ImageView backView;	
	private LinearLayout payLayout;
	private TextView wordNumberView;
	private ImageView voiceView;
	private TextView startTimeView;
	private TextView durationView;
	private Button payButton;
	/**
	 * The missing-argument marker used in loadArguments is "1", not this initial value.
	 */
	private String orderJson = "-1";
	private TextView voiceTextView;
	private RelativeLayout pictureLayout;
	private RelativeLayout voiceLayout;
	private ImageView playView;
	/**
	 * Pay status copied from the order; statusDone (2) hides the pay inputs and makes submitOrder
	 * pay directly without the method dialog.
	 */
	private int payStatus;
	private final int statusPending =1;
	private final int statusDone =2;
	private final int statusReady =1;
	/**
	 * Holds the date part and the HH:mm part of the service start time; a null part stops the
	 * timer loop.
	 */
	String[] serviceTimeParts = new String[2];
	AudioPlayer audioPlayer = new AudioPlayer();
	/**
	 * Latest elapsed-time text, written on the timer thread and read on the UI thread and when
	 * building NFC pay arguments.
	 */
	String duration;
	private Uri imageUri;
	private String imagePath;
	/**
	 * Loop flag for the timer thread; cleared in onDestroy.
	 */
	boolean running = true;
	private OrderBasicInfoWeb orderInfo;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Every view must be bound before loadArguments runs, because it writes into payLayout,
		// notesEdit, accountEdit and the time views.
		View view = inflater.inflate(R.layout.fragment_execute_order, container, false);
		payLayout = (LinearLayout)view.findViewById(R.id.ll_pay);
		pictureView = (ImageView)view.findViewById(R.id.iv_picture);
		showPictureView = (ImageView)view.findViewById(R.id.iv_show_picture);
		backView = (ImageView)view.findViewById(R.id.iv_back);
		voiceView=(ImageView)view.findViewById(R.id.iv_voice);
		payButton = (Button)view.findViewById(R.id.btn_pay);
		titleView = (TextView)view.findViewById(R.id.tv_title);		
		wordNumberView = (TextView)view.findViewById(R.id.tv_word_number);
		accountEdit = (EditText)view.findViewById(R.id.tv_account);
		wordEdit = (EditText)view.findViewById(R.id.et_input_word);
		notesEdit = (EditText)view.findViewById(R.id.tv_notes);
		pictureLayout = (RelativeLayout)view.findViewById(R.id.rl_picture);
		voiceLayout = (RelativeLayout)view.findViewById(R.id.rl_voice);
		voiceTextView = (TextView)view.findViewById(R.id.tv_voice);
		playView = (ImageView)view.findViewById(R.id.btn_play);
		startTimeView = (TextView)view.findViewById(R.id.tv_time);
		durationView= (TextView)view.findViewById(R.id.tv_duration_time);
		
		titleView.setText("工单执行");
		backView.setOnClickListener(this);
		payButton.setOnClickListener(this);
		pictureLayout.setOnClickListener(this);
		voiceView.setOnClickListener(this);
		voiceTextView.setOnClickListener(this);
		playView.setOnClickListener(this);
	
		// Runs after the click listeners are set but before the text watcher is added, so filling
		// the notes and amount here does not touch the word counter.
		loadArguments();
		
		wordEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An empty field leaves the counter label unchanged, so after everything is
				// deleted it still shows the last count.
				String str = wordEdit.getText().toString();
				if(TextUtils.isEmpty(str)){
				
				}else{					
					int textLenght = str.length();
					wordNumberView.setText("剩余"+(maxWordCount - textLenght)+"字");
				}
			}
		});
		
		return view;
	}
	/**
	 * Does nothing without arguments; otherwise reads the order and the optional service-start
	 * result, both passed as JSON strings.
	 */
	private void loadArguments(){
		Bundle args = this.getArguments();
		if(args == null)
			return;
		try {
			// "1" is the absent marker; with no order argument orderInfo stays null, and
			// getPay_status throws inside the inner try, which is caught there.
			orderJson = args.getString("OrderBasicInfoWeb", "1");
			if(!orderJson.equals("1")){
				orderInfo = JsonUtils.jsonToBean(orderJson, OrderBasicInfoWeb.class);
			}
			
			// This inner try keeps a bad or missing order from skipping the start-time block
			// below.
			try {
				payStatus = orderInfo.getPay_status();
				if(payStatus == statusDone){
					payLayout.setVisibility(View.GONE);
				} else {
					notesEdit.setText(orderInfo.getOrder_note());
					// A null amount shows an empty field rather than "null".
					accountEdit.setText(orderInfo.getAmount() == null ? "" : "" + amountFormat.format(orderInfo.getAmount()));
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
			String staffUpdateOrderResultString = args.getString("StaffUpdateOrderResult", "1");
			
			if(!staffUpdateOrderResultString.equals("1")){
				startTimeView.setVisibility(View.VISIBLE);
				durationView.setVisibility(View.VISIBLE);
				orderResult = JsonUtils.jsonToBean(staffUpdateOrderResultString, StaffUpdateOrderResult.class);
				startTimeView.setText("开始时间: " + orderResult.getService_start_time());
				// Expects "date time" separated by one space; calculateDuration later appends
				// ":00" seconds to the time part.
				serviceTimeParts = orderResult.getService_start_time().split(" ");
				// The counter starts only when a start time was supplied; without one both time
				// views are hidden.
				startTimer();
			}else{
				startTimeView.setVisibility(View.GONE);
				durationView.setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	Thread timerThread;
	/**
	 * Each tick computes the elapsed text off the UI thread, then posts it to durationView through
	 * runOnUiThread, sleeping one second between ticks.
	 */
	private void startTimer(){
		running = true;
		timerThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						while (running) {
							if (serviceTimeParts[0] != null && serviceTimeParts[1] != null) {
								duration = calculateDuration(serviceTimeParts[0], serviceTimeParts[1]);
								getOwner().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										durationView.setText("执行时间: "+duration);
									}
								});
							} else {
								// Ends the thread when either part of the start time is missing.
								break;
							}
							Thread.sleep(1000);
						}
					} catch (InterruptedException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			});
			if (!timerThread.isAlive()) {
				timerThread.start();
			}	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The thread sees this at its next loop check, so it may run up to one more sleep after
		// the fragment is gone.
		running = false;
	}

	/**
	 * Returns "" if parsing fails. Example: a start one day, one hour, one minute and one second
	 * ago gives l = 90061000 ms, so day=1, hour=1, min=1, s=1, and the result is "  1天1时1分1秒";
	 * with day 0 the day field is omitted.
	 */
	private String calculateDuration(String date, String time) {
		String duration = "";
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date startDate = df.parse(date + " " + time + ":00");
			// Formatting now and parsing it back drops the milliseconds, so the difference is a
			// whole number of seconds.
			String now = df.format(new Date());
			Date endDate = df.parse(now);
			long l = endDate.getTime() - startDate.getTime();
			// Each smaller unit subtracts the larger units already counted, leaving remainders
			// such as hour in 0..23 for non-negative differences.
			long day = l / (24 * 60 * 60 * 1000);
			long hour = (l / (60 * 60 * 1000) - day * 24);
			long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
			long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
			if (day > 0) {
				return "  " + day + "天" + hour + "时" + min + "分" + s + "秒";
			} else {
				return "  " + hour + "时" + min + "分" + s + "秒";
			}
		} catch (Exception e) {
			
		}
		return duration;
	}
	public void refreshPlayButton(){
		// The play button is shown only while a recorded clip path sits in the host's global map.
		if(SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("audioPath") != null){
			playView.setVisibility(View.VISIBLE);
		} else {
			playView.setVisibility(View.GONE);
		}
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// "back" asks the controller to return to the previous page.
		case R.id.iv_back:
			MainFragmentController.getInstance().chgFragment("back");
			break;
		case R.id.btn_pay:
			try {
				// A changed amount requires a note: if the amount text is non-empty, differs from
				// the formatted original and notes are empty, the original is restored, a toast is
				// shown and break skips the confirm dialog. For example, an original of 50.0 shows
				// "50.00", and typing "50" counts as a change because the texts differ.
				if(!accountEdit.getText().toString().equals("") && !accountEdit.getText().toString().equals(amountFormat.format(orderInfo.getAmount())) && notesEdit.getText().toString().equals("")){
					accountEdit.setText(amountFormat.format(orderInfo.getAmount()));
					SdkInterfaceManager.getHostApplicationItf().toast("修改工单金额必须填写备注!");
					break;
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
			final ConfirmDialog confirmDialog = new ConfirmDialog(getOwner());
			
			confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
				
				@Override
				public void onConfirm() {
					// Confirming starts the upload chain; the chain ends in submitOrder.
					uploadImage();
					confirmDialog.dismiss();
				}
				
				@Override
				public void onCancel() {
					confirmDialog.dismiss();
			}
		});
			confirmDialog.show();
			break;
			
		case R.id.tv_voice:
		case R.id.iv_voice:
			Bundle voiceReplyArg = new Bundle();
			// Opens the voice-recording page with replyId "-2".
			voiceReplyArg.putSerializable("replyId", "-2");
			MainFragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName(), voiceReplyArg);
			break;
			
		case R.id.btn_play:
			Object audioUrl = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("audioPath");
			if(audioUrl != null){
				// Plays the clip stored under "audioPath" in the global map, if one exists.
				audioPlayer.play(AudioUtils.load((String)audioUrl));
			}
			break;
			
		case R.id.rl_picture:			
			// Request code 1 here launches the camera; other values only prepare the file path.
			capturePhoto(1);
			break;
		}
	}


	/**
	 * First step of the submit chain. Both the success and error callbacks move on to uploadAudio,
	 * so a failed image upload still submits, just without an image URL. With no photo path it
	 * skips straight to the audio step.
	 */
	public void uploadImage(){
		Log.e("sub", "upload="+imagePath);
		ResultCallback rc = new ResultCallback() {
			@Override
			public void processMessage(String s) {
				Log.e("sub", "upload suc");
				FileURLBean fileURL = JsonUtils.jsonToBean(s, FileURLBean.class);
				// Stores the returned file URL on the order before the next step reads it.
				orderInfo.setOrder_images_file(fileURL.getUrl());
				uploadAudio();
			}

			@Override
			public void onError(final int errorcode) {
				Log.e("sub", "upload fail");
				uploadAudio();
			}
		};
		if(!TextUtils.isEmpty(imagePath)){
			ChatFragmentNavigator.showChatAndToast("");
			SdkInterfaceManager.getHostNetItf().c2s_uploadFile(new File(imagePath), rc);
		}else{
			uploadAudio();
		}
	}
	
	/**
	 * Second step of the chain; either outcome calls submitOrder and then hides the progress view.
	 */
	private void uploadAudio() {
		
		ResultCallback rc = new ResultCallback() {
			@Override
			public void processMessage(String s) {
				Log.e("sub", "uploadAudio suc");
				FileURLBean fileURL = JsonUtils.jsonToBean(s, FileURLBean.class);
				orderInfo.setOrder_audio_file(fileURL.getUrl());
				
				submitOrder();
				ChatFragmentNavigator.hideChat();
				// The clip path is cleared only after a successful upload; on error it stays in
				// the map.
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("audioPath");
			}

			@Override
			public void onError(final int errorcode) {
				Log.e("sub", "uploadAudio fail");
				SdkInterfaceManager.getHostApplicationItf().addlog("send voice fail");
				submitOrder();
				ChatFragmentNavigator.hideChat();
			}
		};
		Object audioUrl = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("audioPath");
		Log.e("sub", "audioPath="+audioUrl);
		if(audioUrl != null){
			ChatFragmentNavigator.showChatAndToast("");
			String audioPath = (String)audioUrl;
			SdkInterfaceManager.getHostNetItf().c2s_uploadFile(new File(audioPath), rc);
		} else {
			// With no clip, the order is submitted directly and no progress view is shown for this
			// step.
			submitOrder();
		}
	
	}
	/**
	 * Copies the typed text, any changed amount and note into orderInfo, then serializes it and
	 * either pays or asks for a payment method.
	 */
	public void submitOrder(){
		orderInfo.setOrder_text(wordEdit.getText().toString());
		try {
			// changed_amount is set only when the field is non-empty, parses as a number and
			// differs from the original amount; text like "abc" throws, is caught and leaves it
			// unset.
			if(!accountEdit.getText().toString().equals(""))
				if(!Double.valueOf(accountEdit.getText().toString()).equals(orderInfo.getAmount()))
					orderInfo.setChanged_amount(Double.valueOf(accountEdit.getText().toString()));
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		if(!notesEdit.getText().toString().equals(""))
			orderInfo.setChange_amount_reason(notesEdit.getText().toString());
		
		// The JSON is captured once here, so every pay page receives the order as it was at this
		// moment under the "OrdertoPay" key.
		final String json = JsonUtils.objectToJson(orderInfo);
		// Already-paid orders and orders with pay_way 1 go straight to payOrder; all others choose
		// NFC, QR scan or service code in the dialog.
		if(payStatus == statusDone || orderInfo.getPay_way() == 1){
			payOrder();
		} else {
			final PayMethodDialog payMethodDialog = new PayMethodDialog(getOwner());
			payMethodDialog.show();
			// The dialog is given the contact phone to decide whether the service-code option is
			// shown.
			payMethodDialog.updateServiceCodeVisibility(orderInfo.getContact_phone());
			payMethodDialog.setNfcPayClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					payMethodDialog.dismiss();
					Bundle args = new Bundle();
					// Only order type 4 passes the start time and elapsed text on to the NFC page.
					if(orderInfo.getOrder_type() == 4){
						if(orderResult != null){
							args.putString("startTime", orderResult.getService_start_time());
						}
						if(duration != null && !duration.equals("")){
							args.putString("durationTime", duration);
						}
					}
					SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("OrdertoPay", json);
					MainFragmentController.getInstance().chgFragment(ReadNfcFragment.class.getName(), args);
						
				}
			});
			payMethodDialog.setScanClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					payMethodDialog.dismiss();
					//扫码支付
					Bundle args = new Bundle();
					args.putString("orderID", orderInfo.getId() + "");
					SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("OrdertoPay", json);
					MainFragmentController.getInstance().chgFragment(QrPayFragment.class.getName(), args);

				}
			});
			payMethodDialog.setServiceCodeClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					payMethodDialog.dismiss();
					Bundle args = new Bundle();
					args.putString("orderID", orderInfo.getId() + "");
					args.putString("userTel", orderInfo.getContact_phone() + "");
					SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("OrdertoPay", json);
					MainFragmentController.getInstance().chgFragment(FuWuMaPayFragment.class.getName(), args);

				}
			});
		}
	}
	/**
	 * Sends a PayOrderInfo built from orderInfo, with isChanged defaulting to 0.
	 */
	private void payOrder(){
		ChatFragmentNavigator.showChatAndToast("");
		PayOrderInfo payInfo = new PayOrderInfo();
		payInfo.setOrderID(orderInfo.getId());
		payInfo.setIsChanged(0);
		payInfo.setOrder_audio_file(orderInfo.getOrder_audio_file());
		payInfo.setOrder_images_file(orderInfo.getOrder_images_file());
		payInfo.setOrder_text(orderInfo.getOrder_text());
		// The changed amount and note are sent, with isChanged 1, only when pay_way is not 3 and a
		// non-empty change reason was recorded.
		if(orderInfo.getPay_way() != 3 && (orderInfo.getChange_amount_reason() != null && !orderInfo.getChange_amount_reason().equals(""))){			
			payInfo.setChangedAmount(orderInfo.getChanged_amount());
			payInfo.setChangedNote(orderInfo.getChange_amount_reason());
			payInfo.setIsChanged(1);
		}
		
		SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/payorder", "payInfo", payInfo, new ResultCallback() {

			@Override
			public void processMessage(String s) {
				// On success the page pops back once, and once more if that lands on the order
				// detail page; whichever list page is then current is refreshed.
				ChatFragmentNavigator.hideChat();
				MainFragmentController.getInstance().chgFragment("back");
				if(MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(WorkOrderInfoFragment.class.getName())){
					MainFragmentController.getInstance().chgFragment("back");
				}
				if(MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(WorkOrderFragment.class.getName())){
					((WorkOrderFragment)MainFragmentController.getInstance().getFragmentByTag(WorkOrderFragment.class.getName())).switchOrderType(3);
				}
				if(MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())){
					((ServiceStaffFragment)MainFragmentController.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName())).selectPaidPage();
				}
				if(MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(ContactMainFragment.class.getName())){
					((ContactMainFragment)MainFragmentController.getInstance().getFragmentByTag(ContactMainFragment.class.getName())).refreshGroupOnShow();;
				}
				
				
				Toast.makeText(getOwner(), StringResolver.getString(R.string.nfc_tip4), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onError(int errorCode) {
				// Each listed error code picks its own toast and any other code shows pay_fail_2;
				// every branch hides the progress view.
				if(errorCode == 0x10){
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.pay_fail_1));
				}else if(errorCode == 0x18){
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.pay_fail_3));
				} else if(errorCode == 141){
					SdkInterfaceManager.getHostApplicationItf().toast("nfc卡密码未设置");
				} else if(errorCode == 0xc){
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.rsp_invalid_pwd));
				}else{
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.pay_fail_2));
				}
				ChatFragmentNavigator.hideChat();
			}
		});
	}

	/**
	 * Chooses external storage when it is mounted, otherwise the app's internal files directory,
	 * creating the temp folder if needed. The photo name comes from the current time in
	 * milliseconds.
	 */
	private void capturePhoto(int fromWhere){
		try {
			File folder;

			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				folder = new File(Environment.getExternalStorageDirectory(), "/"+ CommonUtils.getAppParentFileName() + "/temp");
				if(!folder.exists()){
					folder.mkdirs();
				}
			}else{
				folder = new File(getOwner().getFilesDir().getAbsolutePath(), "/"+ CommonUtils.getAppParentFileName() + "/temp");
				if(!folder.exists()){
					folder.mkdirs();
				}
			}
			// imagePath is set before the camera starts, so onActivityResult and uploadImage both
			// use this same file.
			imagePath = folder.getPath() + "/" + String.valueOf(System.currentTimeMillis()) + ".jpg";
			imageUri = Uri.fromFile(new File(imagePath));
			if(fromWhere == 1){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// Request code 1 is the value onActivityResult checks for.
				getOwner().startActivityForResult(intent, 1);
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

	}
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("sub", "requestCode:"+requestCode);
        if (requestCode == 1) {
        	try{
            	// resultCode is not checked; BitmapFactory.decodeFile returns null when the file
            	// cannot be decoded, which leaves the preview empty.
            	Bitmap bitmap = BitmapFactory.decodeFile(imagePath, createDecodeOptions(2));
            	showPictureView.setImageBitmap(bitmap);
        	}catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}

        }
    }
	/**
	 * Asks for a downsampled decode; with sampleSize 2 a 4000x3000 photo decodes at 2000x1500, a
	 * quarter of the pixels.
	 */
	private BitmapFactory.Options createDecodeOptions(int sampleSize){
		System.gc();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inSampleSize = sampleSize;
		return opts;
	}
	@Override
	public String getRealName() {
		// Fixed name this fragment reports to the framework.
		return "ExecuteOrder";
	}
}
