/*
 * Collects payment for an order by service card. initView reads the order JSON stored in the host
 * global map under "OrdertoPay" and shows the amount, plus any changed amount with its reason. It
 * can also show start and duration times from the arguments, and it registers a Handler under
 * "NFCHandler". A card id delivered to that handler while step1 is visible triggers a card query,
 * whose reply switches to step2 and fills in the card number, holder name, ID number and balance.
 * Confirm calls submitPayment, which posts the payment: success sets a finish flag and pops the
 * stack, and errors map to toasts or to PayForFragment. Refresh returns to step1 for another read.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.NFCCardInfo;
import com.obmevo.plugin.substitute.common.NFCDetailBean;
import com.obmevo.plugin.substitute.common.PayOrderInfo;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.dialog.ConfirmDialog;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.DecimalFormat;

public class ReadNfcFragment extends BaseFragment {
	private View rootView;
	private ImageView ivBack;
	private LinearLayout step1Layout;
	private LinearLayout step2Layout;
	private TextView nfcIdView;
	private TextView nameView;
	private TextView cardIdView;
	private TextView moneyView;
	private TextView payMoneyView;
	private Button refreshButton;
	private Button confirmButton;
	private Object orderObject;
	private OrderBasicInfoWeb orderInfo;
	private TextView readyMoneyView;
	private TextView payReasonView;
	private boolean ready = true;
	/**
	 * Used to parse the card query reply into NFCDetailBean.
	 */
	private com.google.gson.Gson gson = new com.google.gson.Gson();
	private String nfcId = "";
	/**
	 * Formats money with at least one integer digit and exactly two decimals: 5 becomes "5.00" and
	 * 0.5 becomes "0.50".
	 */
	DecimalFormat   moneyFormat=new DecimalFormat("#0.00");
	private LinearLayout reasonPriceLayout;

	private LinearLayout startTimeLayout;
	private LinearLayout durationTimeLayout;
	private TextView startTimeView;
	private TextView durationTimeView;

	@Override
	protected View initView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		rootView =  inflater.inflate(R.layout.fragment_nfc, container, false);
		reasonPriceLayout = (LinearLayout) rootView.findViewById(R.id.ll_reason_price);
		bindViews();


		Bundle bundle = getArguments();
		if(bundle!=null){
			 // "1" marks a missing key. Both times must be present for the two rows to be shown;
			 // if only one is present, the rows keep the visibility set in the layout.
			 String startTime = bundle.getString("startTime","1");
			 String durationTime = bundle.getString("durationTime","1");
			if(!startTime.equals("1")&&!durationTime.equals("1")){
				startTimeLayout.setVisibility(View.VISIBLE);
				durationTimeLayout.setVisibility(View.VISIBLE);
				startTimeView.setText(""+startTime);
				durationTimeView.setText(""+durationTime.trim());
			}
		}else{
			startTimeLayout.setVisibility(View.GONE);
			durationTimeLayout.setVisibility(View.GONE);
		}


		// The order must already be in the global map as a JSON string; if the entry is absent,
		// orderInfo stays null and no amount fields are filled.
		orderObject= SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("OrdertoPay");
		if(orderObject!=null){
			orderInfo = JsonUtils.jsonToBean((String)orderObject, OrderBasicInfoWeb.class);
			
			// A null amount leaves only the currency sign; otherwise an amount of 30 is shown as
			// "¥30.00".
			payMoneyView.setText("¥"+(orderInfo.getAmount()==null ? "" : ""+moneyFormat.format(orderInfo.getAmount())));
			// A non-empty change reason shows the changed amount, unformatted, beside the reason.
			// submitPayment applies the same test when it marks the payment as changed.
			if (!TextUtils.isEmpty(orderInfo.getChange_amount_reason())) {
				readyMoneyView.setText("¥" + orderInfo.getChanged_amount());
				payReasonView.setText(orderInfo.getChange_amount_reason());
				reasonPriceLayout.setVisibility(View.VISIBLE);
			} else {

				reasonPriceLayout.setVisibility(View.GONE);
			}
		}
		
		Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Accepts message 11014, with the card id in obj, only while step1 is showing.
                // Reads that arrive while step2 is displayed are ignored until refresh restores
                // step1.
                if (msg.what == 11014 && step1Layout.getVisibility()==View.VISIBLE ) {
                    Log.e("sub","nfcId="+(String)msg.obj);
                    
                    if(msg.obj!=null ) {
                        nfcId = ((String)msg.obj);
                        
                        NFCCardInfo info= new NFCCardInfo();
                        info.setNfc_internal_id(nfcId);
                        

                        // Looks up the card holder; on success the view switches to step2 before
                        // the fields are filled.
                        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfcpeoplecardquery", "nfccardInfo", info, new ResultCallback() {
                            @Override
                            public void processMessage(String data) {
                            	step1Layout.setVisibility(View.GONE);
                            	step2Layout.setVisibility(View.VISIBLE);
                            	Log.e("sub","data="+data);
                            	NFCDetailBean nfcDetailBean = gson.fromJson(data, NFCDetailBean.class);
                                // A failure while reading the nested card number only prints the
                                // trace, and the remaining fields are still filled.
                                try{
                            	      nfcIdView.setText(nfcDetailBean.getPpl_nfccard().getNfc_card_number());
                                } catch(Exception e){
                                	com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace( e);
                                }
                            	nameView.setText(nfcDetailBean.getPpl_name());
                            	cardIdView.setText(nfcDetailBean.getPpl_IDnumber());
                            	try{
                            		// The balance is parsed as a double and then formatted, so
                            		// "12.3" shows as "12.30"; an absent or non-numeric balance
                            		// leaves the field empty.
                            		moneyView.setText(moneyFormat.format(Double.valueOf(nfcDetailBean.getPpl_trans_summary().getBalance())));
                            	}catch(Exception ex ){
                            		moneyView.setText("");
                            	}
                            }

                            @Override
                            public void onError(int error) {
                                if(error == 111){ //寻卡失败
                                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_found_nfc));
                                } else {
                                    SdkInterfaceManager.getHostApplicationItf().toast("nfc卡信息查询失败");
                                }
                            }
                        });
                    }
                }
                return false;
            }
        });

        
        // Registers unconditionally, replacing any handler already stored under this key;
        // onDestroy removes the key again.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("NFCHandler", handler);

		return rootView;
	
	}



    
    View.OnClickListener  clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		    switch (v.getId()){
		        case R.id.iv_back:
		            MainFragmentController.getInstance().chgFragment("back");
		            break;
		        // Returns to step1 and clears the stored card id, so the next card read is
		        // accepted and its id is used for payment.
		        case R.id.btn_refresh:
		        	step1Layout.setVisibility(View.VISIBLE);
	            	step2Layout.setVisibility(View.GONE);
	            	nfcId = "";
		        	break;
		        case R.id.btn_confrim:
				// Passes no dialog, so the dismiss step at the end of submitPayment is skipped.
				submitPayment( null, "123456");
				
				break;
		    }

		}
	};
	private void bindViews(){
	    ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
	    step1Layout=(LinearLayout)V.f(rootView, R.id.step1);
	    step2Layout=(LinearLayout)V.f(rootView, R.id.step2);
	    nfcIdView=(TextView)V.f(rootView, R.id.nfc_id);
	    nameView =(TextView)V.f(rootView, R.id.name);
	    cardIdView =(TextView)V.f(rootView, R.id.card_id);
	    moneyView = (TextView)V.f(rootView, R.id.money);
	    payMoneyView = (TextView)V.f(rootView, R.id.pay_money);
	    refreshButton = (Button)V.f(rootView, R.id.btn_refresh);
	    confirmButton = (Button)V.f(rootView, R.id.btn_confrim);
	    readyMoneyView = (TextView) V.f(rootView, R.id.ready_money);
	    payReasonView = (TextView) V.f(rootView, R.id.pay_reason);
	    startTimeLayout = (LinearLayout)V.f(rootView, R.id.ll_start_time);
	    durationTimeLayout = (LinearLayout)V.f(rootView, R.id.ll_duration_time);
	    startTimeView = (TextView) V.f(rootView, R.id.tv_start_time);
	    durationTimeView = (TextView) V.f(rootView, R.id.tv_duration_time);


		refreshButton.setOnClickListener(clickListener);
		ivBack.setOnClickListener(clickListener);
		confirmButton.setOnClickListener(clickListener);
	}


	/**
	 * 提交支付
	 * @param dialog
	 */
	private void submitPayment(final ConfirmDialog dialog,String payPwd){

		// Shows the chat/toast indicator with an empty message; both callbacks below call
		// hideChat.
		ChatFragmentNavigator.showChatAndToast("");

		
		PayOrderInfo payInfo= new PayOrderInfo();
		// The order fields come from the order parsed in initView, and the card id from the last
		// accepted read. isChanged starts at 0 and becomes 1, with the changed amount and note,
		// only when the change reason is non-null and non-empty.
		payInfo.setOrderID(orderInfo.getId());
		payInfo.setPayWay(3);
		payInfo.setNfcInternalID(nfcId);
		payInfo.setIsChanged(0);
		payInfo.setPassword(payPwd);
		payInfo.setOrder_audio_file(orderInfo.getOrder_audio_file());
		payInfo.setOrder_images_file(orderInfo.getOrder_images_file());
		payInfo.setOrder_text(orderInfo.getOrder_text());
		if (orderInfo.getChange_amount_reason() != null&& !orderInfo.getChange_amount_reason().equals("")) {
			payInfo.setChangedAmount(orderInfo.getChanged_amount());
			payInfo.setChangedNote(orderInfo.getChange_amount_reason());
			payInfo.setIsChanged(1);
		}

		ResultCallback resultCallback = new ResultCallback() {
			@Override
			public void processMessage(String data) {
				ChatFragmentNavigator.hideChat();
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("finishPay", "1");
				// Pops back to ServiceStaffFragment when the ISOLDAPP preference is "1", otherwise
				// to ContactMainFragment; a missing preference reads as "0".
				if (SdkPreferenceUtil.getInstance().getString("ISOLDAPP", "0").equals("1")) {//旧版本
					((MainFragmentController) MainFragmentController.getInstance()).popToTag(ServiceStaffFragment.class.getName());

				} else {
					((MainFragmentController) MainFragmentController.getInstance()).popToTag(ContactMainFragment.class.getName());
				}
				// Checked after the pop, so the group refresh runs only when ContactMainFragment
				// is actually the current tag.
				if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(ContactMainFragment.class.getName())) {
					((ContactMainFragment) MainFragmentController.getInstance().getFragmentByTag(ContactMainFragment.class.getName())).refreshGroupOnShow();
				}


				Toast.makeText(getOwner(), StringResolver.getString(R.string.nfc_tip4), Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onError(int error) {
				ChatFragmentNavigator.hideChat();
				// Codes 16, 24 and 141 map to fixed messages, 151 changes screen, and any other
				// code gets the generic pay_fail_2 message.
				if (error  == 16) {
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.pay_fail_1));
				} else if (error  == 24) {
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.pay_fail_3));
				}else if (error == 151) {
					// For 151 the order and card id are left in the global map under "OrdertoPay"
					// and "NFCID", and PayForFragment is opened before the invalid-password toast.
					SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("OrdertoPay", orderInfo);
					SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("NFCID",nfcId);
					MainFragmentController.getInstance().chgFragment(PayForFragment.class.getName());
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.rsp_invalid_pwd));
				}else if(error == 141){
					SdkInterfaceManager.getHostApplicationItf().toast("nfc卡密码未设置");
				}else {
					SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.pay_fail_2));
				}
			}
		};


		// The request is asynchronous, so a passed dialog is dismissed right after sending, before
		// any reply arrives.
		SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/payorder", "payInfo", payInfo, resultCallback);
		if(dialog!=null)
			dialog.dismiss();

	}
	@Override
	public void onStop() {
		super.onStop();
		
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Removes the "NFCHandler" entry regardless of which handler it holds at this point.
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("NFCHandler");
		super.onDestroy();
	}
	@Override
	public String getRealName() {
		return "ReadNFC";
	}

	

}
