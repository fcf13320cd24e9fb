/*
 * Shows the details of one work order, which arrives as JSON in the fragment arguments, and lets
 * staff act on it. initView binds the views and click handlers and builds the time picker, then
 * calls loadOrderInfo. loadOrderInfo parses the JSON into orderInfo, fills the views, shows or
 * hides sections by order status, and asks the server which users can be called for the order. The
 * raw JSON stays in orderJson, and the click handlers parse it again to put ids into the host
 * global map before switching screens through MainFragmentController. A time change goes to the
 * server and, on success, updates planTime and the shown date.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.C2SMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.OrderIdBean;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.dialog.ConfirmDialog;
import com.obmevo.plugin.substitute.dialog.OrderCallDialog;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.entity.OrderInfo;
import com.obmevo.plugin.substitute.entity.QueryOrderCurrentStatusParam;
import com.obmevo.plugin.substitute.entity.StaffUpdateOrderResult;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.view.widget.TimePicker;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements View.OnClickListener so the pay buttons, the back icon and, for status 2 orders, the
 * price label all share one onClick switch keyed on the view id.
 */
public class WorkOrderInfoFragment extends BaseFragment implements View.OnClickListener {
	private TextView titleView;
	private TextView goodsNameView;
	private TextView serviceDateView;
	private TextView customerView;
	private TextView telView;
	private TextView addressView;
	private TextView levelView;
	private TextView createManView;
	private TextView orderDateView;
	private TextView orderPriceView;
	private TextView completeDateView;
	private TextView evaluateView;
	private TextView undoView;
	private TextView orderNoView;
	private TextView statusView;
	private TextView priceView;
	private TextView productPriceView;
	private TextView productCountView;
	private TextView noteView;
	private TextView changePriceReasonView;
	private TextView startDateView;
	private TextView durationDateView;
	private TextView serviceView;
	private RelativeLayout reasonLayout, priceReasonLayout, reasonPriceLayout;
	private LinearLayout completeTimeLayout, evaluateLayout, undoLayout;
	private LinearLayout startTimeLayout, durationTimeLayout, serviceLayout;
	private EditText priceEdit, reasonEdit;
	private TextView orderPriceLabel;
	private Button payForButton, payButton1, gpOrderButton;
	private LinearLayout modifyTimeLayout;
	TimePicker timePicker;
	/**
	 * Server time strings carry seconds and are parsed with this pattern, then shown through
	 * displayTimeFormat. The picker works in minuteTimeFormat, so a picked time gets ":00"
	 * appended to match this pattern again.
	 */
	SimpleDateFormat fullTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat displayTimeFormat = new SimpleDateFormat("MM月dd日 HH:mm");
	SimpleDateFormat minuteTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
	/**
	 * Always two decimals with at least one integer digit: 5 becomes "5.00" and 0.5 becomes
	 * "0.50".
	 */
	DecimalFormat priceFormat = new DecimalFormat("#0.00");
	/**
	 * Set only by hideActions and reset in initView; onDestroyView reads it to decide whether the
	 * work order list must switch its type.
	 */
	private boolean timeChanged;
	private OrderBasicInfoWeb orderInfo;

	/**
	 * The planned service time in full "yyyy-MM-dd HH:mm:ss" form. While it is empty, tapping the
	 * modify-time row does nothing.
	 */
	String planTime = "";

	/**
	 * 呼叫订单相关用户
	 */
	private ImageView sphjImage;
	/**
	 * Filled from the getuserlistbyorderno response. The call icon opens a chooser dialog when
	 * this holds more than one entry and calls directly when it holds exactly one.
	 */
	private List<FriendInfo> friendList = new ArrayList<>();
	/**
	 * "1" marks that no order was passed in; loadOrderInfo and the pay-button branch of onClick
	 * check for this value before parsing.
	 */
	String orderJson = "1";

	/**
	 * 初始化控件
	 */
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_work_order_info, container, false);
		serviceDateView = (TextView) view.findViewById(R.id.tv_info_service_date);
		customerView = (TextView) view.findViewById(R.id.tv_info_service_customer);
		telView = (TextView) view.findViewById(R.id.tv_info_tel);
		addressView = (TextView) view.findViewById(R.id.tv_info_service_adress);
		levelView = (TextView) view.findViewById(R.id.tv_info_order_level);
		createManView = (TextView) view.findViewById(R.id.tv_info_create_man);
		orderDateView = (TextView) view.findViewById(R.id.tv_info_order_date);
		orderPriceView = (TextView) view.findViewById(R.id.tv_info_order_price);
		completeDateView = (TextView) view.findViewById(R.id.tv_info_order_complete_date);
		evaluateView = (TextView) view.findViewById(R.id.tv_info_order_evaluate);
		undoView = (TextView) view.findViewById(R.id.tv_info_order_undo);
		orderNoView = (TextView) view.findViewById(R.id.tv_info_order_no);
		statusView = (TextView) view.findViewById(R.id.tv_info_status);
		payForButton = (Button) view.findViewById(R.id.btn_info_order_pay_for);
		payButton1 = (Button) view.findViewById(R.id.btn_info_order_pay_1);
		completeTimeLayout = (LinearLayout) view.findViewById(R.id.ll_info_order_complete_time);
		evaluateLayout = (LinearLayout) view.findViewById(R.id.ll_info_order_evaluate);
		undoLayout = (LinearLayout) view.findViewById(R.id.ll_info_order_undo);
		priceView = (TextView) view.findViewById(R.id.tv_price);
		productPriceView = (TextView) view.findViewById(R.id.tv_info_order_product_price);
		productCountView = (TextView) view.findViewById(R.id.tv_info_order_product_count);
		noteView = (TextView) view.findViewById(R.id.tv_info_order_note);
		changePriceReasonView = (TextView) view.findViewById(R.id.tv_change_price_reason);
		priceReasonLayout = (RelativeLayout) view.findViewById(R.id.rl_price_reason);
		reasonLayout = (RelativeLayout) view.findViewById(R.id.rl_order_reason);
		reasonPriceLayout = (RelativeLayout) view.findViewById(R.id.rl_order_reason_price);
		orderPriceLabel = (TextView) view.findViewById(R.id.tv_order_p);
		priceEdit = (EditText) view.findViewById(R.id.et_info_order_price);
		reasonEdit = (EditText) view.findViewById(R.id.et_reason);
		gpOrderButton = (Button) V.f(view, R.id.btn_gp_order);
		modifyTimeLayout = (LinearLayout) V.f(view, R.id.btn_modify_time);
		startTimeLayout = (LinearLayout) V.f(view, R.id.ll_info_order_start_time);
		durationTimeLayout = (LinearLayout) V.f(view, R.id.ll_info_order_duration_time);
		startDateView = (TextView) V.f(view, R.id.tv_info_order_start_date);
		durationDateView = (TextView) V.f(view, R.id.tv_info_order_duration_date);
		serviceLayout = (LinearLayout) V.f(view, R.id.ll_info_order_service);
		serviceView = (TextView) V.f(view, R.id.tv_info_order_service);

		sphjImage = (ImageView) V.f(view, R.id.iv_sphj);

		payForButton.setOnClickListener(this);
		payButton1.setOnClickListener(this);

		// With two or more callable users, OrderCallDialog lets the user pick one. With exactly
		// one, a flag is put in the host global map and the call starts at once. With none, the
		// tap does nothing. The icon's visibility is set later, by the user-list response.
		sphjImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					Log.e("sub","callfriends="+friendList.size());
				} catch (Exception ex) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
				}
				if (friendList!=null&&friendList.size() > 0) {

					if (friendList.size() > 1) {
						new OrderCallDialog(getOwner(), friendList).show();
					} else {
						// The key string is used as it stands. It is put into the global map
						// before the call fragment starts.
						SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("serivcecall", "true");
						CommonUtils.startCallFragment(friendList.get(0));
					}
				}


			}
		});

		view.findViewById(R.id.iv_back).setOnClickListener(this);
		titleView = (TextView) view.findViewById(R.id.tv_title);
		goodsNameView = (TextView) V.f(view, R.id.tv_goods_name);
		titleView.setText(StringResolver.resolve(R.string.workorder_info));
		// Reset on every view creation so a rebuilt view does not inherit a flag from an earlier
		// one.
		timeChanged = false;

		// Built before any click can reach the modify-time handler, because that handler calls
		// timePicker.show directly.
		initTimePicker();

		modifyTimeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The picker expects minute precision, so planTime is parsed with seconds and
					// reformatted without them. A parse failure is printed and the picker stays
					// closed.
					if(!planTime.equals("")){
						timePicker.show(minuteTimeFormat.format(fullTimeFormat.parse(planTime)));
					}
				} catch (Exception ex) {
					com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
				}
			}
		});

		// Only the class name goes to chgFragment. The order id and person id reach the next
		// screen through the host global map entries set just before the switch.
		gpOrderButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("OrderBasicInfoWeb",orderJson);
				OrderBasicInfoWeb web = JsonUtils.jsonToBean(orderJson, OrderBasicInfoWeb.class);
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("nurseOrderId", web.getId());
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("peopId", web.getPpl_id());
				MainFragmentController.getInstance().chgFragment(RevisedWorkOrderFragment.class.getName());
			}
		});


		// Runs after every view lookup and listener above, because it sets text, visibility and
		// the price-label listener on those views.
		loadOrderInfo();

		telView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dials the trimmed text of telView. ACTION_CALL places the call without a dialer
				// step, and Android requires the CALL_PHONE permission for it.
				Intent intent = new Intent("android.intent.action.CALL",
						Uri.parse("tel:" + telView.getText().toString().trim()));
				startActivity(intent);
			}
		});

		return view;
	}

	/**
	 * The selectable range runs from now to the same minute one year later. The end is made by
	 * replacing the year text in the formatted start: if now formats as Y-MM-dd HH:mm, the end is
	 * (Y+1)-MM-dd HH:mm.
	 */
	private void initTimePicker() {
		Date date = new Date();
		String dateStr = minuteTimeFormat.format(date);
		// The year is the first dash-separated field of the formatted current time.
		int year = Integer.valueOf(dateStr.split("-")[0]);
		timePicker = new TimePicker(getOwner(), new TimePicker.OnTimeSelectListener() {
			@Override
			public void onTimeSelected(final String time) {
				// On selection, an OrderInfo carrying the order id and the picked time plus ":00"
				// is sent to updateorder. Success shows a toast, updates the shown date and stores
				// the new planTime, so the next picker opening starts there. Failure only shows a
				// toast and leaves planTime unchanged.
				OrderInfo webParm = new OrderInfo();
				Bundle bundle = new Bundle();
				bundle.putString("OrderBasicInfoWeb", orderJson);
				OrderBasicInfoWeb web = JsonUtils.jsonToBean(orderJson, OrderBasicInfoWeb.class);
				webParm.setOrder_id(String.valueOf(web.getId()));
				webParm.setService_plan_time(time + ":00");
				SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/updateorder", "encodeInfo", webParm, new ResultCallback() {
					@Override
					public void processMessage(String s) {
						SdkInterfaceManager.getHostApplicationItf().toast("修改服务时间成功");
						try {
							// The picked minute string is shown in month-day form. If parsing
							// fails, the success toast has already appeared, but the view and
							// planTime keep their old values.
							serviceDateView.setText(displayTimeFormat.format(minuteTimeFormat.parse(time)));
							planTime = time + ":00";
						} catch (ParseException e1) {

						}
					}

					@Override
					public void onError(int i) {
						SdkInterfaceManager.getHostApplicationItf().toast("修改服务时间失败~");
					}
				});
			}
		}, dateStr, dateStr.replace(year + "", (year + 1) + ""));
		timePicker.setLoop(true);
		timePicker.setCancelable(true);
	}

	/**
	 * With no arguments, or with no order key (which yields the default "1"), the views keep their
	 * inflated content.
	 */
	private void loadOrderInfo() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			try {
				orderJson = bundle.getString("OrderBasicInfoWeb", "1");
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			if(orderJson.equals("1")){}else {
				try {
					orderInfo = JsonUtils.jsonToBean(orderJson, OrderBasicInfoWeb.class);
					//查询可呼叫的订单用户
					OrderIdBean orderIdBean = new OrderIdBean();
					orderIdBean.setOrder_id(orderInfo.getId() + "");
					// Asynchronous request. Only users with a non-empty topic_tome are copied into
					// friendList as FriendInfo, taking id, name, device serial, topic and online
					// flag. The call icon becomes visible only if at least one user is kept. On
					// error the response is only logged and the icon keeps its current visibility.
					SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getuserlistbyorderno", "order", orderIdBean, new ResultCallback() {
						@Override
						public void processMessage(String s) {
							Log.e("sub","s="+s);
							Type type = new com.google.gson.reflect.TypeToken<List<UserInfo>>() {
							}.getType();
							List<UserInfo> userInfoList = new com.google.gson.Gson().fromJson(s, type);
							if (friendList == null) {
								friendList = new ArrayList<>();
							}
							// Cleared first so a repeated response replaces the entries instead of
							// appending to them.
							friendList.clear();
							if (userInfoList != null && userInfoList.size() != 0 && userInfoList.size() != 0) {
								for (UserInfo userInfo : userInfoList) {
									if (userInfo.getTopic_tome() != null && !userInfo.getTopic_tome().equals("")) {
										FriendInfo friendInfo = new FriendInfo();

										friendInfo.setFriend_id(userInfo.getId());
										friendInfo.setUser_name(userInfo.getUser_name());
										friendInfo.setDevice_serial_num(userInfo.getDevice_serial_num());
										friendInfo.setTopic_tome(userInfo.getTopic_tome());
										friendInfo.setUser_online(userInfo.getUser_online());
										friendList.add(friendInfo);
									}
								}
								if (friendList.size() == 0) {
									sphjImage.setVisibility(View.GONE);
								} else {
									sphjImage.setVisibility(View.VISIBLE);
								}
							} else {
								sphjImage.setVisibility(View.GONE);
							}
						}

						@Override
						public void onError(int i) {
							Log.e("sub", "GET_USER_INFO_LIST_BY_ORDER_NO_URL ERROR=" + i);
						}
					});


					// Filling the views does not wait for the user-list request above; the two run
					// independently.
					orderNoView.setText(nonNullText(orderInfo.getOrder_no()));
					// Only dispatched orders (status 2) make the price label clickable, which
					// toggles the price-reason area in onClick.
					if(orderInfo.getOrder_status()==2){
						orderPriceLabel.setOnClickListener(this);
					}
					// Defaults before the status switch: the gp button and modify-time row are
					// shown, and the start, duration and service rows are hidden. Statuses 3 and 4
					// override some of these.
					gpOrderButton.setVisibility(View.VISIBLE);
					modifyTimeLayout.setVisibility(View.VISIBLE);
					startTimeLayout.setVisibility(View.GONE);
					durationTimeLayout.setVisibility(View.GONE);
					serviceLayout.setVisibility(View.GONE);

					try {
						// Status 1 only sets the text. Status 2 colours the status and date red.
						// Statuses 3 and 4 grey them out and hide the pay, gp and modify-time
						// controls. Status 3 also shows the price-change reason when one exists,
						// plus start, duration and items for type 4. Any other value changes
						// nothing. An exception is printed and filling continues.
						switch (orderInfo.getOrder_status()) {
							case 1:
								statusView.setText("未派单");
								break;
							case 2:
								statusView.setText("已派单");
								statusView.setTextColor(getResources().getColor(R.color.red));
								serviceDateView.setTextColor(getResources().getColor(R.color.red));
								break;
							case 3:
								statusView.setText("已完成");
								statusView.setTextColor(getResources().getColor(R.color.black54));
								payForButton.setVisibility(View.GONE);
								payButton1.setVisibility(View.GONE);
								serviceDateView.setTextColor(getResources().getColor(R.color.black54));
								if (!TextUtils.isEmpty(orderInfo.getChange_amount_reason())) {
									priceReasonLayout.setVisibility(View.VISIBLE);
									// A null changed amount is shown as "0".
									priceView.setText(orderInfo.getChanged_amount() == null ? "0" : "" + orderInfo.getChanged_amount());
									changePriceReasonView.setText(orderInfo.getChange_amount_reason());
								}
								gpOrderButton.setVisibility(View.GONE);
								modifyTimeLayout.setVisibility(View.GONE);
								if (orderInfo.getOrder_type() == 4) {
									startTimeLayout.setVisibility(View.VISIBLE);
									durationTimeLayout.setVisibility(View.VISIBLE);
									serviceLayout.setVisibility(View.VISIBLE);
									try {
										// A parse failure, including on an empty string, leaves
										// startDateView as inflated.
										startDateView.setText(displayTimeFormat.format(fullTimeFormat.parse(nonNullText(nonNullText(orderInfo.getService_start_time_str())))));
									} catch (ParseException e) {

									}
									durationDateView.setText(orderInfo.getEffective_service_duration() + "小时");
									String serString = "";
									// Item names are joined with commas, so items A, B and C give
									// "A,B,C" and an empty list gives "".
									for (int i = 0; i < orderInfo.getItemList().size(); i++) {
										if (i == 0) {
											serString += orderInfo.getItemList().get(i).getItem_name();
										} else {
											serString += ("," + orderInfo.getItemList().get(i).getItem_name());
										}
									}

									serviceView.setText(serString);
								}
								break;
							case 4:
								statusView.setText("已撤销");
								statusView.setTextColor(getResources().getColor(R.color.black54));
								payForButton.setVisibility(View.GONE);
								payButton1.setVisibility(View.GONE);
								serviceDateView.setTextColor(getResources().getColor(R.color.black54));
								gpOrderButton.setVisibility(View.GONE);
								modifyTimeLayout.setVisibility(View.GONE);
								break;
						}

					}catch(Exception e){
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					}
					// A second status check controls the completion, evaluation and undo rows.
					// Status 2 hides all three, status 3 shows completion and evaluation, and
					// status 4 shows only undo. Status 1 and other values leave the layout
					// defaults.
					if (orderInfo.getOrder_status() == 2) {
						completeTimeLayout.setVisibility(View.GONE);
						evaluateLayout.setVisibility(View.GONE);
						undoLayout.setVisibility(View.GONE);
					} else if (orderInfo.getOrder_status() == 3) {
						completeTimeLayout.setVisibility(View.VISIBLE);
						evaluateLayout.setVisibility(View.VISIBLE);
						undoLayout.setVisibility(View.GONE);
					} else if (orderInfo.getOrder_status() == 4) {
						completeTimeLayout.setVisibility(View.GONE);
						evaluateLayout.setVisibility(View.GONE);
						undoLayout.setVisibility(View.VISIBLE);
					}

					goodsNameView.setText(nonNullText(orderInfo.getProduct_name()));
					try {
						// planTime is assigned before the parse, so it keeps the raw string even
						// when parsing fails. An empty string fails the parse, leaves
						// serviceDateView unchanged and makes the modify-time tap a no-op.
						planTime = nonNullText(orderInfo.getService_plan_time_str());
					serviceDateView.setText(displayTimeFormat.format(fullTimeFormat.parse(nonNullText(orderInfo.getService_plan_time_str()))));
					}catch (ParseException e){}
					customerView.setText(nonNullText(orderInfo.getPpl_name()));
					telView.setText(nonNullText(orderInfo.getContact_phone()));
					StringBuilder stringBuilder = new StringBuilder();
					// The parts are joined without separators in this order: l1, l2, l3, street,
					// community, address. Null parts add nothing.
					stringBuilder.append(orderInfo.getPpl_address_l1() == null ? "" : orderInfo.getPpl_address_l1())
							.append(orderInfo.getPpl_address_l2() == null ? "" : orderInfo.getPpl_address_l2())
							.append(orderInfo.getPpl_address_l3() == null ? "" : orderInfo.getPpl_address_l3())
							.append(orderInfo.getDistribution_street() == null ? "" : orderInfo.getDistribution_street())
							.append(orderInfo.getDistribution_community() == null ? "" : orderInfo.getDistribution_community())
							.append(orderInfo.getDistribution_address() == null ? "" : orderInfo.getDistribution_address());
					addressView.setText(stringBuilder.toString());
					try {
						// Exceptions from the level and the fields below are swallowed so each
						// remaining field still gets filled.
						setLevel(orderInfo.getOrder_level());
					} catch (Exception e) {

					}
					try {
						createManView.setText(nonNullText(orderInfo.getCreate_operator_name()));
					} catch (Exception e) {

					}
					try {
						productCountView.setText(nonNullText(String.valueOf(orderInfo.getProduct_num())));
					} catch (Exception e) {

					}
					Double productPrice = orderInfo.getProduct_price();
					// A null price shows empty text; 12.5 shows "¥12.50".
					productPriceView.setText(productPrice != null ? "¥" + priceFormat.format(productPrice) : "");
					try {
						orderDateView.setText(displayTimeFormat.format(fullTimeFormat.parse(nonNullText(orderInfo.getCreate_time_str()))));
					} catch (ParseException e) {
						com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
					}
					// A null amount shows only the currency sign.
					orderPriceView.setText("¥" + (orderInfo.getAmount() == null ? "" : "" + priceFormat.format(orderInfo.getAmount())));
					try{
					// An empty or unparsable completion time leaves the view as inflated.
					completeDateView.setText(displayTimeFormat.format(fullTimeFormat.parse(nonNullText(nonNullText(orderInfo.getService_completion_time_str())))));
					}catch (ParseException e){}
				noteView.setText(nonNullText(orderInfo.getOrder_note()));
			// Values 1, 2 and 3 map to three rating labels. A null or any other value leaves the
			// view unchanged.
			if (orderInfo.getService_evaluation() != null) {
				switch (orderInfo.getService_evaluation()) {
					case 1:
						evaluateView.setText("好评");
						break;
					case 2:
						evaluateView.setText("中评");
						break;
					case 3:
						evaluateView.setText("差评");
						break;
				}
			}
					undoView.setText(nonNullText(orderInfo.getUndo_reason()));
			}catch (Exception ex) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(ex);
			}
		}
	}
	}

	@Override
	public void onShow() {
		super.onShow();
	}

	/**
	 * Hides both pay buttons and sets timeChanged, so that leaving this screen makes the work
	 * order list switch its type.
	 */
	public void hideActions(String orderNo) {
		timeChanged = true;
		payForButton.setVisibility(View.GONE);
		payButton1.setVisibility(View.GONE);
	}

	@Override
	public String getRealName() {
		return "WorkOrderInfo";
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs only if timeChanged is set and the controller's current tag is the
		// WorkOrderFragment class name. The fragment found under that tag is cast to
		// WorkOrderFragment and told to switch to type 1.
		if (timeChanged && MainFragmentController.getInstance().currentTag.equals(WorkOrderFragment.class.getName())) {
			((WorkOrderFragment) MainFragmentController.getInstance().getFragmentByTag(WorkOrderFragment.class.getName())).switchOrderType(1);
		}
	}

	/**
	 * Level 1 shows the comment string in black54; every other level shows the urgent string in
	 * level_red. The colour span covers the whole text.
	 */
	private void setLevel(int level) {
		String sLevel;
		ForegroundColorSpan redSpan;
		StringBuilder builder = new StringBuilder();
		if (level == 1) {
			redSpan = new ForegroundColorSpan(getOwner().getResources().getColor(R.color.black54));
			builder.append(StringResolver.resolve(R.string.comment));
		} else {
			redSpan = new ForegroundColorSpan(getOwner().getResources().getColor(R.color.level_red));
			builder.append(StringResolver.resolve(R.string.urgent));
		}
		sLevel = builder.toString();
		SpannableStringBuilder ssb = new SpannableStringBuilder(sLevel);
		ssb.setSpan(redSpan, 0, sLevel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		levelView.setText(ssb);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_info_order_pay_1:
			case R.id.btn_info_order_pay_for:
				// The "1" marker skips everything. Type 3 puts the id, person id and name in the
				// global map and opens ExecuteSpecialOrderFragment with the order bundle. Type 4
				// first asks the server for the current status. All other types open
				// ExecuteOrderFragment directly.
				if (!orderJson.equals("1")) {
					Bundle bundle = new Bundle();
					bundle.putString("OrderBasicInfoWeb", orderJson);
					OrderBasicInfoWeb web = JsonUtils.jsonToBean(orderJson, OrderBasicInfoWeb.class);
					if (web.getOrder_type() == 3) {
						SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("nurseOrderId", web.getId());
						SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("peopId", web.getPpl_id());
						SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("peopName", web.getPpl_name());
						MainFragmentController.getInstance().chgFragment(ExecuteSpecialOrderFragment.class.getName(), bundle);
					} else if (web.getOrder_type() == 4) {

						QueryOrderCurrentStatusParam param = new QueryOrderCurrentStatusParam();
						param.setId(web.getId());
						SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/queryeordercurrentstatus",
								"encodeInfo", param, new ResultCallback() {
									@Override
									public void processMessage(String s) {
										Log.e("sub", "SERVICE_STAFF_QUERY_ORDER_CURRENT_STATUS_URL=" + s);
										StaffUpdateOrderResult result = new com.google.gson.Gson().fromJson(s, StaffUpdateOrderResult.class);
										// An empty service start time means execution has not
										// begun, so OldMenProjectFragment opens with just the
										// order. Otherwise the status JSON is added to the bundle
										// and ExecuteOrderFragment opens.
										if (s == null || result.getService_start_time().equals("")) {
											MainFragmentController.getInstance().chgFragment(OldMenProjectFragment.class.getName(), bundle);
										} else {
											bundle.putString("StaffUpdateOrderResult", s);
											MainFragmentController.getInstance().chgFragment(ExecuteOrderFragment.class.getName(), bundle);

										}
									}

									// On error nothing happens and the user stays on this screen.
									@Override
									public void onError(int i) {

									}
								});

					} else {
						MainFragmentController.getInstance().chgFragment(ExecuteOrderFragment.class.getName(), bundle);
					}
				}
				break;
			// The completion call is sent only after the dialog is confirmed. It uses orderInfo's
			// id and an empty third argument. Cancel only dismisses the dialog.
			case R.id.btn_order_complete: {
				// 完成订单
				final ConfirmDialog confirmDialog = new ConfirmDialog(getOwner());
				confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
					@Override
					public void onCancel() {
						confirmDialog.dismiss();
					}

					@Override
					public void onConfirm() {
						C2SMethod.operateOrder("" + orderInfo.getId(), "/app/user/completeorder", "");
						confirmDialog.dismiss();
					}
				});
				confirmDialog.show();
			}
			break;
			case R.id.iv_back:
				MainFragmentController.getInstance().chgFragment("back");
				break;
			// Toggles the price-editing area. When the reason row is GONE, both reason layouts
			// appear and payButton1 hides; when it is VISIBLE, this reverses. INVISIBLE matches
			// neither branch, so nothing changes.
			case R.id.tv_order_p: {
				// 修改订单价格
				if (reasonLayout.getVisibility() == View.GONE) {
					reasonPriceLayout.setVisibility(View.VISIBLE);
					reasonLayout.setVisibility(View.VISIBLE);
					payButton1.setVisibility(View.GONE);
				} else {
					if (reasonLayout.getVisibility() == View.VISIBLE) {
						reasonPriceLayout.setVisibility(View.GONE);
						reasonLayout.setVisibility(View.GONE);
						payButton1.setVisibility(View.VISIBLE);
					}
				}
			}
			break;
			default:
				break;
		}
		// Runs after every click that reaches this switch, including ids that fall to default.
		hideKeyboard(v);
	}

	/**
	 * Maps both null and "" to "", so views never get null text.
	 */
	private String nonNullText(String str) {
		return TextUtils.isEmpty(str) ? "" : str;
	}

	private void hideKeyboard(View v) {
		// Uses the clicked view's window token, so the keyboard is hidden for the window that view
		// belongs to.
		InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
	}
}
