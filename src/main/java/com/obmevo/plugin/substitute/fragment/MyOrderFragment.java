/*
 * Lists the signed-in user's orders, which it fetches from "/app/user/getselforderlist" every time
 * the screen resumes. The JSON reply is parsed with Gson into orderList and handed to a
 * CommonAdapter, whose bindItem shapes each row by order status, refund state, complaint state and
 * evaluation. Tapping a row stores that order in the host's global map under "orderdetail" and
 * opens MyOrderDetailFragment, which reads it back from there. Buttons inside a row open
 * RefundComplaintFragment with a type code and the order id, or open EvaluateDialog for that
 * order. A loading overlay is shown before each request and hidden in both the success and the
 * error callback.
 */
package com.obmevo.plugin.substitute.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.dialog.EvaluateDialog;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.fragment2.RefundComplaintFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugincommon.PluginCommon;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class MyOrderFragment extends BaseFragment {
    private View rootView;
    private ImageView backButton;
    private LinearLayout emptyView;
    private ListView listView;

    private CommonAdapter<OrderBasicInfoWeb> orderAdapter;
    /**
     * Starts as an empty list given to the adapter; each successful load replaces the field and
     * passes the new list through setData.
     */
    private List<OrderBasicInfoWeb> orderList = new ArrayList<OrderBasicInfoWeb>();

    DecimalFormat priceFormat = new DecimalFormat("#0.00");

    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_my_order, container, false);
        backButton = V.f(rootView, R.id.iv_back);
        emptyView = V.f(rootView, R.id.lv_noorder);
        listView = V.f(rootView, R.id.my_listview);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        // The back text is visible by default, unlike on the detail screen. The check below hides
        // both back controls only in "yjh.device" mode when judgeFunction("tvdev") is true.
        TextView backText = V.f(rootView, R.id.tv_back);
        backText.setVisibility(View.VISIBLE);
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        String mode = PluginCommon.start_mode;
        if (mode.equals("yjh.device")) {
            boolean judgeFunction = CommonUtils.judgeFunction("tvdev");
            if (judgeFunction) {
                backButton.setVisibility(View.GONE);
                backText.setVisibility(View.GONE);
            }
        }

        // Appending "" turns the id into a String. The preference stored under that id is then set
        // to the empty string every time this view is built.
        String userId = SdkInterfaceManager.getHostApplicationItf().get_me()
                .getId() + ""; // 登陆的用户
        SdkPreferenceUtil.getInstance().setString(userId, "");

        // convert runs once per row and delegates to bindItem. Each status branch sets the
        // visibility of the views it manages explicitly, so a row's look comes from its own
        // order's fields alone.
        orderAdapter = new CommonAdapter<OrderBasicInfoWeb>(getOwner(), orderList, R.layout.item_list_myorder) {
            @Override
            public void convert(ViewHolder holder, OrderBasicInfoWeb item) {
                bindItem(holder, item);
            }

            public void bindItem(ViewHolder holder, final OrderBasicInfoWeb order) {
                TextView orderTvStatus;
                holder.setText(R.id.tv_name, order.getOrder_no());
                // A null amount shows just "¥"; 20 shows "¥20.00".
                holder.setText(R.id.tv_price, "¥" + (order.getAmount() == null ? "" : priceFormat.format(order.getAmount())));
                orderTvStatus = (TextView) holder.getView(R.id.tv_state);
                LinearLayout tk_ll = (LinearLayout) holder.getView(R.id.tuikuan_layout);
                LinearLayout ts_ll = (LinearLayout) holder.getView(R.id.tousu_layout);
                LinearLayout py_ll = (LinearLayout) holder.getView(R.id.pingjia_layout);
                final TextView tv_tk = (TextView) holder.getView(R.id.tv_tk);
                TextView tv_tk_state = (TextView) holder.getView(R.id.tv_tk_state);
                final TextView tv_ts = (TextView) holder.getView(R.id.tv_ts);
                TextView tv_yts = (TextView) holder.getView(R.id.tv_yts);
                // Status mapping: 1 and 4 get red text, 2 green, and 3 dark grey plus the line and
                // bottom bars. Any other value leaves the status text and the bar visibility
                // unchanged.
                int state = order.getOrder_status();
                switch (state) {
                    case 1:
                        orderTvStatus
                                .setText(StringResolver.getString(R.string.receive_no_order));
                        orderTvStatus.setTextColor(getOwner().getResources().getColor(R.color.level_red));
                        holder.getView(R.id.line_layout).setVisibility(View.GONE);
                        holder.getView(R.id.btm_layout).setVisibility(View.GONE);
                        break;

                    case 2:
                        orderTvStatus
                                .setText(StringResolver.getString(R.string.receive_order));
                        orderTvStatus.setTextColor(getOwner().getResources().getColor(R.color.green));
                        holder.getView(R.id.line_layout).setVisibility(View.GONE);
                        holder.getView(R.id.btm_layout).setVisibility(View.GONE);
                        break;

                    case 3:
                        orderTvStatus
                                .setText(StringResolver.getString(R.string.complete));
                        orderTvStatus.setTextColor(Color.parseColor("#222222"));
                        holder.getView(R.id.line_layout).setVisibility(View.VISIBLE);
                        holder.getView(R.id.btm_layout).setVisibility(View.VISIBLE);
                        // An evaluation that is non-null and non-zero swaps the tv_pj action for
                        // the tv_ypj marker.
                        if(order.getService_evaluation() != null && order.getService_evaluation() != 0) {
                            holder.getView(R.id.tv_pj).setVisibility(View.GONE);
                            holder.getView(R.id.tv_ypj).setVisibility(View.VISIBLE);
                        } else {
                            holder.getView(R.id.tv_pj).setVisibility(View.VISIBLE);
                            holder.getView(R.id.tv_ypj).setVisibility(View.GONE);
                        }
                        tk_ll.setVisibility(View.VISIBLE);
                        // A positive refund_id replaces the tv_tk button with a status text.
                        // refund_status values 1, 2 and 3 each pick a string; any other value
                        // leaves the text as it was.
                        if (order.getRefund_id() != null
                                && order.getRefund_id() > 0) {
                            tv_tk.setVisibility(View.GONE);
                            tv_tk_state.setVisibility(View.VISIBLE);
                            int tk_state = order.getRefund_status();
                            switch (tk_state) {
                                case 1:
                                    tv_tk_state.setText(StringResolver.getString(R.string.had_tuikuan));
                                    break;
                                case 2:
                                    tv_tk_state.setText(StringResolver.getString(R.string.tuikuan_suc));
                                    break;
                                case 3:
                                    tv_tk_state.setText(StringResolver.getString(R.string.tuikuan_fail));
                                    break;
                            }
                        } else {
                            // With no refund, tv_tk shows unless afterSaleServiceExpired is TRUE;
                            // a null flag counts as not expired.
                            tv_tk.setVisibility(View.VISIBLE);
                            if (order.getAfterSaleServiceExpired() != null && order.getAfterSaleServiceExpired()) {
                                tv_tk.setVisibility(View.GONE);
                            }
                            tv_tk_state.setVisibility(View.GONE);
                        }

                        // Uses the same rule as the refund block: a positive complain_id shows the
                        // tv_yts text instead of the tv_ts button, and an expired after-sale flag
                        // hides the button.
                        if (order.getComplain_id() != null
                                && order.getComplain_id() > 0) {
                            tv_ts.setVisibility(View.GONE);
                            tv_yts.setVisibility(View.VISIBLE);
                            tv_yts.setText(StringResolver.getString(R.string.had_tousu));
                        } else {
                            tv_ts.setVisibility(View.VISIBLE);
                            if (order.getAfterSaleServiceExpired() != null && order.getAfterSaleServiceExpired()) {
                                tv_ts.setVisibility(View.GONE);
                            }
                            tv_yts.setVisibility(View.GONE);
                        }
                        break;

                    case 4:
                        orderTvStatus
                                .setText(StringResolver.getString(R.string.had_revocation));
                        orderTvStatus.setTextColor(getOwner().getResources().getColor(R.color.level_red));
                        holder.getView(R.id.line_layout).setVisibility(View.GONE);
                        holder.getView(R.id.btm_layout).setVisibility(View.GONE);
                        break;
                }

                // These listeners are attached for every status, even when their views are hidden.
                // tv_tk passes type "0" and tv_ts passes type "1"; the order id goes as a string,
                // so id 42 becomes "42".
                tv_tk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("type", "0");
                        b.putString("orderId", "" + order.getId());
                        MainFragmentController.getInstance().chgFragment(
                                RefundComplaintFragment.class.getName(), b);
                    }
                });

                tv_ts.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle b = new Bundle();
                        b.putString("type", "1");
                        b.putString("orderId", "" + order.getId());
                        MainFragmentController.getInstance().chgFragment(
                                RefundComplaintFragment.class.getName(), b);
                    }
                });

                // Opens the evaluation dialog for this row's order, the same dialog the detail
                // screen uses.
                holder.getView(R.id.tv_pj).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EvaluateDialog dialog = new EvaluateDialog(getOwner(), order);
                        dialog.show();
                    }
                });
                // Runs after the status switch, so on a "tvdev" device the bars are hidden even
                // for status-3 rows.
                boolean judgeFunction = CommonUtils.judgeFunction("tvdev");
                if (judgeFunction) {
                    holder.getView(R.id.line_layout).setVisibility(View.GONE);
                    holder.getView(R.id.btm_layout).setVisibility(View.GONE);
                }
            }
        };

        listView.setAdapter(orderAdapter);
        // The list view shows emptyView instead of rows while the adapter holds no items.
        listView.setEmptyView(emptyView);
        bindItemClick();
        return rootView;
    }

    /**
     * Reloads on every resume, so the list is fetched again when the user comes back from the
     * detail, refund or complaint screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadOrders();
    }

    /**
     * Passes the tapped order to the detail screen through the global map rather than through
     * arguments; the detail screen reads the same "orderdetail" key.
     */
    private void bindItemClick() {
        // 服务记录列表点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                OrderBasicInfoWeb info = (OrderBasicInfoWeb) parent
                        .getItemAtPosition(position);
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                        .put("orderdetail", info);
                MainFragmentController.getInstance().chgFragment(
                        MyOrderDetailFragment.class.getName());
            }
        });
    }

    /**
     * Shows the overlay first; both callbacks hide it again. On success the parsed list replaces
     * orderList and the adapter is refreshed. On a parse exception the error text is sent to the
     * host log and the list stays as it was.
     */
    public void loadOrders() {
        ResultCallback cmdCallback = new ResultCallback() {
            @Override
            public void processMessage(String result) {
                ChatFragmentNavigator.hideChat();
                Log.e("sub", "s=" + result);
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<OrderBasicInfoWeb>>() {
                    }.getType();
                    // Gson returns null for an empty body or a literal JSON null, and the next
                    // check turns that into an empty list, so the empty view appears.
                    orderList = gson.fromJson(result, type);
                    if (orderList == null) {
                        orderList = new ArrayList<OrderBasicInfoWeb>();
                    }
                    orderAdapter.setData(orderList);
                    orderAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    SdkInterfaceManager.getHostApplicationItf().addlog(
                            e.toString());
                }
            }

            @Override
            public void onError(int error) {
                Log.e("sub", "error=" + error);
                ChatFragmentNavigator.hideChat();
            }
        };
        ChatFragmentNavigator.showChatAndToast("");
        // Sends the command with both middle arguments null and delivers the reply to cmdCallback.
        SdkInterfaceManager.getHostNetItf().c2s_cmd(
                "/app/user/getselforderlist", null, null, cmdCallback);
    }

    /**
     * Matches the detail screen: 0 navigates back, back is consumed by returning true, and every
     * other key falls through to super after a call to logKey, which does nothing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                logKey("voice up--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                logKey("voice down--->");
                break;
            case KeyEvent.KEYCODE_0:
                logKey("0--->");
                MainFragmentController.getInstance().chgFragment("back");
                break;
            case KeyEvent.KEYCODE_1:
                logKey("1--->");
                break;
            case KeyEvent.KEYCODE_2:
                logKey("2--->");
                break;
            case KeyEvent.KEYCODE_3:
                logKey("3--->");
                break;
            case KeyEvent.KEYCODE_4:
                logKey("4--->");
                break;
            case KeyEvent.KEYCODE_5:
                logKey("5--->");
                break;
            case KeyEvent.KEYCODE_6:
                logKey("6--->");
                break;
            case KeyEvent.KEYCODE_7:
                logKey("7--->");
                break;
            case KeyEvent.KEYCODE_8:
                logKey("8--->");
                break;
            case KeyEvent.KEYCODE_9:
                logKey("9--->");
                break;
            case 165: // 信息键
                logKey("info--->");
                break;
            case 176:// 设置键
                logKey("setting--->");
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                logKey("up--->");
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Only the press phase of DPAD_DOWN reaches logKey.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    logKey("down--->");
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                logKey("left--->");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                logKey("right--->");
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                logKey("page down--->");
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                logKey("page up--->");
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                logKey("enter--->");
                break;
            case KeyEvent.KEYCODE_BACK:
                logKey("back--->");
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void logKey(String str) {
    }

    @Override
    public String getRealName() {
        return "MyOrder";
    }
}
