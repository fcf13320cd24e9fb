/*
 * Shows a full-screen LED display that gives way to a scrolling list of pending messages, each
 * drawn as a card holding text, a voice clip, an order notice, an alert or an embedded web page.
 * initView inflates a portrait or landscape layout chosen by a stored preference, and onShow
 * starts the LED views and calls showMessages. showMessages rebuilds every card from the
 * "new_msg_list" entry in the host's global map. Close buttons and the 1 key remove entries from
 * that same shared list, and once it is empty the LED view returns. Voice clips are downloaded on
 * demand, and some auto-play once per message time string, tracked in a global "msgTimeStrs" list.
 * WebViews made for link cards are kept in webViews so that lifecycle callbacks can pause, resume
 * and destroy them.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.MsgInfo;
import com.obmevo.common.bean.VoiceInfo;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.L;
import com.obmevo.plugin.substitute.common.OrderStatusChangeMessageUtil;
import com.obmevo.plugin.substitute.common.SendSmsUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.OrderInfo;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment2.SendVoiceFragment;
import com.obmevo.plugin.substitute.bluetooth.BluetoothMsgHandler;
import com.obmevo.plugin.substitute.image.AudioPlayer;
import com.obmevo.plugin.substitute.image.AudioUtils;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.remote.FileDownloader;
import com.obmevo.plugin.substitute.store.SharedInfoStore;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.view.LEDView;
import com.obmevo.plugin.substitute.view.LEDViewLand;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.UnitConversionUtil;
import com.obmevo.util.WakeLockMgr;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class SubLedFragment extends BaseFragment implements OnClickListener {
	View rootView;
	LinearLayout bgLayout;
	LEDView ledView;
	LEDViewLand ledViewLand;
	LinearLayout msgContainer;
	ScrollView msgScroll;
	private ImageView sendEcpView;
	private LinearLayout sosLayout;
	private ImageView sendOkView;
	private ImageView obkView;

	/**
	 * Weather and location views exist only in the landscape layout and stay null in portrait, so
	 * every use of them is guarded by the landscape flag.
	 */
	private TextView weatherView;
	private TextView tempView;
	private TextView tempFlagView;
	private TextView locView;
	private ImageView locIcon;
	/**
	 * One player is shared by every card, the background tap and the 2 key, so starting a clip
	 * from one place can cut off another; stopVoice releases it.
	 */
	AudioPlayer voicePlayer = new AudioPlayer();
    /**
     * Time strings of voice messages that have already auto-played. Whenever the global
     * "msgTimeStrs" list exists it replaces this one, so the record outlives this fragment.
     */
    private List<String> msgTimes = new ArrayList<String>();
	/**
	 * Pixel height of the default display, read once in initView; card heights and the LED strip
	 * height are fractions of it.
	 */
	private int screenHeight = 0;
	/**
	 * Set in initView from the stored orientation. It picks the layout and decides which of the
	 * two LED views is shown next to the messages.
	 */
	private boolean landscape = false;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
							Bundle savedInstanceState) {
		{
			// Any stored value other than "landscape", including a missing key that falls back to
			// "portrait", gives the portrait layout.
			if ("landscape".equals(SdkPreferenceUtil.getInstance().getString("screenOrientation","portrait"))) {
				rootView = inflater.inflate(R.layout.fragment_sub_led_land, container,
						false);
				landscape = true;
			}else {
				rootView = inflater.inflate(
						R.layout.fragment_sub_led, container, false);
				landscape = false;
			}
			// getOwner must return a live Activity here, because getScreenHeight reads its window
			// manager.
			screenHeight = getScreenHeight(getOwner());
			// Both LED views are looked up in either layout, and showMessages switches visibility
			// between them.
			ledView = (LEDView)rootView.findViewById(R.id.ledview);
			ledViewLand = (LEDViewLand) rootView.findViewById(R.id.ledview_land);
			bgLayout = (LinearLayout) rootView.findViewById(R.id.rl_subled_bg);
			// The background and the SOS button route to this fragment's onClick. The OK and obk
			// buttons below get their own listeners, so onClick only ever sees these two views.
			bgLayout.setOnClickListener(this);
			msgScroll = (ScrollView)rootView.findViewById(R.id.sl_subled_msg);
			// Stays hidden until showMessages finds at least one pending message.
			msgScroll.setVisibility(View.GONE);
			msgContainer = (LinearLayout)rootView.findViewById(R.id.ll_subled_msgcontainter);
			sendEcpView = (ImageView)rootView.findViewById(R.id.iv_send_sms_to_ecp);
			sendOkView = (ImageView)rootView.findViewById(R.id.iv_send_sms_to_ok);
			obkView = (ImageView) rootView.findViewById(R.id.iv_obk);
			sosLayout = (LinearLayout)rootView.findViewById(R.id.sos_layout);
			// The SOS views are made visible only under the "sosbtn" feature flag, but their
			// listeners are attached either way.
			if (CommonUtils.judgeFunction("sosbtn")) {
				sosLayout.setVisibility(View.VISIBLE);
				sendEcpView.setVisibility(View.VISIBLE);
				sendOkView.setVisibility(View.VISIBLE);
				obkView.setVisibility(View.VISIBLE);
			}
			sendEcpView.setOnClickListener(this);
			sendOkView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The text is two string resources with the current user's name placed between
					// them.
					CommonUtils.sendMsgToAnim(StringResolver.getString(R.string.pre_ok_sms)+ SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name()+StringResolver.getString(R.string.suffix_ok));

				}
			});
			obkView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Posts an empty message with what 5 to the shared Bluetooth handler; no other
					// data goes with it.
					BluetoothMsgHandler.getHandler().sendEmptyMessage(5);
				}
			});

			// These views exist only in the landscape layout. They start hidden, with a
			// placeholder location text, and onShow reveals them once stored weather data is
			// present; taps on the icon or the text go to onLocationTap.
			if (landscape) {
				locView = (TextView) rootView.findViewById(R.id.tv_loc);
				tempView = (TextView) rootView.findViewById(R.id.tv_temp);
				weatherView = (TextView) rootView.findViewById(R.id.tv_weather);
				locIcon = (ImageView) rootView.findViewById(R.id.iv_loc);
				tempFlagView = (TextView) rootView.findViewById(R.id.tv_tempflag);
				locView.setText("定位中");
				weatherView.setVisibility(View.GONE);
				tempView.setVisibility(View.GONE);
				tempFlagView.setVisibility(View.GONE);
				locView.setVisibility(View.GONE);
				locIcon.setVisibility(View.GONE);
				locIcon.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onLocationTap();
					}
				});
				locView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onLocationTap();
					}
				});
			}
			return rootView;
		}
	}


	@Override
	public void onShow() {
		super.onShow();
		// ledView always starts, but ledViewLand starts only in portrait, the only orientation in
		// which showMessages makes it visible.
		ledView.start();
		// The argument works out to 5 × 60 × 1000 = 300000.
		WakeLockMgr.getInst(getOwner()).showScreen(5 * 60 * 1000);
		if (!landscape) {
			ledViewLand.start();
		}
		// The cards are rebuilt each time the fragment is shown, so messages added to the shared
		// list while it was hidden appear here.
		showMessages();
		if (!CommonUtils.xjbIsBg()) {
			// Skipped when CommonUtils.xjbIsBg reports true.
			CommonUtils.sendBdcastToDesk(6, "com.jalnevo.home.receive.msg", "msgType");
		}

		// The landscape check must come first because weatherView and its siblings are null in
		// portrait. Only the "weather" key decides; temperature and location are written even if
		// their stored values are null.
		if (landscape && SharedInfoStore.getInstance(getOwner()).getValue("weather")!=null) {
			weatherView.setText(SharedInfoStore.getInstance(getOwner()).getValue("weather"));
			tempView.setText(SharedInfoStore.getInstance(getOwner()).getValue("temperature"));
			locView.setText(SharedInfoStore.getInstance(getOwner()).getValue("loc"));
			weatherView.setVisibility(View.VISIBLE);
			tempView.setVisibility(View.VISIBLE);
			tempFlagView.setVisibility(View.VISIBLE);
			locView.setVisibility(View.VISIBLE);
			locIcon.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Every WebView created for a link card, in creation order. Entries are destroyed when the
	 * list is rebuilt or a card is closed, and destroyed again in onDestroyView.
	 */
	private List<WebView> webViews = new ArrayList<WebView>();
	/**
	 * Reads the pending list fresh from the global map on each call. A null list leaves the screen
	 * as it is, while an empty one restores the LED view. All view work is posted to the UI
	 * thread, so callers on other threads are covered. The list object is shared, and close
	 * handlers remove from it directly, so other readers of "new_msg_list" see the removal without
	 * the list being stored back.
	 */
	@SuppressWarnings("unchecked")
	public void showMessages(){
		final List<MsgInfo> msgs = (List<MsgInfo>)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("new_msg_list");
		if(msgs != null){
			getOwner().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(msgs.size()>0){
						msgScroll.setVisibility(View.VISIBLE);
						if (!landscape) {
							// Example: on a 1920-pixel screen the portrait LED strip is held to at
							// least 1920 / 6 = 320 pixels above the cards.
							final float itemHeight = ((float)screenHeight) / 6;
							ledViewLand.setMinimumHeight((int)itemHeight);
							ledView.setVisibility(View.GONE);
							ledViewLand.setVisibility(View.VISIBLE);
						}else {
							ledView.setVisibility(View.VISIBLE);
							ledViewLand.setVisibility(View.GONE);
						}
						// Old cards and their WebViews are torn down before rebuilding, so
						// repeated calls never leave duplicate cards or hidden WebViews still
						// alive.
						msgContainer.removeAllViews();
						for (WebView w : webViews) {
							w.getSettings().setBuiltInZoomControls(true);
							w.removeAllViews();
							w.destroy();
						}
						webViews.clear();
						for (Iterator<MsgInfo> iterator = msgs.iterator(); iterator
								.hasNext();) {
							final MsgInfo msg = iterator.next();
							// Times arrive as "yyyy-MM-dd HH:mm:ss" and are shown as month, day,
							// hour and minute. The "face2face" feature switches to a
							// dash-separated pattern. New formatters are built for each message.
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							String sformat = "MM月dd日 HH:mm";
							if (QMCoreApi.judgeFunction("face2face")) {
								sformat = "MM-dd HH:mm";
							}
							SimpleDateFormat sdf2 = new SimpleDateFormat(sformat);
							// Type 9 uses its own card layout with only a text, a title, a time
							// and one close button, and this branch handles it entirely.
							if(msg.getMsg_type() == 9){
								LayoutInflater inflater = (LayoutInflater) rootView.getContext()
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View itemView = inflater.inflate(R.layout.msg_medication_item, null);
								final TextView contentTv = (TextView) itemView.findViewById(R.id.tv_msgitem_txt);
								final CircleImageView headIv = (CircleImageView) itemView.findViewById(R.id.civ_msgitem_headphoto);
								final TextView titleTv = (TextView) itemView.findViewById(R.id.tv_msgitem_title);
								final TextView timeTv = (TextView) itemView.findViewById(R.id.tv_msgitem_time);
								final TextView closeTextView = (TextView) itemView.findViewById(R.id.tv_close);// 关闭“我知道了”等文字悬浮按钮
								closeTextView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Removing the message from the shared list is what stops
										// it from coming back on the next showMessages call. The
										// scroll area hides and the LED view returns only when the
										// list becomes empty.
										msgContainer.removeView(itemView);
										msgs.remove(msg);
										if(msgs.size()>0){
										}else{
											msgScroll.setVisibility(View.GONE);
											itemView.setMinimumHeight((int) getItemHeight(msgs.size()));
											ledView.setVisibility(View.VISIBLE);
											ledViewLand.setVisibility(View.GONE);
										}
									}
								});
								if (CommonUtils.judgeFunction("tvdev") && msg.getMsg_type() == 2) {
									closeTextView.setText("1--->我知道了");
								}
								contentTv.setText(msg.getMsg_content());
								// Type 9 senders are looked up only among agency services, not
								// among friends. The avatar is loaded directly with Picasso
								// through CircleTransform instead of AvatarLoader.
								FriendInfo fi = CommonUtils.getAgencyService(msg.getSender_uid());
								if(fi!=null){
									if(fi.getUser_photo() != null && !fi.getUser_photo().equals("")){
										String headUrl = "http://"+SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip()+fi.getUser_photo();
										Picasso.with(getOwner())
												.load(headUrl)
												.transform(new CircleTransform())
												.error(R.drawable.pic_default_photo)
												.into(headIv);
									}
									// The title prefers the alias, then the user name, then the
									// phone number. A null FriendInfo leaves the title as laid
									// out.
									if(fi.getFriend_alias_name() != null){
										titleTv.setText(fi.getFriend_alias_name());
									}else if(fi.getUser_name() != null){
										titleTv.setText(fi.getUser_name());
									}else{
										titleTv.setText(fi.getUser_tel());
									}
								}
								Date msgDate;
								try {
									msgDate = sdf1.parse(msg.getTime());
									timeTv.setText(sdf2.format(msgDate));
								} catch (ParseException e1) {
									e1.printStackTrace();
									// If the time cannot be parsed, the raw string is shown
									// instead.
									timeTv.setText(msg.getTime());
								}
								LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
								params.setMargins(0, 0, 0, UnitConversionUtil.Dp2Px(getOwner(),10));// 每条新消息的item间隔空开一些
								// Card height depends on how many messages exist at build time;
								// see getItemHeight.
								itemView.setMinimumHeight((int) getItemHeight(msgs.size()));
								msgContainer.addView(itemView,params);
							}else{
								// Every other type shares the generic card layout, and each case
								// below hides the parts it does not use.
								LayoutInflater inflater = (LayoutInflater) rootView.getContext()
										.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								final View itemView = inflater.inflate(R.layout.msg_viewpager_item, null);
								(itemView.findViewById(R.id.ll_tv_yuyin_tip)).setVisibility(View.GONE);// 弹屏里不需要“语音”标志
								final TextView contentTv = (TextView) itemView.findViewById(R.id.tv_msgitem_txt);
								final CircleImageView headIv = (CircleImageView) itemView.findViewById(R.id.civ_msgitem_headphoto);
								final TextView titleTv = (TextView) itemView.findViewById(R.id.tv_msgitem_title);
								final TextView durationTv = (TextView) itemView.findViewById(R.id.tv_msgitem_duration);// 语音时长
								final ImageView voiceImg = (ImageView) itemView.findViewById(R.id.iv_msgitem_voice);// 播放语音按钮
								final TextView timeTv = (TextView) itemView.findViewById(R.id.tv_msgitem_time);
								final WebView webView = (WebView) itemView.findViewById(R.id.webview_msg);
								final TextView chakanTv = (TextView) itemView.findViewById(R.id.tv_chakan);
								chakanTv.setVisibility(View.GONE);
								final TextView closeTextView3 = (TextView) itemView.findViewById(R.id.tv_close_3);//关闭悬浮按钮
								closeTextView3.setVisibility(View.GONE);//弹屏都加个关闭按钮，默认不显示
								final TextView closeTextView = (TextView) V.f(itemView, R.id.tv_close);//关闭“我知道了”等文字悬浮按钮
								final LinearLayout bottomBtn = (LinearLayout) V.f(itemView, R.id.btm_btn);
								// Unlike the type 9 branch, a null time is skipped, and any
								// exception during parsing falls back to the raw string.
								if(msg.getTime() != null){
									Date msgDate;
									try {
										msgDate = sdf1.parse(msg.getTime());
										timeTv.setText(sdf2.format(msgDate));
									} catch (Exception e1) {
										e1.printStackTrace();
										timeTv.setText(msg.getTime());
									}
								}
								if(msg != null){
									// Cases: 1 and 10 are text, 2 is a friend's voice clip, 6 a
									// voice alert, 7 a text alert and 8 a link. Any other type
									// reaches default and continue, so no card is added, although
									// the message stays in the list.
									switch (msg.getMsg_type()) {
										case 1:
										case 10: {
											durationTv.setVisibility(View.GONE);
											voiceImg.setVisibility(View.GONE);
											if (msg.getMsg_type() == 10) {
												try {
													OrderInfo orderInfo = JsonUtils.jsonToBean(msg.getMsg_content(), OrderInfo.class);
													int receiverType = orderInfo.getOrder_noti_receiver_type() != 0 ? orderInfo.getOrder_noti_receiver_type():0;
													contentTv.setText(OrderStatusChangeMessageUtil.getNotificationMesage(1,orderInfo.getOrder_status(),orderInfo.getProduct_name(),receiverType));
												} catch (Exception e) {
													// an unparsable order notification keeps an empty text
												}
											} else {
												contentTv.setText(msg.getMsg_content());
											}
											// The sender is looked up among friends first and then
											// among agency services.
											FriendInfo fi = SdkInterfaceManager.getHostApplicationItf().get_friendById(msg.getSender_uid());
											if (fi == null) {
												fi = CommonUtils.getAgencyService(msg.getSender_uid());
											}
											if (fi != null) {
												AvatarLoader.loadAvatar(headIv, fi);
												if (fi.getFriend_alias_name() != null) {
													titleTv.setText(fi.getFriend_alias_name());
												} else if (fi.getUser_name() != null) {
													titleTv.setText(fi.getUser_name());
												} else {
													titleTv.setText(fi.getUser_tel());
												}
											}
											// Cards from an unknown sender, an agency service or
											// sender id 0 lose the bottom buttons and show the
											// single close text instead.
											if (fi == null || CommonUtils.isAgencyService(fi) || msg.getSender_uid() == 0) {
												bottomBtn.setVisibility(View.GONE);
												closeTextView.setVisibility(View.VISIBLE);
											}
											break;
										}
										case 2: {
											contentTv.setVisibility(View.GONE);
											FriendInfo fi = SdkInterfaceManager.getHostApplicationItf().get_friendById(msg.getSender_uid());
											if (fi == null) {
												fi = CommonUtils.getAgencyService(msg.getSender_uid());
											}
											if (fi != null) {
												AvatarLoader.loadAvatar(headIv, fi);
												if (fi.getFriend_alias_name() != null) {
													titleTv.setText(fi.getFriend_alias_name());
												} else if (fi.getUser_name() != null) {
													titleTv.setText(fi.getUser_name());
												} else {
													titleTv.setText(fi.getUser_tel());
												}
											}
											// The id 2 given to this downloader is also the what
											// value that msgHandler handles for friend voice
											// clips.
											final FileDownloader ftvoice = new FileDownloader(msgHandler, 2);
											// A voice message without content is skipped before
											// its card is added, so it never shows, yet it stays
											// in the shared list.
											if (msg.getMsg_content() == null) {
												continue;
											}
											// The content is JSON decoded into VoiceInfo, and its
											// time is shown with a trailing double quote; for
											// example, a time of 8 shows as 8".
											final VoiceInfo voice = JsonUtils.jsonToBean(msg.getMsg_content(), VoiceInfo.class);
											try {
												durationTv.setText(voice.getTime()+"\"");
												// A tap stops any current clip and plays the local
												// copy right away. If the file is missing, it
												// downloads first and plays when the download
												// handler receives what 11011.
												voiceImg.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick( View v) {
														if(voice.getPath() != null){
															if(ftvoice.isDownloaded(voice.getPath())){
																voicePlayer.stopPlaying();
																voicePlayer.play(AudioUtils.toLocalPath(voice.getPath()));
															}else{
																ftvoice.download(voice.getPath(),new Handler(new Handler.Callback() {
																	@Override
																	public boolean handleMessage(Message message) {
																		if (message.what == 11011) {
																			voicePlayer.play(AudioUtils.toLocalPath(voice.getPath()));
																		}
																		return false;
																	}
																}));
															}
														}
													}
												});
												if(voice.getPath() != null){
													// Records the path for the 2 key, so after a rebuild
													// it holds the path of the last voice message, in
													// list order, that had one.
													voicePath = voice.getPath();
													if(ftvoice.isDownloaded(voice.getPath())){
														@SuppressWarnings("unchecked")
														ArrayList<String> msgTimeStrs = (ArrayList<String>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("msgTimeStrs");
														if(msgTimeStrs != null)msgTimes = msgTimeStrs;
														if(msgTimes.size() == 0
																||(msgTimes.size() > 0
																&& !msgTimes.contains(msg.getTime()))){
															if(msg == null){
																return;
															}
															if(msg.getTime() != null){
																msgTimes.add(msg.getTime());
																SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("msgTimeStrs", msgTimes);
															}
															// Auto-play needs the ring preference switched on.
															// When the desktop app is installed it also needs
															// CommonUtils.xjbIsBg to be false; otherwise it
															// plays straight away.
															if (SdkPreferenceUtil.getInstance().getCallringring()) {
																if(CommonUtils.deskIsInstalled(getOwner())){
																	if(!CommonUtils.xjbIsBg()){
																		voicePlayer.play(AudioUtils.toLocalPath(voice.getPath()));
																	}
																}else{
																	voicePlayer.play(AudioUtils.toLocalPath(voice.getPath()));
																}
															}
														}
													}else{
														// When the file is not local yet, the same
														// once-per-time check and playback run from the
														// download callback, and only for what 11011.
														ftvoice.download(voice.getPath(),new Handler(new Handler.Callback() {
															@Override
															public boolean handleMessage(Message message) {
																if (message.what == 11011) {
																	@SuppressWarnings("unchecked")
																	ArrayList<String> msgTimeStrs = (ArrayList<String>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("msgTimeStrs");
																	if(msgTimeStrs != null)msgTimes = msgTimeStrs;
																	if((msgTimes.size() == 0
																			||(msgTimes.size() > 0
																			&& !msgTimes.contains(msg.getTime())))
																			&& msg != null){
																		if(msg.getTime() != null){
																			msgTimes.add(msg.getTime());
																			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("msgTimeStrs", msgTimes);
																		}
																		if (SdkPreferenceUtil.getInstance().getCallringring()) {
																			if(CommonUtils.deskIsInstalled(getOwner())){
																				if(!CommonUtils.xjbIsBg()){
																					voicePlayer.play(AudioUtils.toLocalPath(voice.getPath()));
																				}
																			}else{
																				voicePlayer.play(AudioUtils.toLocalPath(voice.getPath()));
																			}
																		}
																	}
																}
																return false;
															}
														}));
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
												Log.e("sub", "e=" + e.toString());
											}
											// Unlike text cards, a sender id of 0 alone does not
											// hide the bottom buttons here.
											if (fi == null || CommonUtils.isAgencyService(fi)) {
												bottomBtn.setVisibility(View.GONE);
												closeTextView.setVisibility(View.VISIBLE);
											}
											break;
										}
										case 6: {
											// Alert cards hide the avatar and put the message tag
											// above a fixed label string in the title.
											headIv.setVisibility(View.GONE);
											contentTv.setVisibility(View.GONE);
											titleTv.setText(msg.getMsg_tag()+"\n"+StringResolver.getString(R.string.voice_alerts));
											// Id 6 matches the alert case in msgHandler. Unlike
											// type 2, a tap plays only when the file is already
											// downloaded and starts no download.
											final FileDownloader ftvoice = new FileDownloader(msgHandler, 6);
											final VoiceInfo voice = JsonUtils.jsonToBean(msg.getMsg_content(), VoiceInfo.class);
											durationTv.setText(voice.getTime()+"\"");
											voiceImg.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick( View v) {
													if(ftvoice.isDownloaded(voice.getPath())){
														voicePlayer.play(AudioUtils.toLocalPath(voice.getPath()));
													}
												}
											});
											if(ftvoice.isDownloaded(voice.getPath())){
												// Alert voices auto-play only when this is the only
												// pending message; with two or more messages nothing
												// starts by itself.
												if(msgs.size()==1){
													@SuppressWarnings("unchecked")
													ArrayList<String> msgTimeStrs = (ArrayList<String>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("msgTimeStrs");
													if(msgTimeStrs != null)msgTimes = msgTimeStrs;
													if(msgTimes.size() == 0
															||(msgTimes.size() > 0
															&& !msgTimes.contains(msg.getTime()))){
														if(msg.getTime() != null){
															msgTimes.add(msg.getTime());
															SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("msgTimeStrs", msgTimes);
														}
														if (SdkPreferenceUtil.getInstance().getCallringring()) {
															if(CommonUtils.deskIsInstalled(getOwner())){
																if(!CommonUtils.xjbIsBg()){
																	voicePlayer.play(AudioUtils.toLocalPath(voice.getPath()));
																}
															}else{
																voicePlayer.play(AudioUtils.toLocalPath(voice.getPath()));
															}
														}
													}
												}
											}else{
												ftvoice.download(voice.getPath(),new Handler(new Handler.Callback() {
													@Override
													public boolean handleMessage(Message message) {
														// The single-message test is repeated at callback
														// time against the shared list, so a card closed in
														// the meantime can change the outcome.
														if (message.what == 11011 && msgs.size()==1) {
															@SuppressWarnings("unchecked")
															ArrayList<String> msgTimeStrs = (ArrayList<String>) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("msgTimeStrs");
															if(msgTimeStrs != null)msgTimes = msgTimeStrs;
															if(msgTimes.size() == 0
																	||(msgTimes.size() > 0
																	&& !msgTimes.contains(msg.getTime()))){
																if(msg.getTime() != null){
																	msgTimes.add(msg.getTime());
																	SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("msgTimeStrs", msgTimes);
																}
																if (SdkPreferenceUtil.getInstance().getCallringring()) {
																	if(CommonUtils.deskIsInstalled(getOwner())){
																		if(!CommonUtils.xjbIsBg()){
																			voicePlayer.play(AudioUtils.toLocalPath(voice.getPath()));
																		}
																	}else{
																		voicePlayer.play(AudioUtils.toLocalPath(voice.getPath()));
																	}
																}
															}
														}
														return false;
													}
												}));
											}
											bottomBtn.setVisibility(View.GONE);
											closeTextView.setVisibility(View.VISIBLE);
											break;
										}
										case 7:
											headIv.setVisibility(View.GONE);
											durationTv.setVisibility(View.GONE);
											voiceImg.setVisibility(View.GONE);
											contentTv.setText(msg.getMsg_content());
											titleTv.setText(msg.getMsg_tag()+"\n"+StringResolver.getString(R.string.word_alerts));
											bottomBtn.setVisibility(View.GONE);
											closeTextView.setVisibility(View.VISIBLE);
											break;
										case 8://网址
											if(msg.getMsg_content() != null && (msg.getMsg_content().contains("http://")
													|| msg.getMsg_content().contains("https://"))){
												webView.setVisibility(View.VISIBLE);
												durationTv.setVisibility(View.GONE);
												voiceImg.setVisibility(View.GONE);
												contentTv.setVisibility(View.GONE);
												chakanTv.setVisibility(View.VISIBLE);
												closeTextView3.setVisibility(View.VISIBLE);
												// setupWebView registers this WebView in webViews
												// before the page starts loading, so later teardown
												// reaches it.
												setupWebView(webView);
												webView.loadUrl(msg.getMsg_content());
												bindSender(titleTv, headIv, msg);
												FriendInfo fi = SdkInterfaceManager.getHostApplicationItf().get_friendById(msg.getSender_uid());
												if (fi == null) {
													fi = CommonUtils.getAgencyService(msg.getSender_uid());
												}
												if (fi == null || CommonUtils.isAgencyService(fi) || msg.getSender_uid() == 0) {
													bottomBtn.setVisibility(View.GONE);
												}
												// The view button puts the title and the URL into
												// the global map under "h5urltitle" and "h5url",
												// then switches to ShopFragment4.
												chakanTv.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("h5urltitle", msg.getMsg_title());
														SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("h5url", msg.getMsg_content());
														MainFragmentController.getInstance().chgFragment(ShopFragment4.class.getName());
													}
												});
											}
											break;
										default:
											continue;
									}
									// The three close controls below run the same steps: for voice
									// types, stop the clip if it is the one playing; remove the
									// card; destroy and unregister its WebView; drop the message
									// from the shared list; and bring the LED view back once the
									// list is empty.
									TextView msgCloseTv = (TextView) itemView
											.findViewById(R.id.tv_msgitem_close);
									msgCloseTv .setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if(msg != null && (msg.getMsg_type() == 2
													|| msg.getMsg_type() == 6)){
												// The content is decoded again here to get the path,
												// and stopIfSameUrl leaves a clip from another
												// message playing.
												VoiceInfo voice = JsonUtils.jsonToBean(msg.getMsg_content(), VoiceInfo.class);
												voicePlayer.stopIfSameUrl(voice.getPath());
											}
										msgContainer.removeView(itemView);
										if(webView != null){
											webView.getSettings().setBuiltInZoomControls(true);
											webView.removeAllViews();
											webView.destroy();
											webViews.remove(webView);
										}
										msgs.remove(msg);
										if(msgs.size()>0){
										}else{
											msgScroll.setVisibility(View.GONE);
											itemView.setMinimumHeight((int) getItemHeight(msgs.size()));
											ledView.setVisibility(View.VISIBLE);
											ledViewLand.setVisibility(View.GONE);
										}
										}
									});
									closeTextView.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if(msg != null && (msg.getMsg_type() == 2
													|| msg.getMsg_type() == 6)){
												VoiceInfo voice = JsonUtils.jsonToBean(msg.getMsg_content(), VoiceInfo.class);
												voicePlayer.stopIfSameUrl(voice.getPath());
											}
											msgContainer.removeView(itemView);
											if(webView != null){
												webView.getSettings().setBuiltInZoomControls(true);
												webView.removeAllViews();
												webView.destroy();
												webViews.remove(webView);
											}
											msgs.remove(msg);
											if(msgs.size()>0){
											}else{
												msgScroll.setVisibility(View.GONE);
												itemView.setMinimumHeight((int) getItemHeight(msgs.size()));
												ledView.setVisibility(View.VISIBLE);
												ledViewLand.setVisibility(View.GONE);
											}
										}
									});
									closeTextView3.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if(msg != null && (msg.getMsg_type() == 2
													|| msg.getMsg_type() == 6)){
												VoiceInfo voice = JsonUtils.jsonToBean(msg.getMsg_content(), VoiceInfo.class);
												voicePlayer.stopIfSameUrl(voice.getPath());
											}
											msgContainer.removeView(itemView);
											if(webView != null){
												webView.getSettings().setBuiltInZoomControls(true);
												webView.removeAllViews();
												webView.destroy();
												webViews.remove(webView);
											}
											msgs.remove(msg);
											if(msgs.size()>0){
											}else{
												msgScroll.setVisibility(View.GONE);
												itemView.setMinimumHeight((int) getItemHeight(msgs.size()));
												ledView.setVisibility(View.VISIBLE);
												ledViewLand.setVisibility(View.GONE);
											}
										}
									});
									final TextView replyTextView = (TextView) itemView.findViewById(R.id.tv_reply);// 回复按钮
									// On "tvdev" devices the labels name the remote keys that
									// onKeyDown handles. Key 1 closes, and for friend voices the
									// reply button is labelled for key 2, which replays the clip.
									if (CommonUtils.judgeFunction("tvdev")) {
										msgCloseTv.setText("1--->我知道了");
										closeTextView.setText("1--->我知道了");
										closeTextView3.setText("1--->我知道了");
										if (msg.getMsg_type() == 2) {
											closeTextView.setVisibility(View.GONE);
											closeTextView3.setVisibility(View.GONE);
											bottomBtn.setVisibility(View.VISIBLE);
											replyTextView.setVisibility(View.VISIBLE);
											replyTextView.setText("2--->重复收听");
										} else {
											replyTextView.setVisibility(View.GONE);
										}
									}
									replyTextView.setOnClickListener(new OnClickListener() {// 回复按钮监听事件
										@Override
										public void onClick(View arg0) {
											Bundle args = new Bundle();
											// Reply opens SendVoiceFragment with the sender id, as
											// a string, under "replyId".
											args.putSerializable("replyId", ""+msg.getSender_uid());// 回复消息的时候，绑定对方的id
											MainFragmentController.getInstance().chgFragment(SendVoiceFragment.class.getName(), args);
										}
									});
									LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									params.setMargins(0, 0, 0, UnitConversionUtil.Dp2Px(getOwner(), 10));// 每条新消息的item间隔空开一些
									itemView.setMinimumHeight((int) getItemHeight(msgs.size()));
									msgContainer.addView(itemView,params);
								}
							}
						}
					}else{
						// An empty list shows only ledView, in either orientation.
						msgScroll.setVisibility(View.GONE);
						ledView.setVisibility(View.VISIBLE);
						ledViewLand.setVisibility(View.GONE);
					}
				}
			});
		}
	}
	/**
	 * Releases the shared player rather than only stopping it.
	 */
	public void stopVoice(){
		if(voicePlayer != null){
			L.e("stop play voice");
			voicePlayer.release();
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled") 
	private void setupWebView(WebView webView){
		webViews.add(webView);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(getScreenHeight(getOwner())*0.6)));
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
			
			// Every navigation is handled here and returns true. http and https links load in the
			// same view, and anything else, such as other schemes or a null URL, is dropped.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				if (isWebUrl(url)) {
					view.loadUrl(url);
				}
				return true;
			}
		});
		webView.setOnTouchListener(new OnTouchListener() {
			
			// Asks the parent ScrollView not to intercept the gesture so the page can scroll by
			// itself. Returning false lets the WebView still handle the touch.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				((WebView) v).requestDisallowInterceptTouchEvent(true);
				return false;   
			}
		});
	}

	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * Example with a 1920-pixel portrait screen: one message gives 1920 × 4.8 / 6 = 1536 and more
	 * messages give 1120. With a 1080-pixel landscape height the results are 1044 and 810. A size
	 * of 0 takes the several-messages branch.
	 */
	private float getItemHeight(int size){
		if (!landscape) {
			if (size==1) {
				return screenHeight * 4.8F / 6.0F;
			}else {
				return screenHeight * 3.5F / 6.0F;
			}
		}else {
			if (size==1) {
				return screenHeight * 5.8F / 6.0F;
			}else {
				return screenHeight * 4.5F / 6.0F;
			}
		}
	}


	@Override
	public void onClick(View v) {
		if (v==sendEcpView) {//发sos短信
			SendSmsUtils.sendSmsToECP();
			CommonUtils.sendSmsAndMsgToAnim(StringResolver.getString(R.string.pre_sos_sms)+SdkInterfaceManager.getHostApplicationItf().get_me().getUser_name()+ StringResolver.getString(R.string.suffix_sos_sms));
		}else{
			voicePlayer.stopIfSameUrl("");
			if(CommonUtils.deskIsInstalled(getOwner())){
				CommonUtils.xjbBackToHome();
			}else{
				MainFragmentController.getInstance().chgFragment("back");
			}
		}
	}
	/**
	 * Returns the heightPixels value reported by the activity's default display.
	 */
	public final static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
	/**
	 * Crops the centre square and draws it as a circle. For example, a 200×100 source gives size
	 * 100, x = 50 and y = 0, then a circle of radius 50.
	 */
	public class CircleTransform implements Transformation {
		@Override
		public Bitmap transform(Bitmap source) {
			int size = Math.min(source.getWidth(), source.getHeight());
			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;
			Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
			// Bitmap.createBitmap can return the source itself when the crop covers the whole
			// image, so the source is recycled only when a new bitmap was made.
			if (squaredBitmap != source) {
				source.recycle();
			}
			Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());
			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			BitmapShader shader = new BitmapShader(squaredBitmap,Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			paint.setAntiAlias(true);
			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);
			squaredBitmap.recycle();
			return bitmap;
		}
		@Override
		public String key() {
			// Picasso uses this key to cache the transformed image.
			return "circle";
		}
	}

	@Override
	public void onResume() {
		// WebViews are resumed before the base class resumes.
		if (webViews != null && webViews.size() > 0) {
			Iterator<WebView> it = webViews.iterator();
			while (it.hasNext()) {
				it.next().onResume();
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// WebView.onPause is public API from Honeycomb on, hence the version check.
		if (webViews != null && webViews.size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Iterator<WebView> it = webViews.iterator();
			while (it.hasNext()) {
				WebView w = it.next();
				if (w != null) {
					w.onPause();
				}
			}
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// Destroys every registered WebView before the view hierarchy goes away.
		if (webViews != null && webViews.size() > 0) {
			Iterator<WebView> it = webViews.iterator();
			while (it.hasNext()) {
				WebView w = it.next();
				if (w != null && w.getSettings() != null) {
					w.getSettings().setBuiltInZoomControls(true);
					w.removeAllViews();
					w.destroy();
				}
			}
		}
		super.onDestroyView();
	}

	/**
	 * Uses the same lookup order as the text and voice cases: friend first, then agency service;
	 * alias, then user name, then phone. A null FriendInfo changes nothing.
	 */
	private void bindSender(final TextView nameTextView, final CircleImageView photoImg, final MsgInfo msg) {
		FriendInfo fi = SdkInterfaceManager.getHostApplicationItf().get_friendById(msg.getSender_uid());
		if (fi == null) {
			fi = CommonUtils.getAgencyService(msg.getSender_uid());
		}
		if (fi != null) {
			AvatarLoader.loadAvatar(photoImg, fi);
			if (fi.getFriend_alias_name() != null) {
                nameTextView.setText(fi.getFriend_alias_name());
			} else if (fi.getUser_name() != null) {
				nameTextView.setText(fi.getUser_name());
			} else {
                nameTextView.setText(fi.getUser_tel());
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				logEvent("back--->");
				return true;
			case KeyEvent.KEYCODE_ENTER:
				logEvent("enter--->");
				return true;
			case KeyEvent.KEYCODE_SETTINGS:
				logEvent("setting--->");
				break;
			case KeyEvent.KEYCODE_INFO:
				logEvent("info--->");
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				logEvent("up--->");
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					logEvent("down--->");
				}
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				logEvent("left--->");
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				logEvent("right--->");
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
				logEvent("enter--->");
				return true;
			case KeyEvent.KEYCODE_0:
				logEvent("0--->");
				// Key 0 navigates back with the same "back" command used by the background tap.
				MainFragmentController.getInstance().chgFragment("back");
				break;
			case KeyEvent.KEYCODE_1:
				logEvent("1--->");
				@SuppressWarnings("unchecked")
				List<MsgInfo> msgList = (List<MsgInfo>)SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("new_msg_list");
				if (msgList != null && msgList.size() > 0) {
					msgList.remove(msgList.size()-1);
				}
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("new_msg_list", msgList);
				showMessages();
				break;
			case KeyEvent.KEYCODE_2:
				logEvent("2--->");
				// Key 2 replays voicePath, stopping any current clip first, and downloads the file
				// if needed; an empty path does nothing.
				SdkInterfaceManager.getHostApplicationItf().addlog("tvplaypath="+voicePath);
				final FileDownloader ftvoice2 = new FileDownloader(msgHandler, 2);
				if (!voicePath.equals("")) {
					if(ftvoice2.isDownloaded(voicePath)){
						voicePlayer.stopPlaying();
						voicePlayer.play(AudioUtils.toLocalPath(voicePath));
					}else{
						ftvoice2.download(voicePath,new Handler(new Handler.Callback() {
							@Override
							public boolean handleMessage(Message message) {
								if (message.what == 11011) {
									voicePlayer.stopPlaying();
									voicePlayer.play(AudioUtils.toLocalPath(voicePath));
								}
								return false;
							}
						}));
					}
				}
				break;
			case KeyEvent.KEYCODE_3:
				logEvent("3--->");
				break;
			case KeyEvent.KEYCODE_4:
				logEvent("4--->");
				break;
			case KeyEvent.KEYCODE_5:
				logEvent("5--->");
				break;
			case KeyEvent.KEYCODE_6:
				logEvent("6--->");
				break;
			case KeyEvent.KEYCODE_7:
				logEvent("7--->");
				break;
			case KeyEvent.KEYCODE_8:
				logEvent("8--->");
				break;
			case KeyEvent.KEYCODE_9:
				logEvent("9--->");
				break;
			case KeyEvent.KEYCODE_PAGE_UP:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				logEvent("page up--->");
				break;
			case KeyEvent.KEYCODE_PAGE_DOWN:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				logEvent("page down--->");
				break;
			case KeyEvent.KEYCODE_VOLUME_UP:
				logEvent("voice up--->");
				break;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				logEvent("voice down--->");
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void logEvent(String content) {
	}
	//当前播放的播放路径
	String voicePath = "";
	/**
	 * Runs on the host application's main looper. The what values 6 and 2 match the ids given to
	 * the FileDownloader instances for alert and friend voice clips. Both play the path held in
	 * msg.obj, subject to the ring preference and the desktop-app check, and any other what is
	 * logged as a download error.
	 */
	Handler msgHandler = new Handler(SdkInterfaceManager.getHostApplicationItf().getApplication().getMainLooper(),new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case 6:
				// 呼叫铃声
				if(SdkPreferenceUtil.getInstance().getCallringring())
					if(CommonUtils.deskIsInstalled(getOwner())){
						if(!CommonUtils.xjbIsBg()){
							voicePlayer.play(AudioUtils.toLocalPath(msg.obj.toString()));
						}
					}else{
						voicePlayer.play(AudioUtils.toLocalPath(msg.obj.toString()));
					}
				break;
			case 2:
				// 呼叫铃声
				if(SdkPreferenceUtil.getInstance().getCallringring())
					if(CommonUtils.deskIsInstalled(getOwner())){
						if(!CommonUtils.xjbIsBg()){
							voicePlayer.play(AudioUtils.toLocalPath(msg.obj.toString()));
						}
					}else{
						voicePlayer.play(AudioUtils.toLocalPath(msg.obj.toString()));
					}
					break;
			default:
				SdkInterfaceManager.getHostApplicationItf().addlog("download voice file error！");
			}
			return false;
		}
	});

	private void onLocationTap() {
	}

	@Override
	public String getRealName() {
		return "SubLed";
	}
}
