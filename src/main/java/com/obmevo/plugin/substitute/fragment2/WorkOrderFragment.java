/*
 * Shows the signed-in user's work orders, fetched from the host network interface and filtered by
 * order status 2, 3 or 4 through three tabs. initView inflates the layout, builds a list adapter
 * that fills each row and opens a detail screen when the row is tapped, and then picks the
 * starting status. The starting status comes from a one-shot "orderType" entry in the host's
 * global map, and a status of 2 is loaded when that entry is missing. switchOrderType highlights
 * the matching tab and calls loadOrders, whose callback replaces orderList and refreshes the
 * adapter.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.L;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.entity.OrderInfo;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 工单列表，可按已派单/已完成/已撤销切换
 */
public class WorkOrderFragment extends BaseFragment implements View.OnClickListener {

    private ImageView backButton;
    private ListView listView;
    com.obmevo.plugin.substitute.adapter.CommonAdapter<OrderBasicInfoWeb> orderAdapter;
    /**
     * Each response replaces this list as a whole, and the new list is handed to the adapter
     * through setData; bindOrder also reads it to decide whether to fill a row at all.
     */
    private List<OrderBasicInfoWeb> orderList = new ArrayList<>();
    private TextView sendOrderTab, completeTab, undoTab;
    /**
     * Kept in status order 2, 3, 4 so that highlightTab can restyle all three in one loop.
     */
    private TextView[] tabs;
    private int normalTextColor, selectedTextColor;
    private int normalBackground, selectedBackground;
    private LinearLayout emptyView;

    /**
     * The same formatter instances are shared by every row that bindOrder fills: one parses the
     * server's time strings and the other formats them for display.
     */
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日 HH:mm");
    /**
     * The pattern gives at least one integer digit and exactly two decimals, so 5 becomes "5.00"
     * and 0.5 becomes "0.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("#0.00");



    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_work_order1, container, false);
        listView = (ListView) view.findViewById(R.id.lv_work_order);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        sendOrderTab = (TextView) view.findViewById(R.id.tv_had_send_order);
        completeTab = (TextView) view.findViewById(R.id.tv_had_complete);
        undoTab = (TextView) view.findViewById(R.id.tv_had_undo);
        emptyView = (LinearLayout) view.findViewById(R.id.lv_noorder);

        tabs = new TextView[]{sendOrderTab, completeTab, undoTab};

        normalTextColor = getOwner().getResources().getColor(R.color.txt_username);
        selectedTextColor = getOwner().getResources().getColor(R.color.level_red);
        // These hold resource ids, not drawables, because highlightTab passes them to
        // setBackgroundResource.
        normalBackground = R.drawable.bg_gray;
        selectedBackground = R.drawable.red_layer;

        sendOrderTab.setOnClickListener(this);
        completeTab.setOnClickListener(this);
        undoTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Both branches of the loadOrders callback call hideChat, which pairs with this call
        // around the first request.
        ChatFragmentNavigator.showChatAndToast("");

        // Writes an empty string under a key equal to the current user's id, which overwrites any
        // value stored there before.
        SdkPreferenceUtil.getInstance().setString("" + SdkInterfaceManager.getHostApplicationItf().get_me().getId(), "");


        // The adapter starts with the same orderList reference; convert only casts each item and
        // delegates to bindOrder.
        orderAdapter = new com.obmevo.plugin.substitute.adapter.CommonAdapter(getOwner(), orderList, R.layout.item_work_order) {
            @Override
            public void convert(com.obmevo.plugin.substitute.adapter.ViewHolder holder, final Object o) {
                bindOrder(holder, (OrderBasicInfoWeb)o);
            }

            public void bindOrder(com.obmevo.plugin.substitute.adapter.ViewHolder holder, final OrderBasicInfoWeb order) {
                // When orderList is null or empty the row is left unbound. This check reads the
                // fragment's current list, not the item being bound.
                if (orderList != null && orderList.size() > 0) {
                    View view = holder.getConvertView();
                    TextView orderName = (TextView) view.findViewById(R.id.tv_item_order_name);
                    TextView orderPrice = (TextView) view.findViewById(R.id.tv_item_order_price);
                    TextView orderState = (TextView) view.findViewById(R.id.tv_item_order_state);
                    TextView orderCreateTime = (TextView) view.findViewById(R.id.tv_item_order_create_time);
                    TextView orderServiceTime = (TextView) view.findViewById(R.id.tv_item_service_time);
                    TextView orderServiceName = (TextView) view.findViewById(R.id.tv_item_order_service_customer);
                    ImageView iv_item_icon = (ImageView) view.findViewById(R.id.iv_item_order_icon);
                    orderName.setText(emptyIfNull(order.getProduct_name()));
                    // A null amount leaves the bare "¥" with no digits.
                    orderPrice.setText("¥" + (order.getAmount() == null ? "" : priceFormat.format(order.getAmount())));
                    orderState.setText("" +  statusText(order.getOrder_status()));

                    // The pattern "yyyy-MM-dd HH:mm:ss" is reshown as "MM月dd日 HH:mm", which drops
                    // the year and seconds. A null, empty or badly formed string fails to parse
                    // and clears the field.
                    try {
                        orderCreateTime.setText("下单时间:" + monthDayFormat.format(dateTimeFormat.parse(emptyIfNull(order.getCreate_time_str()))));
                    } catch (ParseException e) {
                        orderCreateTime.setText("");
                    }
                    try {
                        orderServiceTime.setText(monthDayFormat.format(dateTimeFormat.parse(emptyIfNull(order.getService_plan_time_str()))));
                    } catch (ParseException e) {
                        orderServiceTime.setText("");
                    }
                    // Only status 2 (dispatched) shows the service time in red, and every other
                    // status uses the grey colour. Setting both branches matters because list rows
                    // are reused.
                    if (order.getOrder_status() == 2) {
                        orderServiceTime.setTextColor(getResources().getColor(R.color.red));
                    } else {
                        orderServiceTime.setTextColor(getResources().getColor(R.color.black54));
                    }
                    orderServiceName.setText(emptyIfNull(order.getPpl_name()));
                    // The image URL is built from the store_img string plus the product picture
                    // path. Picasso shows work_order_balck if the load fails.
                    String ss="http://"+getResources().getString(R.string.store_img)+order.getProduct_picture();
                    com.squareup.picasso.Picasso.with(getOwner()).load(ss).error(R.drawable.work_order_balck).into(iv_item_icon);
                    // The listener captures this row's final order and serialises it to JSON under
                    // the key "OrderBasicInfoWeb" for WorkOrderInfoFragment to read.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            args.putString("OrderBasicInfoWeb", JsonUtils.objectToJson(order));
                            MainFragmentController.getInstance().chgFragment(WorkOrderInfoFragment.class.getName(), args);
                        }
                    });
                }
            }
        };
        listView.setAdapter(orderAdapter);
        listView.setEmptyView(emptyView);
        // The entry is cast to Integer, so any other type stored under "orderType" would throw.
        // Values other than 2, 3 or 4 fall through and load nothing.
        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("orderType");
        if (obj != null) {
            Integer orderType = (Integer) obj;
            switch (orderType) {
                case 2:
                    switchOrderType(2);
                    loadOrders("/app/user/getorderlist", orderType);
                    break;
                case 3:
                    switchOrderType(3);
                    loadOrders("/app/user/getorderlist", orderType);
                    break;
                case 4:
                    switchOrderType(4);
                    loadOrders("/app/user/getorderlist", orderType);
                    break;
                default:
            }
            // The key is removed after it is read, so a later rebuild of this view falls back to
            // status 2.
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("orderType");
        } else {
            // Without a stored type, status 2 is requested directly and switchOrderType is
            // skipped, so no tab is restyled here.
            loadOrders("/app/user/getorderlist", 2);
        }
        return view;
    }

    @Override
    public String getRealName() {
        return "WorkOrder";
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    /**
     * The path a is sent to the host's c2s_cmd with an OrderInfo whose only field set here is
     * order_status i, under the name "orderInfo".
     */
    public void loadOrders(String a, int i) {
        L.e("发送获取工单列表请求");
        ResultCallback resultCallback = new ResultCallback() {
            @Override
            public void processMessage(String s) {
                L.e("s=" + s);
                ChatFragmentNavigator.hideChat();
                // Both an empty body and "[]" produce an empty list. If parsing fails, an empty
                // list is shown.
                if (!TextUtils.isEmpty(s) && !s.equals("[]")) {
                    try {
                        // The body must be a JSON object whose "result" field holds a JSON array
                        // string, which Gson turns into OrderBasicInfoWeb items through the type
                        // token. A missing field or malformed text goes to the catch block.
                        orderList = JsonUtils.jsonToList(new org.json.JSONObject(s).getString("result"), new com.google.gson.reflect.TypeToken<List<OrderBasicInfoWeb>>() {
                        }.getType());
                    } catch (Exception e) {
                        L.e(e.toString());
                        orderList = new ArrayList<>();
                    }
                } else {
                    orderList = new ArrayList<>();
                }
                // The adapter keeps its own reference, so the new list must be passed through
                // setData before notifyDataSetChanged. After a successful response the list
                // scrolls back to the first row.
                orderAdapter.setData(orderList);
                orderAdapter.notifyDataSetChanged();
                listView.setSelection(0);
            }

            @Override
            public void onError(int i) {
                L.e("error i=" + i);
                ChatFragmentNavigator.hideChat();
                orderList = new ArrayList<>();
                orderAdapter.setData(orderList);
                orderAdapter.notifyDataSetChanged();
            }
        };
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setOrder_status(i);
        SdkInterfaceManager.getHostNetItf().c2s_cmd(a, "orderInfo", orderInfo, resultCallback);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // "back" is passed to the shared controller as a fragment name, not a class name.
                MainFragmentController.getInstance().chgFragment("back");
                break;
            // Each tab shows the chat indicator again, and the callback of the request started by
            // switchOrderType hides it.
            case R.id.tv_had_send_order:
                switchOrderType(2);
                ChatFragmentNavigator.showChatAndToast("");
                break;
            case R.id.tv_had_complete:
                switchOrderType(3);
                ChatFragmentNavigator.showChatAndToast("");
                break;
            case R.id.tv_had_undo:
                switchOrderType(4);
                ChatFragmentNavigator.showChatAndToast("");
                break;
            default:
        }

    }

    /**
     * The tab is restyled before the request is sent. An unknown type still sends a request, but
     * no tab changes.
     */
    public void switchOrderType(int type) {
        switch (type) {
            case 2:
                highlightTab(sendOrderTab);
                break;
            case 3:
                highlightTab(completeTab);
                break;
            case 4:
                highlightTab(undoTab);
                break;
        }
        loadOrders("/app/user/getorderlist", type);
    }

    /**
     * Tabs are compared by reference, so exactly one tab in the array gets the selected style, or
     * none does if the view is not one of the tabs.
     */
    private void highlightTab(TextView tab) {
        for (TextView tv : tabs) {
            if(tab == tv) {
                tv.setTextColor(selectedTextColor);
                tv.setBackgroundResource(selectedBackground);
            } else {
                tv.setTextColor(normalTextColor);
                tv.setBackgroundResource(normalBackground);
            }
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both return "" and any other string comes
     * back unchanged.
     */
    private String emptyIfNull(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    /**
     * Statuses 1 to 4 map to string resources through StringResolver, and any other value gives an
     * empty label.
     */
    private String statusText(int order_status) {
        switch (order_status) {
            case 1: return  com.obmevo.plugin.substitute.webrtc.util.StringResolver.getString(R.string.no_send_order);
            case 2: return com.obmevo.plugin.substitute.webrtc.util.StringResolver.getString(R.string.had_send_order);
            case 3: return com.obmevo.plugin.substitute.webrtc.util.StringResolver.getString(R.string.complete);
            case 4: return com.obmevo.plugin.substitute.webrtc.util.StringResolver.getString(R.string.had_revocation);
            default: return "";
        }
    }

}
