/*
 * Shows the details of one order, which it takes from the host's global map under the key
 * "orderdetail", where the order list screen stores the tapped row before it navigates here.
 * initView inflates the layout and looks up every view. fillOrderInfo then writes the order's
 * fields into those views, and showCompleteDialog attaches the listener that opens EvaluateDialog
 * for the same order. The back icon, the optional back text and the 0 key all send the "back"
 * command to MainFragmentController. The hardware back key is consumed without navigating.
 */
package com.obmevo.plugin.substitute.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.dialog.EvaluateDialog;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.text.DecimalFormat;

public class MyOrderDetailFragment extends BaseFragment {
    private View rootView;
    private ImageView backView;
    /**
     * Set once in initView from the global map, then read by fillOrderInfo and by the complete
     * button's click listener.
     */
    OrderBasicInfoWeb orderInfo;

    private Button completeButton;
    private LinearLayout startTimeLayout;
    private LinearLayout endTimeLayout;

    // 服务信息
    private TextView oldmanNameView; // 老人名称
    private TextView telView;// 老人电话
    private TextView addressView;// 老人地址
    private TextView orderNoView;// 订单编号
    private TextView categoryView;// 服务类型
    private TextView projectView;// 项目
    private TextView customerView;// 下单人
    private TextView createTimeView;// 下单时间
    private TextView startTimeView;// 开始服务时间
    private TextView endTimeView;// 完成服务时间
    private TextView priceView;// 价格

    private TextView productNameView; // 订单名称
    private TextView productNoteView; // 备注
    private TextView productCountView;
    private TextView productPriceView;

    /**
     * Always prints two decimals and at least one integer digit: 5 becomes "5.00" and 0.5 becomes
     * "0.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("#0.00");

    /**
     * Order matters here: orderInfo and every view field must be assigned before fillOrderInfo
     * runs, because it writes into all of them.
     */
    protected View initView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
        rootView = inflater
                .inflate(R.layout.fragment_my_order_detail, container, false);
        // Whatever object is stored under "orderdetail" is cast to OrderBasicInfoWeb here.
        orderInfo = (OrderBasicInfoWeb) SdkInterfaceManager
                .getHostApplicationItf().getGlobalMap().get("orderdetail");
        backView = (ImageView) V.f(rootView, R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        TextView backText = V.f(rootView, R.id.tv_back);
        // The text back link is shown only when start_mode is "yjh.device"; in every other mode
        // only the back icon remains.
        String mode = PluginCommon.start_mode;
        if (mode.equals("yjh.device")) {
            backText.setVisibility(View.VISIBLE);
            backText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainFragmentController.getInstance().chgFragment("back");
                }
            });
        } else {
            backText.setVisibility(View.GONE);
        }
        oldmanNameView = V.f(rootView, R.id.tv_order_oldman_name);
        telView = V.f(rootView, R.id.tv_order_tel);
        addressView = V.f(rootView, R.id.tv_order_address);
        orderNoView = V.f(rootView, R.id.tv_order_no);
        categoryView = V.f(rootView, R.id.tv_order_category);
        projectView = V.f(rootView, R.id.tv_order_project);
        customerView = V.f(rootView, R.id.tv_order_customer);
        createTimeView = V.f(rootView, R.id.tv_order_time);
        startTimeView = V.f(rootView, R.id.tv_start_time);
        endTimeView = V.f(rootView, R.id.tv_end_time);
        priceView = V.f(rootView, R.id.tv_order_price);
        completeButton = V.f(rootView, R.id.btn_order_complete);
        startTimeLayout = V.f(rootView, R.id.start_time_layout);
        endTimeLayout = V.f(rootView, R.id.end_time_layout);
        productNameView = V.f(rootView, R.id.tv_order_name);
        productPriceView = V.f(rootView, R.id.tv_my_order_product_price);
        productCountView = V.f(rootView, R.id.tv_my_order_product_count);
        productNoteView = V.f(rootView, R.id.tv_my_order_product_note);

        // Fills the views first and attaches the button listener second; neither step opens a
        // dialog yet.
        fillOrderInfo();
        showCompleteDialog();
        return rootView;
    }

    /**
     * Only wires the click; EvaluateDialog is built on each click and receives the orderInfo that
     * was read in initView.
     */
    private void showCompleteDialog() {
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EvaluateDialog dialog = new EvaluateDialog(getOwner(),
                        orderInfo);
                dialog.show();
            }
        });
    }

    /**
     * Most labels keep the prefix text from the layout and append the order's value to it; a null
     * value appends nothing, so only the prefix shows.
     */
    private void fillOrderInfo() {
        // A time row stays visible only when its string is neither null nor empty; otherwise the
        // whole row layout is hidden.
        if (orderInfo.getService_plan_time_str() != null
                && !orderInfo.getService_plan_time_str().equals("")) {
            startTimeLayout.setVisibility(View.VISIBLE);
            startTimeView.setText(startTimeView.getText().toString() + orderInfo.getService_plan_time_str());
        } else {
            startTimeLayout.setVisibility(View.GONE);
        }
        if (orderInfo.getService_completion_time_str() != null
                && !orderInfo.getService_completion_time_str().equals("")) {
            endTimeLayout.setVisibility(View.VISIBLE);
            endTimeView.setText(endTimeView.getText().toString() + orderInfo.getService_completion_time_str());
        } else {
            endTimeLayout.setVisibility(View.GONE);
        }
        // The complete button is visible only for status 3 with no evaluation yet (null or 0). For
        // example, status 3 with evaluation 0 shows it; status 3 with evaluation 4, or status 2,
        // hides it.
        if (orderInfo.getOrder_status() != null
                && orderInfo.getOrder_status() == 3) {
            if (orderInfo.getService_evaluation() != null
                    && orderInfo.getService_evaluation() != 0) {
                completeButton.setVisibility(View.GONE);
            } else {
                completeButton.setVisibility(View.VISIBLE);
            }
        } else {
            completeButton.setVisibility(View.GONE);
        }

        String ppl_name = "";
        if (orderInfo.getPpl_name() != null) {
            ppl_name = orderInfo.getPpl_name();
        }
        oldmanNameView.setText(oldmanNameView.getText().toString() + ppl_name);

        String phoneStr = "";
        if (orderInfo.getContact_phone() != null) {
            phoneStr = orderInfo.getContact_phone();
        }
        telView.setText(telView.getText().toString() + phoneStr);

        String adreStr = "";
        if (orderInfo.getDistribution_address() != null) {
            adreStr = orderInfo.getDistribution_address();
        }
        addressView.setText(addressView.getText().toString() + adreStr);

        String orderNoStr = "";
        if (orderInfo.getOrder_no() != null) {
            orderNoStr = orderInfo.getOrder_no();
        }
        orderNoView.setText(orderNoView.getText().toString() + orderNoStr);

        String categoryStr = "";
        if (orderInfo.getService_type_name() != null) {
            categoryStr = orderInfo.getService_type_name();
        }
        categoryView.setText(categoryView.getText().toString() + categoryStr);

        String projectStr = "";
        if (orderInfo.getService_item_name() != null) {
            projectStr = orderInfo.getService_item_name();
        }
        projectView.setText(projectView.getText().toString() + projectStr);

        String customerStr = "";
        if (orderInfo.getCreate_operator_name() != null) {
            customerStr = orderInfo.getCreate_operator_name();
        }
        customerView.setText(customerView.getText().toString() + customerStr);

        String createTimeStr = "";
        if (orderInfo.getCreate_time_str() != null) {
            createTimeStr = orderInfo.getCreate_time_str();
        }
        createTimeView.setText(createTimeView.getText().toString()
                + createTimeStr);

        // Falls back to "0.00" when amount is null; an amount of 12.5 displays as "¥12.50". Unlike
        // the other labels, this one replaces the layout text instead of appending to it.
        String priceStr = "0.00";
        if (orderInfo.getAmount() != null) {
            priceStr = priceFormat.format(orderInfo.getAmount());
        }
        priceView.setText("¥" + priceStr);

        // When the product name is null, this view keeps whatever text the layout gave it.
        if (orderInfo.getProduct_name() != null) {
            productNameView.setText(StringResolver.getString(R.string.order_name)
                    + orderInfo.getProduct_name());
        }

        // TextUtils.isEmpty treats null and "" alike, so both clear the note.
        productNoteView.setText(TextUtils.isEmpty(orderInfo.getOrder_note()) ? ""
                : orderInfo.getOrder_note());
        Integer product_num = orderInfo.getProduct_num();
        // Reads "数量：" followed by the count, or by nothing when the count is null; a count of 3
        // gives "数量：3".
        productCountView
                .setText("数量：" + (product_num != null ? product_num + "" : ""));
        Double product_price = orderInfo.getProduct_price();
        // A price of 8 gives "单价：¥8.00"; a null price leaves just "单价：".
        productPriceView
                .setText("单价："
                        + (product_price != null ? "¥"
                        + priceFormat.format(product_price) : ""));
    }

    /**
     * Only two keys change behaviour: 0 navigates back, and back returns true, so super never sees
     * it. Every other listed key only calls logKey and then falls through to super.onKeyDown, as
     * unlisted keys do.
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
                // Logs only the press phase of DPAD_DOWN, not its release.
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

    /**
     * The body is empty, so none of the calls in onKeyDown have any visible effect.
     */
    private void logKey(String str) {
    }

    /**
     * Returns a fixed identifier for this screen.
     */
    @Override
    public String getRealName() {
        return "MyOrderDetail";
    }
}
