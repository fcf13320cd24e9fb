/*
 * Lists the user's service-package orders fetched through the host network interface, optionally
 * filtered by product name, and lets the user toggle rows into a selection that is merged into the
 * host global map. onShow builds the adapter over serviceList and starts loadServices; the network
 * callback swaps in the parsed list and redraws. Each row bind reads selectedServices to choose
 * the highlight, and each row tap edits selectedServices and redraws. OK pops back through
 * MainFragmentController and then refreshes ServiceStaffFragment or ContactMainFragment if that
 * fragment is now current.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.L;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.OrderServicePackageInfo;
import com.obmevo.plugin.substitute.entity.OrderServicePackageReq;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's service-package orders for picking. Tapping a row adds it to selectedServices,
 * or removes it when it is already picked.
 * OK appends the picks to the host's "SelService" global list and goes back.
 */
public class ChoiceServiceFragment extends BaseFragment implements OnClickListener{

	private Button okButton;
	private EditText searchInput;
	private ImageView searchButton;
	private ListView listView;
	private TextView titleView;
	private ImageView backButton;
	
	CommonAdapter<OrderServicePackageInfo> adapter;
	/**
	 * Kept across reloads and searches and matched by getId with ==, so a picked order stays
	 * highlighted when a later search returns the same id.
	 */
	List<OrderServicePackageInfo> selectedServices = new ArrayList<>();
	/**
	 * Replaced by the parsed list on each response; the adapter is handed the new list through
	 * setData.
	 */
	List<OrderServicePackageInfo> serviceList = new ArrayList<>();
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_choice_service, container, false);
		searchInput = (EditText) V.f(view, R.id.et_search);
		searchButton = (ImageView) V.f(view, R.id.btn_search);
		listView = (ListView) V.f(view, R.id.my_list_view);
		titleView = (TextView) V.f(view, R.id.tv_title);
		backButton = (ImageView) V.f(view, R.id.iv_back);
		okButton = (Button) V.f(view, R.id.btn_ok);
		
		titleView.setText("选择服务");
		
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onShow() {
		super.onShow();
		// Rebuilt on every onShow, over whatever list serviceList points to at that moment.
		adapter = new CommonAdapter<OrderServicePackageInfo>(getOwner(), serviceList, R.layout.item_choice_service) {

			@Override
			public void convert(ViewHolder viewHolder, OrderServicePackageInfo item) {
				bindItem(viewHolder, item);
			}
			
			public void bindItem(ViewHolder viewHolder,final OrderServicePackageInfo info){
				LinearLayout layout = (LinearLayout) viewHolder.getView(R.id.ll_layout);
				
				boolean contain=false;
				
				// No break, so any matching id in the selection marks the row as picked.
				for(OrderServicePackageInfo selectedService:selectedServices){
					if(info.getId()==selectedService.getId()){
						contain=true;
					}
				}
				
				if(contain){
					layout.setBackground(getResources().getDrawable(R.drawable.border_index7));
				}else{
					layout.setBackgroundColor(getResources().getColor(R.color.white));
				}
				
				TextView name = (TextView) viewHolder.getView(R.id.name);
				TextView des = (TextView) viewHolder.getView(R.id.des);
				TextView orderNo = (TextView) viewHolder.getView(R.id.tv_no);
	
				name.setText(info.getProduct_name());
				des.setText("所属套餐:"+info.getService_package_name());
				orderNo.setText("编号:"+info.getOrder_no());
				
				viewHolder.getConvertView().setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A tap on a picked row (matched by id) removes it; otherwise the row is added.
						boolean removed=false;
						// Walks backwards so index removal does not skip entries, and drops every
						// entry with this id; selected ids [3,5,3] with a tap on 3 remove indices
						// 2 and 0, leaving [5].
						for(int i=selectedServices.size()-1;i>=0;i--){
							if(info.getId()==selectedServices.get(i).getId()){
								selectedServices.remove(i);
								removed=true;
							}
						}
						if(!removed){
							selectedServices.add(info);
						}
						// Redraws all rows so the highlight follows the new selection.
						adapter.notifyDataSetChanged();
					}
				});
			}
		};
		listView.setAdapter(adapter);
		// An empty string sends no product_name, giving the unfiltered list.
		loadServices("");
		searchButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is passed untrimmed, so a query of spaces is sent as a filter.
				if(searchInput.getText().toString().equals("")){
					loadServices("");
				}else{
					loadServices(searchInput.getText().toString());
				}
				toggleKeyboard(searchButton);
			}
		});
	}
	
	/**
	 * Builds the request from the host's "ppid" global and the optional name filter, sends it with
	 * page size 0, and lets the callback replace serviceList.
	 */
	public void loadServices(String str){
		ResultCallback callback=new ResultCallback(){
			@Override
			public void processMessage(String s) {
				Type type = new TypeToken<ArrayList<OrderServicePackageInfo>>() {
				}.getType();
				Log.e("sub", "s="+s);
				Gson gson =  new Gson();					
				// Empties the list the adapter may still hold before the reference is replaced.
				serviceList.clear();
				serviceList = gson.fromJson(s, type);	
				// Gson yields null for empty or null JSON; an empty list keeps the adapter and
				// later clear() calls working.
				if(serviceList==null){
					serviceList=new ArrayList<OrderServicePackageInfo>();
				}
				adapter.setData(serviceList);
				adapter.notifyDataSetChanged();
			}
			@Override
			public void onError(int i) {
				// Errors are only logged; the list keeps its previous contents.
				L.e("error i="+i);
			}
		};
		OrderServicePackageReq orderServicePackageReq = new OrderServicePackageReq();
		Object ppid = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("ppid");
		if(ppid!=null){
			// The global must be a String; an empty value sends no ppl_id, and a non-numeric one
			// makes Long.valueOf throw.
			String str_ppid = (String) ppid;
			if(!str_ppid.equals("")){
				orderServicePackageReq.setPpl_id(Long.valueOf(str_ppid));
			}
		}
		if(!str.equals("")){
			orderServicePackageReq.setProduct_name(str);
		}
		orderServicePackageReq.setPageSize(0);
		SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getServicePackageOrderList", "servicePackageInfo",orderServicePackageReq, callback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			MainFragmentController.getInstance().chgFragment("back");
			break;
			
		case R.id.btn_ok:
			Object SelService =  SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("SelService");
			List<OrderServicePackageInfo> orderServicePackageInfos = new ArrayList<OrderServicePackageInfo>();
			if(SelService!=null){
				// An existing "SelService" value is cast to a list of OrderServicePackageInfo; any
				// other type throws ClassCastException here.
				orderServicePackageInfos.addAll((ArrayList<OrderServicePackageInfo>)SelService);
			}
			// Appended without de-duplication: a global [A] with picks [A,B] becomes [A,A,B].
			orderServicePackageInfos.addAll(selectedServices);
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelService", orderServicePackageInfos);
			MainFragmentController.getInstance().chgFragment("back");
			// After chgFragment("back"), currentTag names the fragment now shown, which decides
			// the refresh.
			if(MainFragmentController.getInstance().currentTag!=null && MainFragmentController.getInstance().currentTag.equals(ServiceStaffFragment.class.getName())){
				((ServiceStaffFragment)MainFragmentController.getInstance().getFragmentByTag(ServiceStaffFragment.class.getName())).loadSelectedItems();
			}
			if(MainFragmentController.getInstance().currentTag!=null && MainFragmentController.getInstance().currentTag.equals(ContactMainFragment.class.getName())){
				((ContactMainFragment)MainFragmentController.getInstance().getFragmentByTag(ContactMainFragment.class.getName())).refreshGroup();
			}
			
			break;
		}
	}
	
	private void toggleKeyboard(View v){
		// The show request is followed by a hide on the same window token, so the keyboard ends up
		// dismissed after a search.
		InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);//强制显示键盘
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
    @Override
	public String getRealName() {
		return "ChoiceService";
	}

}
