/*
 * Shows a service worker's orders in a four-page pager: pages 0 to 2 list orders with status 2, 3
 * and 4 from "/app/user/getorderlist", and page 3 is a form where an NFC card read picks a person
 * and the goods and services held in the host's global map are sent to "/app/user/addOrder". Tab
 * taps move the pager, and the registered TabPageChangeListener slides the underline, recolors the
 * tab labels and records pageIndex, which restoreCurrentTab replays on later shows. The pager is
 * built once in initView when the ISOLDAPP preference is "1", otherwise afresh in every onShow.
 * State is shared with the host through the global map keys NFCHandler, ppid, SelGoods, SelService
 * and finishPay, and the order-count badge follows the totalCount of status 2 orders.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.C2SMethod;
import com.obmevo.plugin.substitute.common.L;
import com.obmevo.plugin.substitute.common.NFCCardInfo;
import com.obmevo.plugin.substitute.common.PeopleInfoApp;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.OrderAccpetOrderAddReqInfo;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.entity.OrderInfo;
import com.obmevo.plugin.substitute.entity.OrderServicePackageInfo;
import com.obmevo.plugin.substitute.entity.PeopleCard;
import com.obmevo.plugin.substitute.entity.Product;
import com.obmevo.plugin.substitute.entity.UpdateOrderStatus;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.AvatarLoader;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.CircleImageView;
import com.obmevo.plugin.substitute.view.MyListView;
import com.obmevo.plugin.substitute.view.NoPreloadViewPager;
import com.obmevo.plugin.substitute.view.XListView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fragment that is itself the click listener for the avatar and the tip icon; the four tab labels
 * get their own TabClickListener instances instead.
 */
public class ServiceStaffFragment extends BaseFragment implements View.OnClickListener {
	private CircleImageView contactAvatar;
	private TextView tabSent, tabComplete, tabUndo, tabAddOrder;
	private TextView tvServiceApp;
	private TextView tvOrderCount;
	private NoPreloadViewPager viewPager;
	private LinearLayout titleBarLinear;
	private RelativeLayout titleBarRelative;
	private ImageView bottomLine, iv_master_order_tip;
	private OrderPagerAdapter adapter;
	private int bottomLineWidth;
	/**
	 * Last selected pager page; onPageSelected writes it, selectPaidPage sets it to 1, a
	 * successful order resets it to 0, and restoreCurrentTab jumps back to it.
	 */
	private int pageIndex = 0;

	/**
	 * Pager page indices; tab4 (3) is also the value that marks the order-entry page in
	 * instantiateItem and loadSelectedItems.
	 */
	private static final int tab1 = 0;
	private static final int tab2 = 1;
	private static final int tab3 = 2;
	private static final int tab4 = 3;

	/**
	 * Tab index the underline is currently drawn at; moveTabIndicator animates away from this
	 * value and skips any call whose target equals it.
	 */
	private int currentTab = 0;
	private Animation animation = null;
	/**
	 * Pixel offsets of the underline for tabs 1 to 4, filled by initBottomLine as multiples of a
	 * quarter screen width; on a 1080 px wide screen they are 270, 540, 810 and 1080.
	 */
	private int one;
	private int two;
	private int three;
	private int four;
	/**
	 * Overwritten by every instantiateItem call, so it holds only the page built most recently.
	 */
	private View pageView;
	MyListView lv_goods, lv_setvice;
	CommonAdapter<Product> lv_goods_adapter;
	CommonAdapter<OrderServicePackageInfo> lv_setvice_adapter;
	/**
	 * Created lazily by loadSelectedItems; the delete icons in the goods and service rows post
	 * 1101 or 1102 to it so the matching list redraws.
	 */
	Handler noticeHandler;
	/**
	 * The NFC handler this fragment put into the global map, kept so onDestroyView can remove that
	 * entry only while it still points here.
	 */
	private Handler nfcHandler;

	private TextView tv_addOrder;
	/**
	 * Working copies of the SelGoods and SelService lists from the global map; they back the two
	 * selection lists and are the input of the add-order request.
	 */
	List<Product> addGoods = new ArrayList<Product>();
	List<OrderServicePackageInfo> addServices = new ArrayList<OrderServicePackageInfo>();

	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_master_service_staff, container, false); 

		viewPager = (NoPreloadViewPager) view.findViewById(R.id.my_view_pager);
		tabSent = (TextView) view.findViewById(R.id.tv_order_had_send);
		tabComplete = (TextView) view.findViewById(R.id.tv_order_had_complete);
		tabUndo = (TextView) view.findViewById(R.id.tv_order_had_undo);
		tvServiceApp = (TextView) view.findViewById(R.id.tv_master_service_app);
		tvOrderCount = (TextView) view.findViewById(R.id.tv_master_order_count);
		bottomLine = (ImageView) view.findViewById(R.id.iv_bottom_line);
		contactAvatar = (CircleImageView) view.findViewById(R.id.civ_master_contact_myphoto);
		iv_master_order_tip = (ImageView) view.findViewById(R.id.iv_master_order_tip);
		tv_addOrder = (TextView) view.findViewById(R.id.tv_addOrder);

		contactAvatar.setOnClickListener(this);
		iv_master_order_tip.setOnClickListener(this);
		// The numbers are pager page indices, so tv_addOrder leads to the order-entry page 3.
		tabSent.setOnClickListener(new TabClickListener(0));
		tabComplete.setOnClickListener(new TabClickListener(1));
		tabUndo.setOnClickListener(new TabClickListener(2));
		tv_addOrder.setOnClickListener(new TabClickListener(3));

		titleBarRelative = (RelativeLayout) V.f(view, R.id.rl_title);
		titleBarLinear = (LinearLayout) V.f(view, R.id.ll_title);
		// With "1" the relative title bar is shown and the pager is built now; otherwise the
		// linear bar is shown and setupViewPager runs in onShow instead.
		String OLD_APP = SdkPreferenceUtil.getInstance().getString("ISOLDAPP", "0");
		if (OLD_APP.equals("1")) {
			titleBarRelative.setVisibility(View.VISIBLE);
			titleBarLinear.setVisibility(View.GONE);
			setupViewPager();
		} else {
			titleBarRelative.setVisibility(View.GONE);
			titleBarLinear.setVisibility(View.VISIBLE);
		}

		return view;
	}

	// 刷新工单数
	public void refreshOrderCount() {
		// Asks for page 1 of status 2 orders only to read totalCount for the badge: for example
		// totalCount 7 shows "7", while 0 hides the badge and clears its text.
		OrderInfo req = new OrderInfo();
		req.setOrder_status(2);
		req.setPageNo(1);
		SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getorderlist", "orderInfo", req, new ResultCallback() {

			@Override
			public void onError(int error) {

			}

			@Override
			public void processMessage(String msg) {

				try {
					// An empty body, "[]" or "{}" is ignored and the badge keeps its previous
					// state.
					if (!TextUtils.isEmpty(msg) && !msg.equals("[]") && !msg.equals("{}")) {
						JSONObject jsonObject = new JSONObject(msg);
						try {
							if (jsonObject.get("totalCount") == null) {
								return;
							}
							// A totalCount that is not an integer string throws
							// NumberFormatException, which is printed and leaves the badge
							// unchanged.
							int orderCount = Integer.valueOf(jsonObject.get("totalCount").toString());
							if (orderCount > 0) {
								tvOrderCount.setVisibility(View.VISIBLE);
								tvOrderCount.setText(orderCount + "");
							} else {
								tvOrderCount.setVisibility(View.GONE);
								tvOrderCount.setText("");
							}
						} catch (NumberFormatException e) {
							ThrowableExtension.printStackTrace(e);
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				} catch (Exception e) {
					L.e(e.toString());
				}
			}
		});
	}

	/**
	 * Each call builds a new OrderPagerAdapter, so its shared page counter and per-status totals
	 * start over, then sizes the underline for the current screen.
	 */
	private void setupViewPager() { // 初始化Tab
		try {
			List<String> strList = new ArrayList<String>();
			strList.add("0");
			strList.add("1");
			strList.add("2");
			strList.add("3");

			adapter = new OrderPagerAdapter();
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new TabPageChangeListener());
			initBottomLine();

		} catch (Exception e) {
		}
	}

	/**
	 * Sizes the underline to one tab, a quarter of the screen width, and derives the offsets used
	 * by moveTabIndicator; with a 1080 px screen the line box is 270 px wide and 4 px high.
	 */
	private void initBottomLine() { // 初始化滚动条
		DisplayMetrics dm = new DisplayMetrics();   // 获得屏幕分辨率
		getOwner().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;  //获取宽度

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		lp.width = (int) (screenW / 4.0); // 根据屏幕分辨率设置每个Tab的宽度
		lp.height = 4;   // 设置Tab高度

		bottomLine.setLayoutParams(lp);  // 设置图片里的 画布   的布局的属性
		bottomLineWidth = bottomLine.getLayoutParams().width; // 获取Tab标签图片的宽
		// Integer quarter of the line width used as padding on both sides, so only the middle half
		// is drawn; 270 / 4 gives 67 px each side, leaving 136 px visible.
		int leftpadding = bottomLineWidth / 4; 
		bottomLine.setPadding(leftpadding, 0, leftpadding, 0); // 左右各留四分之一宽度的空白
		one = lp.width;
		two = one * 2;
		three = one * 3;
		four = one * 4;
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		// Removing the pages and setting the same adapter again makes the pager build its pages
		// anew, which reloads the lists; the underline and label colors are reset to tab 0 by
		// hand.
		if (id == R.id.iv_master_order_tip) {
			viewPager.removeAllViews();
			viewPager.setAdapter(adapter);
			moveTabIndicator(0);
			highlightTab(0, tabSent, tabComplete, tabUndo, tv_addOrder);
			adapter.notifyDataSetChanged();
		} else if (id == R.id.civ_master_contact_myphoto) {
			MainFragmentController.getInstance().chgFragment(MasterSettingFragment2.class.getName());
		}
	}

	/**
	 * Reloads the pager only while page 0 is showing, and also clears pageIndex so a later
	 * restoreCurrentTab stays on page 0.
	 */
	public void resetOrdersIfFirstPage() {
		if (viewPager.getCurrentItem() == 0) {
			viewPager.removeAllViews();
			viewPager.setAdapter(adapter);
			pageIndex = 0;
			moveTabIndicator(0);
			highlightTab(0, tabSent, tabComplete, tabUndo, tv_addOrder);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Rebuilds the pager, then moves to page 1, the status 3 list; pageIndex is set to 1 first so
	 * a later restoreCurrentTab returns to the same page.
	 */
	public void selectPaidPage() {
		viewPager.removeAllViews();
		viewPager.setAdapter(adapter);
		moveTabIndicator(0);
		highlightTab(0, tabSent, tabComplete, tabUndo, tv_addOrder);
		adapter.notifyDataSetChanged();
		pageIndex = 1;
		viewPager.setCurrentItem(1);
	}

	/**
	 * Slides the underline from the offset of currentTab to the offset of index over 300 ms; going
	 * from tab 0 to tab 2 on a 1080 px screen animates x from 0 to 540.
	 */
	private void moveTabIndicator(int index) { // 滑动到某个位置
		int toPos = 0, fromPos = 0;
		animation = null;

		// Returning here leaves the running animation untouched and creates no new one.
		if (index == currentTab) {
			return;
		}

		switch (index) { // 选择设置图片滑动到的位置
		case tab1:
			toPos = 0;
			break;
		case tab2:
			toPos = one;
			break;
		case tab3:
			toPos = two;
			break;
		case tab4:
			toPos = three;
			break;
		case tab4 + 1:
			toPos = four;
			break;
		}

		switch (currentTab) {  // 获取当前图片位置
		case tab1:
			fromPos = 0;
			break;
		case tab2:
			fromPos = one;
			break;
		case tab3:
			fromPos = two;
			break;
		case tab4:
			fromPos = three;
			break;
		default:
			if (index == tab4 + 1) {
				fromPos = four;
			}
			break;
		}

		// TranslateAnimation deltas are relative to the line's laid-out place at tab 0, so the
		// offsets act as absolute tab positions.
		animation = new TranslateAnimation(fromPos, toPos, 0, 0); //设置滑动图片的位置
		currentTab = index; // 记录此时图片位置

		// Fill-after keeps the line at the end offset once the animation stops, since the layout
		// position itself never moves.
		animation.setFillAfter(true);
		animation.setDuration(300);  // 设置动画持续时间
		bottomLine.startAnimation(animation); // 播放动画
	}

	/**
	 * Only changes the pager page; the underline, label colors and pageIndex are updated by
	 * TabPageChangeListener.
	 */
	public class TabClickListener implements View.OnClickListener  // 点击标签切换到对应页面
	{
		private int index = 0;

		public TabClickListener(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(this.index); // 根据选择的Tab设置当前页面
		}
	}

	/**
	 * Keeps the underline, the red label and pageIndex in step with whichever page the pager
	 * reports as selected, whether by swipe or by tab tap.
	 */
	public class TabPageChangeListener implements NoPreloadViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			moveTabIndicator(position); // 动画滑到对应位置
			highlightTab(position, tabSent, tabComplete, tabUndo, tv_addOrder); // 修改选择标签前后字体颜色
			pageIndex = position;
		}

		@Override
		public void onPageScrolled(int i, float v, int i1) {
		}

		@Override
		public void onPageScrollStateChanged(int i) {
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The identity check keeps an NFCHandler entry that another instance has put in the global
		// map since this one registered.
		if (nfcHandler != null && SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("NFCHandler") == nfcHandler) {
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("NFCHandler");
		}
		nfcHandler = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getRealName() {
		return "ServiceStaff";
	}

	/**
	 * Rebuilds the pager and restores the last page in new-app mode, loads the avatar, fills the
	 * title from the worker's profile, asks the host for a location in old-app mode, and finally
	 * consumes the finishPay flag.
	 */
	@Override
	public void onShow() {
		super.onShow();
		String OLD_APP = SdkPreferenceUtil.getInstance().getString("ISOLDAPP", "0");
		if (!OLD_APP.equals("1")) {
			setupViewPager();
			restoreCurrentTab();
		}

		try {
			AvatarLoader.loadAvatar(contactAvatar, SdkInterfaceManager.getHostApplicationItf().get_me());
		} catch (Exception e) {
		}

		// The title becomes the worker's ppl_name, followed by "-" and the merchant's ppl_name
		// when that is non-empty, such as "A-B"; a null worker name keeps the service_app string.
		// On error the title view is only made visible.
		SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getselfpeopleinfo", null, null, new ResultCallback() {

			@Override
			public void onError(int error) {
				tvServiceApp.setVisibility(View.VISIBLE);
			}

			@Override
			public void processMessage(String msg) {

				try {
					Log.e("sub", "GET_PEOPLE_INFO_URL=" + msg);
					PeopleInfoApp info = JsonUtils.jsonToBean(msg, PeopleInfoApp.class);
					String serviceAppStr = StringResolver.getString(R.string.service_app);
					if (info.getPpl_name() != null) {
						serviceAppStr = info.getPpl_name();
					}
					if (info.getPpl_merchant_info() != null && !info.getPpl_merchant_info().equals("")) {
						if (info.getPpl_merchant_info().getPpl_name() != null && !info.getPpl_merchant_info().getPpl_name().equals("")) {
							serviceAppStr += "-" + info.getPpl_merchant_info().getPpl_name();
						}
					}
					tvServiceApp.setText(serviceAppStr);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
			}
		});

		OLD_APP = SdkPreferenceUtil.getInstance().getString("ISOLDAPP", "0");
		if (OLD_APP.equals("1")) {
			// Only messages with what 11111 are read; their obj is a "latitude;longitude" string
			// such as "30.5;114.3", which is split and uploaded through C2SMethod.uploadLocation.
			SdkInterfaceManager.getHostApplicationItf().hostMethod("doMyLoc", "", new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					if (msg.what == 11111) {
						try {
							// A string without ";" or with non-numeric parts throws, and the
							// exception is printed without uploading.
							String LatitudeStr = ((String) msg.obj).split(";")[0];
							String LongitudeStr = ((String) msg.obj).split(";")[1];
							Log.e("sub", "Latitude=" + LatitudeStr + ",Longitude=" + LongitudeStr);
							C2SMethod.uploadLocation(Double.valueOf(LatitudeStr), Double.valueOf(LongitudeStr));
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
					return false;
				}
			}));
		}

		// The flag is removed before use so a value of "1" jumps to the paid page on one show
		// only.
		Object finishPayObj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("finishPay");
		if (finishPayObj != null && ((String) finishPayObj).equals("1")) {
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("finishPay");
			selectPaidPage();
		}
	}

	/**
	 * Resets only the recorded index, so the next moveTabIndicator animates from offset 0 whatever
	 * the line currently shows.
	 */
	public void clearCurrentTab() {
		currentTab = 0;
	}

	/**
	 * Replays the stored page: moves the pager, slides the underline and recolors the labels for
	 * pageIndex.
	 */
	public void restoreCurrentTab() {
		viewPager.setCurrentItem(pageIndex);
		moveTabIndicator(pageIndex);
		highlightTab(pageIndex, tabSent, tabComplete, tabUndo, tv_addOrder);
	}

	/**
	 * Labels are passed in page order, so the label at the same position as index turns red
	 * (#e62a29) and all others black; null labels are skipped, and an index of 4 or more leaves
	 * every label black.
	 */
	private void highlightTab(int index, TextView... txts) {
		if (txts != null) {
			try {
				for (int i = 0; i < txts.length; i++) {
					if (txts[i] != null) {
						if (index == i) {
							txts[i].setTextColor(Color.parseColor("#e62a29"));
						} else {
							txts[i].setTextColor(Color.parseColor("#000000"));
						}
					}
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}

	/**
	 * Builds the four pager pages on demand: three order lists with pull-to-refresh and paging,
	 * and the order-entry form. It keeps one page counter for all list pages and the last
	 * totalCount per status.
	 */
	public class OrderPagerAdapter extends PagerAdapter {

		/**
		 * Pages added by instantiateItem; destroyItem takes them out again.
		 */
		private List<View> views = new ArrayList<View>();
		/**
		 * Server times come as "yyyy-MM-dd HH:mm:ss" and are shown to the minute; money is shown
		 * with two decimals, so 12.5 becomes "12.50".
		 */
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		DecimalFormat myNumFmt = new DecimalFormat("#0.00");

		/**
		 * Single page counter shared by every list page of this adapter; each instantiateItem and
		 * each refresh resets it to 1.
		 */
		private int pageNo = 1;
		/**
		 * Maps an order status (2, 3 or 4) to the totalCount of its last successful response;
		 * onLoadMore uses it to decide whether another page exists.
		 */
		private Map<Integer, Integer> orderTotalCountMap = new HashMap<Integer, Integer>();

		@Override
		public void destroyItem(ViewGroup container, int position, Object arg2) {
			try {
				// views grows by one entry per instantiateItem, and the destroyed page is dropped
				// from it here.
				views.remove(arg2);
				((ViewPager) container).removeView((View) arg2);
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			}
		}

		/**
		 * The default returns POSITION_UNCHANGED, so notifyDataSetChanged alone keeps existing
		 * page views; callers wanting fresh pages also remove the views and set the adapter again.
		 */
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {

			// The page kind is chosen from the pager's current item rather than the position
			// argument: any current item other than tab4 builds an order list, tab4 builds the
			// order-entry form.
			if (viewPager.getCurrentItem() != tab4) {
				pageView = LayoutInflater.from(getOwner()).inflate(R.layout.viewpage_item_multimedia, null);
				final XListView lv_order_list = (XListView) V.f(pageView, R.id.lv_multi);

				final List<OrderBasicInfoWeb> orders = new ArrayList<OrderBasicInfoWeb>();

				// This list adapter is local to the list branch; inside it the name adapter hides
				// the fragment's pager adapter field.
				final CommonAdapter<OrderBasicInfoWeb> adapter = new CommonAdapter<OrderBasicInfoWeb>(getOwner(), orders,
						R.layout.item_work_order_style_circle) {
					@Override
					public void convert(ViewHolder holder, OrderBasicInfoWeb order) {

						bindOrderRow(holder, order);
					}

					public void bindOrderRow(ViewHolder holder, final OrderBasicInfoWeb orderWeb) {
						// A row is filled only while the backing list holds orders.
						if (orders != null && orders.size() > 0) {
							View view = holder.getConvertView();
							TextView tv_item_order_name = (TextView) view.findViewById(R.id.tv_item_order_name);
							TextView tv_item_order_price = (TextView) view.findViewById(R.id.tv_item_order_price);
							TextView tv_item_order_status = (TextView) view.findViewById(R.id.tv_item_order_state);
							TextView tv_item_order_create_time = (TextView) view.findViewById(R.id.tv_item_order_create_time);
							TextView tv_item_service_time = (TextView) view.findViewById(R.id.tv_item_service_time);
							TextView tv_item_time = (TextView) view.findViewById(R.id.tv_item_time);
							TextView tv_item_order_price_title = (TextView) view.findViewById(R.id.tv_item_order_price_title);
							TextView tv_item_order_price_num = (TextView) view.findViewById(R.id.tv_item_order_price_num);
							TextView tv_item_oldman = (TextView) view.findViewById(R.id.tv_item_oldman);
							tv_item_oldman.setText("服务对象:" + orderWeb.getPpl_name()); // 服务对象老人
							CircleImageView civ_item_oder_icon = (CircleImageView) view.findViewById(R.id.iv_item_order_icon);
							RelativeLayout rl_qr = (RelativeLayout) view.findViewById(R.id.rl_qr);
							ImageView iv_qr = (ImageView) view.findViewById(R.id.iv_qr);
							ImageView iv_yqr = (ImageView) view.findViewById(R.id.iv_yqr);
							ImageView pic_point = (ImageView) view.findViewById(R.id.pic_point);

							// Cancelled or completed orders (status 4 or 3) show their status text
							// and no confirm area.
							if (orderWeb.getOrder_status() == 4 || orderWeb.getOrder_status() == 3) {
								rl_qr.setVisibility(View.GONE);
								pic_point.setVisibility(View.GONE);
								tv_item_order_status.setVisibility(View.VISIBLE);
							} else {
								// With dispatch confirmation enabled, the confirm area replaces
								// the status text; status 0 shows the confirm button with its dot,
								// any other status shows the confirmed icon.
								if (orderWeb.getOrderDispatchAcceptEnableConfig() == 1) {
									rl_qr.setVisibility(View.VISIBLE);
									tv_item_order_status.setVisibility(View.GONE);
									if (orderWeb.getDispatch_accept_status() == 0) {
										iv_qr.setVisibility(View.VISIBLE);
										pic_point.setVisibility(View.VISIBLE);
										iv_yqr.setVisibility(View.GONE);
										iv_qr.setOnClickListener(new View.OnClickListener() {
									
											@Override
											public void onClick(View v) {
												// Sends an updateorder request with update type 2
												// for this order; on success the order's accept
												// status is set to 1 locally and the list redraws,
												// which shows the confirmed icon in place of the
												// button.
												UpdateOrderStatus orderStatus = new UpdateOrderStatus();
												orderStatus.setUpdateType(2);
												orderStatus.setOrder_id(orderWeb.getId());
												SdkInterfaceManager
														.getHostNetItf()
														.c2s_cmd("/app/user/updateorder", "encodeInfo",
																orderStatus, new ResultCallback() {

																	@Override
																	public void onError(int error) {
																		Log.e("sub", "SERVICE_STAFF_UPDATE_ORDER_URL ERROR=" + error);
																	}

																	@Override
																	public void processMessage(String msg) {

																		orderWeb.setDispatch_accept_status(1);
																		notifyDataSetChanged();
																	}
																});
											}
										});
									} else {
										iv_qr.setVisibility(View.GONE);
										pic_point.setVisibility(View.GONE);
										iv_yqr.setVisibility(View.VISIBLE);
									}
								} else {
									rl_qr.setVisibility(View.GONE);
									pic_point.setVisibility(View.GONE);
									tv_item_order_status.setVisibility(View.VISIBLE);
								}
							}

							// Quantity and unit price share one line; a null price leaves the unit
							// price blank, for example price 8.0 gives "单价:¥8.00", and a null
							// amount shows a bare "¥".
							tv_item_order_name.setText(textOrEmpty(orderWeb.getProduct_name()));
							Double price = orderWeb.getProduct_price();
							tv_item_order_price_num.setText("数量:" + textOrEmpty(String.valueOf(orderWeb.getProduct_num())) + "        单价:"
									+ (price != null ? "¥" + myNumFmt.format(price) : ""));
							tv_item_order_price.setText("¥" + (orderWeb.getAmount() == null ? "" : myNumFmt.format(orderWeb.getAmount())));
							tv_item_order_status.setText("" + statusLabel(orderWeb.getOrder_status()));
							try {
								// Reformats the server time to minutes, dropping the seconds. An
								// empty or unparsable value throws ParseException, which
								// clears the field.
								tv_item_order_create_time.setText("下单时间:" + myFmt.format(timeFormat.parse(textOrEmpty(orderWeb.getCreate_time_str()))));
							} catch (ParseException e) {
								tv_item_order_create_time.setText("");
							}
							try {
								tv_item_service_time.setText(myFmt.format(timeFormat.parse(textOrEmpty(orderWeb.getService_plan_time_str()))));
							} catch (ParseException e) {
								tv_item_service_time.setText("");
							}

							// Orders with status 2 get their service time, time label, price title
							// and price in red; all others in black54.
							if (orderWeb.getOrder_status() == 2) {
								tv_item_service_time.setTextColor(mContext.getResources().getColor(R.color.red));
								tv_item_time.setTextColor(mContext.getResources().getColor(R.color.red));
								tv_item_order_price_title.setTextColor(mContext.getResources().getColor(R.color.red));
								tv_item_order_price.setTextColor(mContext.getResources().getColor(R.color.red));
							} else {
								tv_item_service_time.setTextColor(mContext.getResources().getColor(R.color.black54));
								tv_item_time.setTextColor(mContext.getResources().getColor(R.color.black54));
								tv_item_order_price_title.setTextColor(mContext.getResources().getColor(R.color.black54));
								tv_item_order_price.setTextColor(mContext.getResources().getColor(R.color.black54));
							}
							// Completed orders get a green status text; no other status sets this
							// color in this method.
							if (orderWeb.getOrder_status() == 3) {
								tv_item_order_status.setTextColor(mContext.getResources().getColor(R.color.green_h));
							}

							String pictuerPath = "http://" + mContext.getResources().getString(R.string.store_img) + orderWeb.getProduct_picture();

							com.squareup.picasso.Picasso.with(mContext).load(pictuerPath).error(R.drawable.work_order_balck).into(civ_item_oder_icon);
							// Tapping a row passes the whole order as JSON in the bundle key
							// OrderBasicInfoWeb and opens WorkOrderInfoFragment.
							view.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Bundle bundle = new Bundle();
									bundle.putString("OrderBasicInfoWeb", JsonUtils.objectToJson(orderWeb));
									MainFragmentController.getInstance().chgFragment(WorkOrderInfoFragment.class.getName(), bundle);
								}
							});
						}
					}
				};
				lv_order_list.setAdapter(adapter);
				lv_order_list.setPullLoadEnable(true);
				lv_order_list.setPullRefreshEnable(true);
				lv_order_list.setXListViewListener(new XListView.XListViewListener() {

					@Override
					public void onRefresh() {
						// Resetting to page 1 makes requestOrders replace the list rather than
						// append to it.
						pageNo = 1;
						loadTabData(orders, lv_order_list, adapter, viewPager.getCurrentItem(), pageNo);
					}

					@Override
					public void onLoadMore() {
						try {
							int jsonNo = 0;
							// Maps the page to its order status, 0 to 2, 1 to 3 and 2 to 4, to
							// look up that status's last totalCount.
							switch (position) {
							case 0:
								jsonNo = 2;
								break;
							case 1:
								jsonNo = 3;
								break;
							case 2:
								jsonNo = 4;
								break;
							}
							// 每页 5 条，还有未加载的记录时继续加载下一页
							Integer total = orderTotalCountMap.get(jsonNo);
							// With 5 orders per page, total 12 and pageNo 2 gives 10 < 12, so page
							// 3 is loaded; at pageNo 3, 15 < 12 fails and loading stops. A status
							// with no stored total also stops.
							if (total != null && pageNo * 5 < total) {
								pageNo += 1;
								loadTabData(orders, lv_order_list, adapter, viewPager.getCurrentItem(), pageNo);
							} else {
								lv_order_list.stopLoadMore();
							}
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						}
					}
				});
				// First load of the page; the status comes from the pager's current item, and page
				// 1 clears the list in requestOrders.
				pageNo = 1;
				Log.e("sub", "postion=" + position + ",my_view_pager.getCurrentItem()=" + viewPager.getCurrentItem());
				loadTabData(orders, lv_order_list, adapter, viewPager.getCurrentItem(), pageNo);
			} else { // 下订单页面
				pageView = LayoutInflater.from(getOwner()).inflate(R.layout.layout_place_an_order, null);
				final LinearLayout step1 = (LinearLayout) V.f(pageView, R.id.step1);
				step1.setVisibility(View.VISIBLE);

				// Clearing ppid means no person is selected until a card is read, and add-order
				// requests then carry no ppl_id.
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("ppid", "");

				final TextView tv_name = (TextView) V.f(pageView, R.id.tv_name);
				final TextView tv_card_number = (TextView) V.f(pageView, R.id.tv_card_number);
				final TextView tv_balance = (TextView) V.f(pageView, R.id.tv_balance);
				// Both buttons only open the choice fragments; the chosen items are read back from
				// SelGoods and SelService in the global map by loadSelectedItems.
				TextView add_service = (TextView) V.f(pageView, R.id.add_service);
				TextView add_goods = (TextView) V.f(pageView, R.id.add_goods);

				// 加服务 到主页面中
				add_service.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						MainFragmentController.getInstance().chgFragment(ChoiceServiceFragment.class.getName());
					}
				});

				// 加商品 到主页面中
				add_goods.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						MainFragmentController.getInstance().chgFragment(ChoiceGoodsFragment.class.getName());
					}
				});

				lv_goods = (MyListView) V.f(pageView, R.id.goods_listview);
				lv_setvice = (MyListView) V.f(pageView, R.id.service_listview);

				// Fills the goods and service lists of this form from the global map selections.
				loadSelectedItems();

				Handler reHandler = new Handler(new Handler.Callback() {

					@Override
					public boolean handleMessage(Message msg) {

						// Card reads are handled only while step1 is visible; after a successful
						// lookup step1 is hidden, so further reads are ignored until the page is
						// rebuilt.
						if (msg.what == 11014 && step1.getVisibility() == View.VISIBLE) // 读取到 NFC 卡号

						{
							Log.e("sub", "nfcId=" + (String) msg.obj);
							if (msg.obj != null) {
								String nfcId = (String) msg.obj;
								NFCCardInfo info = new NFCCardInfo();
								info.setNfc_internal_id(nfcId);

								// Looks the card up by its internal NFC id; error 111 shows the
								// no_found_nfc toast, and other errors are silent.
								SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getPeopleCard", "cardInfo",
										info, new ResultCallback() {

											@Override
											public void onError(int error) {
												if (error == 111) {
													SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.no_found_nfc));
												}
											}

											@Override
											public void processMessage(String data) {
												step1.setVisibility(View.GONE);
												Gson gson = new Gson();
												Log.e("sub", "data=" + data);
												// On success the step-one view is hidden, the
												// person's id is stored as ppid for the next order,
												// and name, card number and balance are shown; a
												// missing card or balance leaves that field blank.
												PeopleCard pc = gson.fromJson(data, PeopleCard.class);

												// 设置为当前老人id
												SdkInterfaceManager.getHostApplicationItf()
														.getGlobalMap()
														.put("ppid", "" + pc.getId());
												try {
													tv_card_number.setText(pc.getPpl_nfccard().getNfc_card_number());
												} catch (Exception e) {
													ThrowableExtension.printStackTrace(e);
												}
												tv_name.setText(pc.getPpl_name());
												// The balance string is parsed and shown with two
												// decimals; a value that does not parse leaves the
												// field empty without logging.
												try {
													tv_balance.setText(myNumFmt.format(Double.valueOf(pc.getPpl_trans_summary()
															.getBalance())));
												} catch (Exception e) {
												}
											}

										});
							}
						}
						return false;
					}
				});
				// The handler is published in the global map under NFCHandler; nfcHandler keeps
				// the same object for the identity check in onDestroyView.
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("NFCHandler", reHandler);
				nfcHandler = reHandler;

				Button btn_addOrder = (Button) V.f(pageView, R.id.btn_addOrder);
				// Builds one order per selected product and one accept entry per selected service,
				// refuses to send when both are empty, and posts them together to
				// "/app/user/addOrder".
				btn_addOrder.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ResultCallback ccb = new ResultCallback() {

							@Override
							public void onError(int error) {
								L.e("error i=" + error);
								// Error 120 shows a partial-failure toast, empties both selections
								// and reloads the pager; any other error is only logged.
								if (error == 120) {
									SdkInterfaceManager.getHostApplicationItf().toast("部分记录操作失败");

									SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelGoods", new ArrayList<Product>());
									SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
											.put("SelService", new ArrayList<OrderServicePackageInfo>());

									viewPager.removeAllViews();
									// Here adapter is the fragment's pager adapter, because the
									// list adapter is declared only in the list-page branch.
									viewPager.setAdapter(adapter);
									moveTabIndicator(0);
									highlightTab(0, tabSent, tabComplete, tabUndo, tv_addOrder);
									adapter.notifyDataSetChanged();
								}
							}

							@Override
							public void processMessage(String msg) {
								// On success the selections are emptied in the global map, the
								// pager reloads, and pageIndex returns to 0 so a later restore
								// shows the first list.
								SdkInterfaceManager.getHostApplicationItf().toast("下单成功");
								SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelGoods", new ArrayList<Product>());
								SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
										.put("SelService", new ArrayList<OrderServicePackageInfo>());

								viewPager.removeAllViews();
								viewPager.setAdapter(adapter);
								pageIndex = 0;
								moveTabIndicator(0);
								highlightTab(0, tabSent, tabComplete, tabUndo, tv_addOrder);
								adapter.notifyDataSetChanged();
							}

						};
						// Requests are built from addGoods and addServices, the lists loaded into
						// the form, not from the global map directly.
						OrderAccpetOrderAddReqInfo req = new OrderAccpetOrderAddReqInfo();
						List<OrderBasicInfoWeb> orderList = new ArrayList<OrderBasicInfoWeb>();
						List<OrderBasicInfoWeb> accpetList = new ArrayList<OrderBasicInfoWeb>();
						Object ppidObj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("ppid");
						if (addGoods != null && addGoods.size() > 0) {
							for (Product p : addGoods) {
								OrderBasicInfoWeb o = new OrderBasicInfoWeb();
								o.setProduct_id(Long.valueOf(p.getId()));
								// The person id is attached only when a card lookup has stored a
								// non-empty ppid.
								if (ppidObj != null && !TextUtils.isEmpty((String) ppidObj)) {
									o.setPpl_id(Long.valueOf((String) ppidObj));
								}
								o.setService_item_name(p.getParentCatalogName());
								o.setService_type_name(p.getCatalogName());
								// An empty or null price counts as 0, and the "￥" sign is stripped
								// before parsing, so "￥12.5" becomes 12.5 for both amount and unit
								// price with quantity 1.
								String price = p.getNowPrice();
								if (price == null || price.equals("")) {
									price = "0";
								}
								if (price.contains("￥")) {
									price = price.replace("￥", "");
								}
								o.setAmount(Double.valueOf(price));
								o.setPay_way(3);
								o.setProduct_num(1);
								o.setProduct_name(p.getName());
								o.setProduct_price(Double.valueOf(price));
								orderList.add(o);
							}
						}
						// Selected services go out with only their id.
						if (addServices != null && addServices.size() > 0) {
							for (OrderServicePackageInfo s : addServices) {
								OrderBasicInfoWeb o = new OrderBasicInfoWeb();
								o.setId(s.getId());
								accpetList.add(o);
							}
						}
						// Nothing selected shows a toast and sends no request.
						if (accpetList.size() == 0 && orderList.size() == 0) {
							SdkInterfaceManager.getHostApplicationItf().toast("请您至少选择一种商品或服务!");
							return;
						}
						req.setAccpetList(accpetList);
						req.setOrderList(orderList);

						SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/addOrder", "orderInfo", req, ccb);
					}

				});

			}
			views.add(pageView);
			((NoPreloadViewPager) container).addView(pageView);
			return pageView;
		}

		/**
		 * Null and empty strings both come back as "".
		 */
		private String textOrEmpty(String text) {
			return TextUtils.isEmpty(text) ? "" : text;
		}

		/**
		 * Maps statuses 1 to 4 to their labels; any other status yields "".
		 */
		private String statusLabel(int orderStatus) {
			String orderStatusName = "";
			switch (orderStatus) {

			case 1:
				orderStatusName = StringResolver.getString(R.string.no_send_order);
				break;
			case 2:
				orderStatusName = StringResolver.getString(R.string.had_send_order);
				break;
			case 3:
				orderStatusName = StringResolver.getString(R.string.complete);
				break;
			case 4:
				orderStatusName = StringResolver.getString(R.string.had_revocation);
				break;
			}
			return orderStatusName;
		}

		/**
		 * Page 1 loads first call ChatFragmentNavigator.showChatAndToast, which requestOrders'
		 * callbacks undo with hideChat. Pages 0, 1 and 2 request statuses 2, 3 and 4; any other
		 * position sends no request.
		 */
		private void loadTabData(List<OrderBasicInfoWeb> orders, final XListView lv_order_list, CommonAdapter<OrderBasicInfoWeb> adapter,
				int position, final int pageNo) {
			if (pageNo == 1) {
				ChatFragmentNavigator.showChatAndToast("");
			}

			int status = 0;
			switch (position) {
			case 0:
				status = 2;
				requestOrders(orders, adapter, "/app/user/getorderlist", status, pageNo, lv_order_list);
				break;
			case 1:
				status = 3;
				requestOrders(orders, adapter, "/app/user/getorderlist", status, pageNo, lv_order_list);
				break;
			case 2:
				status = 4;
				requestOrders(orders, adapter, "/app/user/getorderlist", status, pageNo, lv_order_list);
				break;
			}
		}

		/**
		 * Both callbacks hide the indicator, rebind the list and end the pull gesture, stopRefresh
		 * for page 1 and stopLoadMore for later pages, so the list never stays in its loading
		 * state.
		 */
		public void requestOrders(final List<OrderBasicInfoWeb> orders, final CommonAdapter<OrderBasicInfoWeb> adapter, String url,
				final int return_status, final int pageNo, final XListView lv_order_list) {
			L.e("发送获取工单列表请求");
			ResultCallback ccb = new ResultCallback() {

				@Override
				public void onError(int error) {
					L.e("error i=" + error);
					ChatFragmentNavigator.hideChat();

					adapter.setData(orders);
					adapter.notifyDataSetChanged();
					if (pageNo == 1) {
						lv_order_list.stopRefresh();
					} else {
						lv_order_list.stopLoadMore();
					}
				}

				@Override
				public void processMessage(String msg) {
					Log.e("sub", "工单列表=" + msg);
					ChatFragmentNavigator.hideChat();
					// An empty body, "[]" or "{}" leaves the list as it was but still ends the
					// gesture below.
					if (!TextUtils.isEmpty(msg) && !msg.equals("[]") && !msg.equals("{}")) {
						try {
							JSONObject jsonObject = new JSONObject(msg);
							List<OrderBasicInfoWeb> newOrders = JsonUtils.jsonToList(jsonObject.getString("result"),
									new TypeToken<List<OrderBasicInfoWeb>>() {
									}.getType());

							// Page 1 replaces the list while later pages append, so refresh shows
							// only fresh results and paging accumulates them.
							if (pageNo == 1) {
								orders.clear();
							}
							orders.addAll(newOrders);

							try {
								// Stores this status's total, then sets the badge from the status
								// 2 total only; a status 3 response therefore re-applies the
								// stored status 2 count, or hides the badge if none is stored.
								orderTotalCountMap.put(return_status, Integer.valueOf(jsonObject.get("totalCount").toString()));
								int orderCount = 0;
								if (orderTotalCountMap.get(2) != null) {
									orderCount = orderTotalCountMap.get(2);
								}
								if (orderCount > 0) {
									tvOrderCount.setVisibility(View.VISIBLE);
									tvOrderCount.setText(orderTotalCountMap.get(2) + "");
								} else {
									tvOrderCount.setVisibility(View.GONE);
									tvOrderCount.setText("");
								}
							} catch (NumberFormatException e) {
								ThrowableExtension.printStackTrace(e);
							} catch (Exception e) {
								ThrowableExtension.printStackTrace(e);
							}
						} catch (Exception e) {
							L.e(e.toString());
						}
					}

					adapter.setData(orders);
					adapter.notifyDataSetChanged();
					if (pageNo == 1) {
						lv_order_list.stopRefresh();
					} else {
						lv_order_list.stopLoadMore();
					}
				}
			};
			OrderInfo req = new OrderInfo();
			req.setOrder_status(return_status);
			req.setPageNo(pageNo);
			SdkInterfaceManager.getHostNetItf().c2s_cmd(url, "orderInfo", req, ccb);
		}

		/**
		 * Titles are keyed 1 to 4 to the four status labels; position 0 returns "".
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
			case 1:
				return StringResolver.getString(R.string.no_send_order);
			case 2:
				return StringResolver.getString(R.string.had_send_order);
			case 3:
				return StringResolver.getString(R.string.complete);
			case 4:
				return StringResolver.getString(R.string.had_revocation);
			}
			return "";
		}

		/**
		 * Fixed at four pages: three order lists and the order-entry form.
		 */
		@Override
		public int getCount() {
			return 4;
		}

		/**
		 * instantiateItem returns the page view itself as its key, so identity comparison matches
		 * page and view.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Copies the SelGoods and SelService lists from the global map into addGoods and addServices
	 * and binds them to the two selection lists, each row with a delete icon.
	 */
	public void loadSelectedItems() { // 下订单 加的服务、商品加载
		Log.e("sub", "getCurrentItem=" + viewPager.getCurrentItem());
		// Does nothing unless the order-entry page is the current item.
		if (viewPager.getCurrentItem() != tab4)
			return;
		Object SelGoodsobj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("SelGoods");
		addGoods.clear();
		if (SelGoodsobj != null) {
			// The stored value must be an ArrayList of the matching type; anything else throws
			// ClassCastException here.
			addGoods.addAll((ArrayList<Product>) SelGoodsobj);
		}

		Object SelServiceobj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("SelService");
		addServices.clear();
		if (SelServiceobj != null) {
			addServices.addAll((ArrayList<OrderServicePackageInfo>) SelServiceobj);
		}
		// Goods rows show id, name and the price with a "￥" prefix.
		lv_goods_adapter = new CommonAdapter<Product>(getOwner(), addGoods, R.layout.item_addordr_choice) {
			@Override
			public void convert(ViewHolder helper, final Product item) {

				bindProductRow(helper, item);
			}

			public void bindProductRow(ViewHolder helper, final Product p) {
				TextView tv_cid = (TextView) helper.getView(R.id.tv_cid);// 拿到Item的xml布局
				TextView tv_name = (TextView) helper.getView(R.id.tv_name);
				TextView tv_price = (TextView) helper.getView(R.id.tv_price);

				ImageView iv_del = (ImageView) helper.getView(R.id.iv_del);
				iv_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deleting removes the item from addGoods and stores that same list under
						// SelGoods, then asks noticeHandler to redraw the goods list.
						addGoods.remove(p);
						SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelGoods", addGoods);
						noticeHandler.sendEmptyMessage(1101);
					}
				});

				tv_cid.setText("" + p.getId());
				tv_name.setText(p.getName());
				tv_price.setText("￥" + p.getNowPrice());
			}
		};
		lv_goods.setAdapter(lv_goods_adapter);

		lv_setvice_adapter = new CommonAdapter<OrderServicePackageInfo>(getOwner(), addServices, R.layout.item_addordr_choice) {
			@Override
			public void convert(ViewHolder helper, final OrderServicePackageInfo item) {
				bindServiceRow(helper, item);
			}

			public void bindServiceRow(ViewHolder helper, final OrderServicePackageInfo s) {
				TextView tv_cid = (TextView) helper.getView(R.id.tv_cid);// 拿到Item的xml布局
				TextView tv_name = (TextView) helper.getView(R.id.tv_name);
				TextView tv_price = (TextView) helper.getView(R.id.tv_price);

				ImageView iv_del = (ImageView) helper.getView(R.id.iv_del);
				iv_del.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addServices.remove(s);
						SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("SelService", addServices);
						noticeHandler.sendEmptyMessage(1102);
					}
				});

				// Service rows show the order number, product name and, in the price slot, the
				// service package name.
				tv_cid.setText("" + s.getOrder_no());
				tv_name.setText(s.getProduct_name());
				tv_price.setText("" + s.getService_package_name());
			}
		};
		lv_setvice.setAdapter(lv_setvice_adapter);

		// The handler is created once and reused; it exists before any delete icon can be tapped,
		// because taps arrive only after this method has returned.
		if (noticeHandler == null) {
			noticeHandler = new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 1101:
						if (lv_goods_adapter != null)
							lv_goods_adapter.notifyDataSetChanged();
						break;
					case 1102:
						if (lv_setvice_adapter != null)
							lv_setvice_adapter.notifyDataSetChanged();
						break;
					}
					return false;
				}
			});
		}
	}

}
