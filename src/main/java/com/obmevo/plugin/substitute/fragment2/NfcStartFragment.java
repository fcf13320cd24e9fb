/*
 * Starts a work order once a service card is read. The fragment parses order and care-project JSON
 * from its arguments, then registers a Handler in the host's global map under "NFCHandler". When
 * that handler receives a card id while step1 is visible, it queries the card on the server. On
 * success it sends an update-order request carrying the card id, the order id and the project's
 * item list. A successful update goes back and opens ExecuteOrderFragment with the order JSON and
 * the server reply, while failures show toasts. onDestroy unregisters the handler only if the map
 * still holds this fragment's instance.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.NFCCardInfo;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.OldMenProject;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.entity.OrderStartBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * 开始工单
 */
public class NfcStartFragment extends BaseFragment {
	private View rootView;
	private ImageView ivBack;
	private LinearLayout step1Layout;
	private String nfcId = "";
	OrderBasicInfoWeb orderInfo = null;
	String orderJson;
	OldMenProject projectInfo = null;
	private Handler nfcHandler;



	@Override
	protected View initView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		rootView =  inflater.inflate(R.layout.fragment_nfc, container, false);
		bindViews();

		Bundle bundle = getArguments();
		if (bundle!= null) {

			// "1" is the default when a key is absent and serves as the no-value marker, so
			// orderInfo and projectInfo stay null unless their JSON was passed.
			orderJson = bundle.getString("OrderBasicInfoWeb","1");
			if (!orderJson.equals("1")) {
				orderInfo = JsonUtils.jsonToBean(orderJson, OrderBasicInfoWeb.class);
			}
			String projectJson = bundle.getString("OrderLongCareItem","1");
			if (!projectJson.equals("1")) {
				projectInfo = JsonUtils.jsonToBean(projectJson,OldMenProject.class);
			}
		}


		// Acts only on messages whose what is 11014, and only while step1 is visible; obj must be
		// the card's internal id string. Returning false lets the Handler's own handleMessage run
		// as well.
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == 11014 && step1Layout.getVisibility()==View.VISIBLE ) {
					Log.e("sub","nfcId="+(String)msg.obj);

					if(msg.obj!=null) {
						nfcId = ((String)msg.obj);

						NFCCardInfo info= new NFCCardInfo();
						info.setNfc_internal_id((String)msg.obj);


						SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfcpeoplecardquery", "nfccardInfo", info, new ResultCallback() {
							@Override
							public void processMessage(String data) {

								// The query reply data is not read. The update relies on orderInfo
								// and projectInfo having been parsed from the arguments, and on
								// the nfcId stored when the card was read.
								OrderStartBean startBean = new OrderStartBean();
								startBean.setNfcInternalID(nfcId);
								startBean.setOrder_id(""+orderInfo.getId());
								startBean.setUpdateType(1);
								startBean.setItemList(projectInfo.getItemList());
								SdkInterfaceManager.getHostNetItf().c2s_cmd(
										"/app/user/updateorder",
										"encodeInfo", startBean,
										new ResultCallback() {

											@Override
											public void processMessage(String data) {
												// This inner bundle carries the original order JSON
												// plus the raw update reply to the execute screen.
												Bundle bundle = new Bundle();
												bundle.putString("OrderBasicInfoWeb", orderJson);
												bundle.putString("StaffUpdateOrderResult", data);
												// Requests "back" first so this card screen is left
												// before ExecuteOrderFragment is opened with the
												// bundle.
												MainFragmentController.getInstance().chgFragment("back");
												MainFragmentController.getInstance().chgFragment(ExecuteOrderFragment.class.getName(), bundle);
											}

											@Override
											public void onError(int error) {
												// Code 132 gets its own mismatch message; every
												// other update failure asks the user to swipe the
												// card again.
												if(error == 132) {
													SdkInterfaceManager.getHostApplicationItf().toast("开始工单失败,服务卡与老人不匹配~");
												}else{
													SdkInterfaceManager.getHostApplicationItf().toast("开始工单失败,请刷卡重试~");

												}
											}
										});

							}

							@Override
							public void onError(int error) {
								if(error == 111){ //寻卡失败
									SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_found_nfc));
								}else{
									SdkInterfaceManager.getHostApplicationItf().toast("开始工单失败,请刷卡重试~");
								}
							}
						});
					}
				}
				return false;
			}
		});


		// Card reads are delivered to whatever Handler is stored under "NFCHandler". Keeping the
		// same instance in nfcHandler lets onDestroy tell whether that entry is still this
		// fragment's.
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("NFCHandler", handler);
		nfcHandler = handler;

		return rootView;

	}



	View.OnClickListener  clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.iv_back:
					MainFragmentController.getInstance().chgFragment("back");
					break;
				case R.id.btn_refresh:

					break;
			}

		}
	};
	private void bindViews(){
		ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
		step1Layout=(LinearLayout)V.f(rootView, R.id.step1);
		ivBack.setOnClickListener(clickListener);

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
		// Removes the entry only while it is still this fragment's handler, so a handler
		// registered afterwards by another screen stays in place.
		if (nfcHandler != null && SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("NFCHandler") == nfcHandler) {
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("NFCHandler");
		}
		nfcHandler = null;
		super.onDestroy();
	}
	@Override
	public String getRealName() {
		return "NFCStart";
	}



}
