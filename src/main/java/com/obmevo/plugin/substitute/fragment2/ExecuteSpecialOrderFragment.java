/*
 * Runs a work-order execution screen that gathers service items, a care worker, weekly time slots
 * and photos, then submits them as a payment order. Rows on the screen open other fragments
 * through MainFragmentController, and the choices come back through the host application's global
 * map under "selmap", "selperson" and "seltime". refreshSelectedItems and refreshCareWorker read
 * those keys into the labels. On load, the "peopId" entry drives a card lookup that shows either
 * the card number or the no-card link. Photos live in mImageItems, whose last element is a null
 * placeholder that the grid draws as the add cell.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.NFCCardInfo;
import com.obmevo.plugin.substitute.common.PayOrderInfo;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.dialog.AvatarPicker;
import com.obmevo.plugin.substitute.entity.CareWorkerInfo;
import com.obmevo.plugin.substitute.entity.LongCareItem;
import com.obmevo.plugin.substitute.entity.LongCareItemTreeNode;
import com.obmevo.plugin.substitute.entity.LongCarePlan;
import com.obmevo.plugin.substitute.entity.PeopleCard;
import com.obmevo.plugin.substitute.entity.SelTimeBean;
import com.obmevo.plugin.substitute.entity.UploadGoodsBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.MyGridView;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExecuteSpecialOrderFragment extends BaseFragment implements
		OnClickListener {

	private LinearLayout ll_fwxm, ll_fwry = null;
	private TextView tv_no_card, sel_fw,
			tv_card_num,tv_sel_num,tv_sel_sname,tv_title;
	private ImageView iv_back;
	private Button btn_pay;
	/**
	 * Holds the same map object stored under "selmap", not a copy, because it is replaced by plain
	 * assignment whenever that key is read.
	 */
	Map<Long, LongCareItemTreeNode> selectedItem = new HashMap<Long, LongCareItemTreeNode>();
	CareWorkerInfo careWorker;
	private View line2;

	private MyGridView my_goodsGV;
	GoodsImageAdapter goodsAdapter;
	// 添加的图片集合
	private ArrayList<UploadGoodsBean> mImageItems = new ArrayList<UploadGoodsBean>();
	// 图片列宽
	private int columbsWidth;
	/**
	 * Rounds half up. At density 2.0, 2dp gives 2*2+0.5=4.5, truncated to 4 px.
	 */
	static public int dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
	private LinearLayout ll_fwtime;
	private AvatarPicker picker ;
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
	                        Bundle savedInstanceState) {
		View contentView = inflater.inflate(
				R.layout.fragment_execute_special_order, container, false);

		ll_fwxm = (LinearLayout) V.f(contentView, R.id.ll_fwxm);
		ll_fwry = (LinearLayout) V.f(contentView, R.id.ll_fwry);
		line2 = V.f(contentView, R.id.line2);
		sel_fw = (TextView) V.f(contentView, R.id.sel_fw);
		ll_fwry = (LinearLayout) V.f(contentView, R.id.ll_fwry);
		tv_no_card = (TextView) V.f(contentView, R.id.tv_no_card);
		tv_card_num = (TextView) V.f(contentView, R.id.tv_card_num);
		btn_pay = (Button) V.f(contentView, R.id.btn_pay);
		tv_sel_num = (TextView) V.f(contentView, R.id.tv_sel_num);
		tv_sel_sname = (TextView) V.f(contentView, R.id.tv_sel_sname);
		tv_title = (TextView) V.f(contentView, R.id.tv_title);
		iv_back =  (ImageView) V.f(contentView, R.id.iv_back);
		ll_fwtime =  (LinearLayout) V.f(contentView, R.id.ll_fwtime);
		// Screen width minus three 2dp gaps, split into three columns. At 1080 px wide and density
		// 3: gap 6 px, so (1080-18)/3 = 354 px.
		columbsWidth = (getOwner().getWindowManager()
				.getDefaultDisplay().getWidth() - dpToPx(getOwner(), 2) * 3) / 3;
		my_goodsGV = (MyGridView) V.f(contentView, R.id.my_goods_GV);

		goodsAdapter = new GoodsImageAdapter();
		my_goodsGV.setAdapter(goodsAdapter);
		// Seeds the placeholder so an empty grid still shows the add cell; addImage relies on this
		// last element existing.
		mImageItems.add(null);
		goodsAdapter.notifyDataSetChanged();


		// The lookup is asynchronous, so the card labels change only after the response arrives.
		loadPeopleCard();
		ll_fwxm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment(SelServiceProjectFragment.class.getName());
			}
		});
		ll_fwry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment(CareWorkerSelectFragment.class.getName());
			}
		});
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		tv_title.setText("工单执行");
		tv_no_card.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_no_card.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment(AddCardForOldMenFragment.class.getName());
			}
		});
		btn_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//生成订单收款
				PayOrderInfo orderInfo = new PayOrderInfo();
				// The cast unboxes a Long, so "nurseOrderId" must be stored as a Long. Without it
				// the order goes out with no order ID.
				Object nurseOrderID = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("nurseOrderId");
				if (nurseOrderID != null) {
					orderInfo.setOrderID((long) nurseOrderID);
				}
				orderInfo.setIsChanged(0);
				Object selmap = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("selmap");
				// Nothing is sent until service items exist in the global map; otherwise the user
				// is only prompted to pick them.
				if(null != selmap){
					selectedItem = (Map<Long, LongCareItemTreeNode>)selmap;
					List<LongCareItem> itemTreeNodes = new ArrayList<LongCareItem>();
					// Only the map's values are sent, in the map's iteration order; the keys are
					// dropped.
					for(Map.Entry<Long, LongCareItemTreeNode> entry: selectedItem.entrySet()){
						itemTreeNodes.add(entry.getValue());
					}
					orderInfo.setItemList(itemTreeNodes);
					Object selperson = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("selperson");
					if(null != selperson){
						careWorker = (CareWorkerInfo)selperson;
						orderInfo.setStaffId(careWorker.getId());
					}
					Object seltime = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("seltime");
					if(seltime != null){
						List<SelTimeBean> list = (ArrayList<SelTimeBean>) seltime;
						if(list!= null && list.size() > 0){
							LongCarePlan plan = new LongCarePlan();
							for(int i=0;i<list.size();i++){
								SelTimeBean selTimeBean = list.get(i);
								// Weekday numbers 1 to 7 fill lcp_time_1 to lcp_time_7 as
								// "start-end", e.g. 08:00 and 10:00 give "08:00-10:00". Other
								// numbers are ignored, and a repeated weekday keeps the last
								// entry.
								switch (selTimeBean.getWeeks()){
									case 1:plan.setLcp_time_1(selTimeBean.getStartTime()+"-"+selTimeBean.getEndTime());break;
									case 2:plan.setLcp_time_2(selTimeBean.getStartTime()+"-"+selTimeBean.getEndTime());break;
									case 3:plan.setLcp_time_3(selTimeBean.getStartTime()+"-"+selTimeBean.getEndTime());break;
									case 4:plan.setLcp_time_4(selTimeBean.getStartTime()+"-"+selTimeBean.getEndTime());break;
									case 5:plan.setLcp_time_5(selTimeBean.getStartTime()+"-"+selTimeBean.getEndTime());break;
									case 6:plan.setLcp_time_6(selTimeBean.getStartTime()+"-"+selTimeBean.getEndTime());break;
									case 7:plan.setLcp_time_7(selTimeBean.getStartTime()+"-"+selTimeBean.getEndTime());break;
									default:break;
								}
							}
							orderInfo.setLongCarePlan(plan);
						}
					}

					String img_url = "";
					for (int i = 0; i < mImageItems.size(); i++) {
						UploadGoodsBean bean = mImageItems.get(i);
						if (bean == null || bean.getUrl() == null || bean.getUrl().equals("")) {
							continue;
						}
						if (i == 0) {
							img_url = img_url + bean.getUrl().replace("http://" + SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip(), "");
						} else {
							img_url = img_url + "," + bean.getUrl().replace("http://" + SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip(), "");
						}
					}
					// With no photos, the images field is left unset rather than sent as an empty
					// string.
					if (!img_url.equals("")) {
						orderInfo.setOrder_images_file(img_url);
					}
					// Paired with hideChat in both callbacks below, so the indicator is shown only
					// while the request is pending.
					ChatFragmentNavigator.showChatAndToast("");
					SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/payorder", "payInfo", orderInfo, new ResultCallback() {
						@Override
						public void processMessage(String respnse) {
							ChatFragmentNavigator.hideChat();
							// Clears the chosen times so the next order starts without them;
							// "selmap" is cleared separately in onDestroy.
							SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("seltime");
							// The first pop leaves this screen. If that lands on
							// WorkOrderInfoFragment, a second pop follows, and whichever list
							// fragment is then current is refreshed.
							MainFragmentController.getInstance().chgFragment("back");
							if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(WorkOrderInfoFragment.class.getName())) {
								MainFragmentController.getInstance().chgFragment("back");
							}
							// Switches the work-order list to order type 3.
							if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(WorkOrderFragment.class.getName())) {
								((WorkOrderFragment) MainFragmentController.getInstance().getFragmentByTag(WorkOrderFragment.class.getName())).switchOrderType(3);
							}
							if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())) {
								((ServiceStaffFragment) MainFragmentController.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName())).selectPaidPage();
							}
							if (MainFragmentController.getInstance().currentTag != null && MainFragmentController.getInstance().currentTag.equals(ContactMainFragment.class.getName())) {
								((ContactMainFragment) MainFragmentController.getInstance().getFragmentByTag(ContactMainFragment.class.getName())).refreshServiceOrders();
							}
							Toast.makeText(getOwner(), StringResolver.getString(R.string.nfc_tip4), Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onError(int err) {
							// On failure the screen and every selection in the global map stay as
							// they were, so the user can resubmit.
							SdkInterfaceManager.getHostApplicationItf().toast("工单完成失败~");
							ChatFragmentNavigator.hideChat();
						}
					});
				}else{
					SdkInterfaceManager.getHostApplicationItf().toast("请您选择服务项目~");
				}

			}
		});
		ll_fwtime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MainFragmentController.getInstance().chgFragment(SelServiceTimeFragment.class.getName());
			}
		});
		return contentView;
	}

	/**
	 * Does nothing unless "peopId" is in the global map; that value must also be a Long for the
	 * cast below.
	 */
	public void loadPeopleCard(){
		Object peopId = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
		if(null != peopId){
			NFCCardInfo nfcCardInfo = new NFCCardInfo();
			nfcCardInfo.setPeople_id((long) peopId);
			SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getPeopleCard", "cardInfo", nfcCardInfo, new ResultCallback() {
				@Override
				public void processMessage(String respnse) {
					Gson gson = new Gson();
					PeopleCard card = gson.fromJson(respnse, PeopleCard.class);
					// A card counts as opened only when the nested NFC card and its number are
					// non-null and the number is not empty; anything else, including a request
					// error, shows the no-card link.
					if(null != card.getPpl_nfccard() && null != card.getPpl_nfccard().getNfc_card_number()
							&& !card.getPpl_nfccard().getNfc_card_number().equals("")){
						//已开卡
						tv_no_card.setVisibility(View.GONE);
						tv_card_num.setVisibility(View.VISIBLE);
						tv_card_num.setText("已开卡,卡号:"+card.getPpl_nfccard().getNfc_card_number());
					}else{
						//未开卡
						tv_no_card.setVisibility(View.VISIBLE);
						tv_card_num.setVisibility(View.GONE);
					}
				}
				@Override
				public void onError(int err) {
					tv_no_card.setVisibility(View.VISIBLE);
					tv_card_num.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public String getRealName() {
		return "ExecuteSpecialOrder";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	// 更新选中的服务项目
	public void refreshSelectedItems(){
		// If "selmap" is absent, the previously held selection is kept and shown.
		Object select = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("selmap");
		if(null != select){
			selectedItem = (Map<Long, LongCareItemTreeNode>)select;
		}
		if(null != selectedItem &&  selectedItem.size() > 0){
			// Shows the selected count in red through HTML; three items render the number 3 in
			// red.
			String msg = "已选择<font color='#FF0000'>"+selectedItem.size()+"</font>项";
			tv_sel_num.setText(Html.fromHtml(msg));
			line2.setVisibility(View.VISIBLE);
			sel_fw.setVisibility(View.VISIBLE);
			String sels = "";
			// Joins item names with commas, e.g. names A and B give "A,B".
			for(Map.Entry<Long, LongCareItemTreeNode> entry: selectedItem.entrySet()){
				if(sels.equals("")){
					sels = sels + entry.getValue().getItem_name();
				}else{
					sels = sels + "," + entry.getValue().getItem_name();
				}
			}
			sel_fw.setText(sels);
		}else{
			tv_sel_num.setText("请选择服务项目");
			line2.setVisibility(View.GONE);
			sel_fw.setVisibility(View.GONE);
		}
	}
	//更新关联的护工
	public void refreshCareWorker(){
		// Without "selperson" the label keeps whatever name it last showed.
		Object selperson = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("selperson");
		if(null != selperson){
			careWorker = (CareWorkerInfo)selperson;
			tv_sel_sname.setText(careWorker.getPpl_name());
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only "selmap" is removed here; "selperson" is left in the global map.
		SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selmap");
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards to the picker made by the last tap on the add cell, if there was one.
		if (picker != null) {
			picker.onPickerResult(requestCode, resultCode, data);
		}
	}
	/**
	 * Swaps the trailing placeholder for the new photo and re-appends it, so [null] becomes
	 * [photo, null]. It needs initView to have seeded the placeholder, or removing index size-1
	 * fails.
	 */
	public void addImage(String url) {
		mImageItems.remove(mImageItems.size() - 1);
		// Stores the full URL; the submit step strips the same server prefix back off.
		mImageItems.add(new UploadGoodsBean("http://" + SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip() + url, true));
		mImageItems.add(null);
		goodsAdapter.notifyDataSetChanged();
	}
	/**
	 * getItem returns null, so rows read mImageItems directly by position.
	 */
	class  GoodsImageAdapter extends BaseAdapter implements ListAdapter{

		@Override
		public int getCount() {
			return mImageItems.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh view, so listeners and visibility are always set from
			// scratch for the given position.
			convertView = LayoutInflater.from(ExecuteSpecialOrderFragment.this.getOwner()).inflate(
					R.layout.activity_addstory_img_item, null);
			ImageViewHolder holder;
			if (convertView != null) {
				holder = new ImageViewHolder();
				convertView = LayoutInflater.from(ExecuteSpecialOrderFragment.this.getOwner()).inflate(
						R.layout.activity_addstory_img_item, null);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			holder.image = (ImageView)convertView.findViewById(R.id.add_IB);
			WindowManager wm =(WindowManager) getOwner().getSystemService(Context.WINDOW_SERVICE);
			// The image is a quarter of the screen width, e.g. 270 px on a 1080 px screen, inside
			// a cell of columbsWidth (354 px there).
			int imgW = wm.getDefaultDisplay().getWidth() / 4;
			ViewGroup.LayoutParams imgParams = holder.image.getLayoutParams();  //取图片控件当前的布局参数
			imgParams.height = imgW;
			imgParams.width = imgW;
			holder.image.setLayoutParams(imgParams);

			holder.deleteButton = (ImageView)convertView.findViewById(R.id.delete_IV);
			convertView.setLayoutParams(new AbsListView.LayoutParams(columbsWidth, columbsWidth));
			// The null entry is the add cell: it has no delete button, and tapping it creates the
			// picker that onActivityResult forwards to.
			if (mImageItems.get(position) == null) {
				holder.deleteButton.setVisibility(View.GONE);

				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						picker = new AvatarPicker(getOwner());
						picker.showPickerDialog();
					}
				});
			} else {
				// Falls back to the add-picture drawable when loading fails.
				com.squareup.picasso.Picasso.with(ExecuteSpecialOrderFragment.this.getOwner())
						.load(mImageItems.get(position).getUrl())
						.error(R.drawable.iv_add_the_pic).into(holder.image);
				holder.deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removes by object at that position. Only photo rows have a delete
						// button, so the trailing placeholder always stays.
						mImageItems.remove(mImageItems.get(position));
						goodsAdapter.notifyDataSetChanged();
					}
				});
				holder.image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			}
			return convertView;
		}
		class ImageViewHolder {
			ImageView image;
			ImageView deleteButton;
		}
	}
}
