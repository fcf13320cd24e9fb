/*
 * Lets the user pick a person, enter an amount and pay it through either zfb or wx, handing the
 * actual payment to the host application. Tapping the name row calls setupPeopleList, which
 * fetches the person list into a bottom picker, and choosing an entry fills selectedPeople. The
 * next button checks that a person is chosen and that the amount is positive, then shows the
 * middle confirm panel, where the zfb and wx rows set payType. The ok button posts the amount to
 * the endpoint matching payType. Its response callback passes the returned order data to the
 * matching host pay method, whose handler decides whether to leave the screen.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.L;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.OnlinePaymentAppInfo;
import com.obmevo.plugin.substitute.entity.OnlinePaymentParam;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugincommon.WXPayInfo;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

public class RechargeFragment extends BaseFragment {

    private LinearLayout nameLayout;
    private TextView nameText;
    private EditText moneyEdit;
    private Button nextButton, okButton, cancelButton;
    private FrameLayout midLayout, bottomLayout;
    private ImageView closeImage;
    private RelativeLayout zfbLayout, wxLayout;
    private CheckBox zfbCheck, wxCheck;
    private ListView peopleList;
    private CommonAdapter<PeopleBase> peopleAdapter;
    /**
     * Backing list shared by the picker adapter and the fetch callback; the callback clears and
     * refills it in place, so the adapter keeps pointing at the same list object.
     */
    private List<PeopleBase> people = new ArrayList<>();
    /**
     * 0 selects the zfb path and 1 the wx path, both for the endpoint in the ok handler and for
     * the host pay method in its callback; only the two row listeners change it, and they keep the
     * two check boxes in step with it.
     */
    private int payType = 0;
    /**
     * Stays null until a picker item is clicked; the next button refuses to open the confirm panel
     * while it is null.
     */
    private PeopleBase selectedPeople = null;

    @Override
    protected View initView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_recharge, viewGroup, false);
        nameLayout = view.findViewById(R.id.ll_name);
        nameText = view.findViewById(R.id.tv_name);
        moneyEdit = view.findViewById(R.id.ed_money);
        nextButton = view.findViewById(R.id.btn_next);
        okButton = V.f(view, R.id.btn_ok);
        cancelButton = V.f(view, R.id.btn_cancel);
        midLayout = V.f(view, R.id.fl_mid_layout);
        bottomLayout = V.f(view, R.id.fl_btm_layout);
        closeImage = V.f(view, R.id.iv_close);
        zfbLayout = V.f(view, R.id.zfb_rl);
        wxLayout = V.f(view, R.id.wx_rl);
        zfbCheck = V.f(view, R.id.zfb_cb);
        wxCheck = V.f(view, R.id.wx_cb);
        peopleList = V.f(view, R.id.my_listview);
        // Every edit of the amount field passes through AmountInputFilter, so the text parsed in
        // the next and ok handlers is shaped by that filter's rules.
        moneyEdit.setFilters(new InputFilter[]{new AmountInputFilter()});
        ((ImageView) view.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before navigating back so it does not stay open over the
                // previous screen.
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(moneyEdit.getWindowToken(), 0);
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        ((TextView) view.findViewById(R.id.tv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(moneyEdit.getWindowToken(), 0);
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        // Each tap rebuilds the adapter and starts a fresh fetch before showing the picker; the
        // panel appears at once and fills in when the reply arrives.
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setupPeopleList();
                bottomLayout.setVisibility(View.VISIBLE);
            }
        });

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                midLayout.setVisibility(View.GONE);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPeople == null) {
                    SdkInterfaceManager.getHostApplicationItf().toast("请您先选择要充值的老人~");
                } else {
                    // An empty field is mapped to "0" so Double.valueOf does not throw; 0 then
                    // fails the positive check and shows the enter-amount toast. For example "0."
                    // parses to 0.0 and is refused the same way, while "12.5" opens the confirm
                    // panel.
                    String money = (moneyEdit.getText().toString()) != null && !moneyEdit.getText().toString().equals("") ? moneyEdit.getText().toString() : "0";
                    double money1 = Double.valueOf(money);
                    if (money1 > 0) {
                        InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(moneyEdit.getWindowToken(), 0);
                        midLayout.setVisibility(View.VISIBLE);
                    } else {
                        SdkInterfaceManager.getHostApplicationItf().toast("请您输入您要充值的金额~");
                    }
                }
            }
        });
        zfbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard skips the update when the row is tapped while it is already the
                // selected one.
                if (payType != 0) {
                    payType = 0;
                    zfbCheck.setChecked(true);
                    wxCheck.setChecked(false);
                }

            }
        });
        wxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payType != 1) {
                    payType = 1;
                    zfbCheck.setChecked(false);
                    wxCheck.setChecked(true);
                }

            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An indicator is shown before the request is sent; both processMessage and
                // onError call hideChat to remove it again.
                ChatFragmentNavigator.showChatAndToast("");
                midLayout.setVisibility(View.GONE);
                ResultCallback callback = new ResultCallback() {
                    @Override
                    public void processMessage(String msg) {
                        OnlinePaymentAppInfo bean = JsonUtils.jsonToBean(msg, OnlinePaymentAppInfo.class);
                        ChatFragmentNavigator.hideChat();
                        // payType is read when the response arrives, not when ok was tapped; the
                        // same field chose the endpoint below, so the branch matches the request
                        // as long as the field has not changed meanwhile.
                        if (payType == 0) {
                            SdkInterfaceManager.getHostApplicationItf().hostMethod("payByZFB", bean.getOrderString(), new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    // Only codes 11111 and 22222 produce a toast, and only 11111
                                    // also navigates back; any other code is ignored. Returning
                                    // false lets the Handler go on to its own handleMessage.
                                    if (msg.what == 11111) {
                                        SdkInterfaceManager.getHostApplicationItf().toast("支付成功");
                                        MainFragmentController.getInstance().chgFragment("back");
                                    } else if (msg.what == 22222) {
                                        SdkInterfaceManager.getHostApplicationItf().toast("支付失败,请稍候重试~");
                                    }
                                    return false;
                                }
                            }));
                        } else if (payType == 1) {
                            // Copies the prepay fields from the server reply into a WXPayInfo,
                            // which is sent to the host as JSON; partner_id is stored as mch_id.
                            WXPayInfo wx = new WXPayInfo();
                            wx.setAppid(bean.getApp_id());
                            wx.setMch_id(bean.getPartner_id());
                            wx.setNonce_str(bean.getNonce_str());
                            wx.setPrepay_id(bean.getPrepay_id());
                            wx.setSign(bean.getSign());
                            wx.setTimestamp(bean.getTimestamp());
                            SdkInterfaceManager.getHostApplicationItf().hostMethod("payByWX", JsonUtils.objectToJson(wx), new Handler(new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message msg) {
                                    if (msg.what == 11111) {
                                        SdkInterfaceManager.getHostApplicationItf().toast("支付成功");
                                        MainFragmentController.getInstance().chgFragment("back");
                                    } else if (msg.what == 22222) {
                                        SdkInterfaceManager.getHostApplicationItf().toast("支付失败,请稍候重试~");
                                    }
                                    return false;
                                }
                            }));
                            // Like the zfb branch, this leaves the screen only when the handler
                            // reports success.
                        }
                    }

                    @Override
                    public void onError(int i) {
                        // A failed request only logs the code, hides the indicator and shows a
                        // toast; the confirm panel was already hidden, so the user is back on the
                        // amount screen.
                        L.e("error i=" + i);
                        ChatFragmentNavigator.hideChat();
                        SdkInterfaceManager.getHostApplicationItf().toast("支付失败,请稍候重试~");
                    }
                };
                // The request carries the picked person's id and the amount parsed again from the
                // field, using the same empty-to-"0" rule as the next button.
                OnlinePaymentParam bean = new OnlinePaymentParam();
                bean.setPeople_id(selectedPeople.getId());
                String money = "0";
                if (moneyEdit.getText().toString() != null && !moneyEdit.getText().toString().equals("")) {
                    money = moneyEdit.getText().toString();
                }
                double d = Double.valueOf(money);
                // Both endpoints receive the same OnlinePaymentParam and differ only in path; if
                // payType held a value other than 0 or 1, no request would be sent.
                if (d > 0) {
                    bean.setTrans_amount(d);
                    if (payType == 0) {
                        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/alipaySign", "record", bean, callback);
                    } else if (payType == 1) {
                        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/wechatprepay", "record", bean, callback);
                    }
                } else {
                    SdkInterfaceManager.getHostApplicationItf().toast("请您输入您要充值的金额~");
                }

            }
        });
        return view;
    }

    private void setupPeopleList() {
        // The adapter wraps the shared people list and draws only each entry's name into
        // tv_oldname of item_old_men.
        peopleAdapter = new CommonAdapter<PeopleBase>(getOwner(), people, R.layout.item_old_men) {
            @Override
            public void convert(ViewHolder holder, PeopleBase t) {
                bind(holder, t);
            }

            public void bind(ViewHolder holder, PeopleBase peopleInfoApp) {
                TextView textView = (TextView) holder.getView(R.id.tv_oldname);
                textView.setText(peopleInfoApp.getPpl_name());
            }
        };
        peopleList.setAdapter(peopleAdapter);

        // Fetches the person list with no parameters; the reply is read as a JSON array of
        // PeopleBase.
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getFriendPeopleList", "", null, new ResultCallback() {
            @Override
            public void processMessage(String msg) {
                Log.e("sub", "GET_PEOPLE_INFO_BY_QR_URL=" + msg);
                // Clearing first means a null or empty reply leaves the picker empty instead of
                // showing earlier entries.
                people.clear();
                Gson gson = new Gson();
                List<PeopleBase> list = gson.fromJson(msg, new TypeToken<List<PeopleBase>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    people.addAll(list);
                }
                peopleAdapter.setData(people);
                peopleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int i) {
                // On error nothing is cleared, so the new adapter still shows whatever people held
                // from the last successful fetch.
                Log.e("sub", "GET_PEOPLE_INFO_BY_QR_URL onError=" + i);
            }
        });

        // Listeners are attached again on every call; each set call replaces the earlier listener,
        // so repeated openings do not stack handlers.
        peopleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PeopleBase peopleInfoApp = (PeopleBase) parent.getItemAtPosition(position); //获取当前点击的是哪一项

                // Selecting closes the picker and writes the name into the name row; this is the
                // only place selectedPeople is assigned.
                selectedPeople = peopleInfoApp;
                bottomLayout.setVisibility(View.GONE);
                nameText.setText(selectedPeople.getPpl_name());
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public String getRealName() {
        return "Recharge";
    }

    //输入框限制金额的监听器
    public class AmountInputFilter extends DigitsKeyListener {
        /**
         * At most two digits may follow the decimal point.
         */
        private int maxDecimals = 2;

        public AmountInputFilter() {
            // The first argument false disallows a sign and the second true allows a decimal
            // point, so the superclass filter drops all other characters.
            super(false, true);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The superclass returns null when it keeps the input unchanged, or else a filtered
            // replacement; in that case the checks below run on the replacement from index 0.
            CharSequence c = super.filter(source, start, end, dest, dstart, dend);
            if (c != null) {
                source = c;
                start = 0;
                end = c.length();
            }

            int len = end - start;
            // An empty insertion is a deletion, which is always allowed.
            if (len == 0) {
                return source;
            }

            // A point typed at the very start becomes "0.", so the field never begins with a
            // point.
            if (source.toString().equals(".") && dstart == 0) {
                return "0.";
            }

            // While the field holds exactly "0", any insertion other than a point is refused, so
            // "05" cannot be formed and the only way on is "0.".
            if (!source.toString().equals(".") && dest.toString().equals("0")) {
                return "";
            }

            int dlen = dest.length();

            // If a point already lies before the cursor, the digits after it would number dlen -
            // (i + 1) + len. For dest "12.3" and one digit typed at the end that is 4 - 3 + 1 = 2,
            // which is accepted; on "12.34" it gives 3 and is refused.
            for (int i = 0; i < dstart; i++) {
                if (dest.charAt(i) == '.') {
                    return (dlen - (i + 1) + len > maxDecimals) ? "" : new SpannableStringBuilder(source, start, end);
                }
            }

            // If the inserted text brings a point, the characters after it plus those after dend
            // in dest count as decimals. Inserting "." into "1234" at position 1 gives 4 - 1 + 0 =
            // 3 and is refused, while at position 2 it gives 2 and yields "12.34".
            for (int i = start; i < end; i++) {
                if (source.charAt(i) == '.') {
                    if (dlen - dend + (end - (i + 1)) > maxDecimals) {
                        return "";
                    }
                    break;
                }
            }
            // The returned copy replaces the source range in the field.
            return new SpannableStringBuilder(source, start, end);
        }
    }
}
