/*
 * Shows a card-opening screen that binds an NFC card to the person whose id and name sit in the
 * host's global map. initView builds the view and registers a Handler under the key "NFCHandler"
 * in that map. When a message with code 11014 arrives, the handler shows the card panel, stores
 * the card's internal id and asks the server for the card record, which fills cardInfo and the
 * card number. Either confirm button then builds a bind request, with a fixed password or one the
 * user typed twice, and passes it to bindCard. onDestroyView removes the handler from the map.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.NFCCardInfo;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

/**
 * 为老人开卡
 * 窗口
 */
public class AddCardForOldMenFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView;    //标题
    private ImageView backButton;    //返回

    private TextView cardNumView;    //卡号
    private TextView cardIdView;    //卡ID
    private TextView nameView;    //姓名

    private TextView setPwdButton;    //设置密码
    private TextView okButton;    //确定
    private TextView cancelButton;    //取消
    private TextView okButton2;    //确认密码的确定

    private EditText pwdEdit;    //密码编辑
    private EditText pwdConfirmEdit;    //确认密码的编辑

    private LinearLayout addCardLayout;    //添加卡的布局
    private LinearLayout pwdLayout;    //设置密码的布局

    /**
     * Internal id of the last swiped card; stays empty until a message carries one, and a message
     * with a null payload keeps the previous id and queries it again.
     */
    String nfcInternalId = "";    //NFC内部ID

    @Override
    public String getRealName() {
        return "AddCardForOldMen";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because a fragment's returned view is attached by the fragment
        // manager, not by the inflater.
        View view = inflater.inflate(R.layout.fragment_add_card, container, false);

        titleView = V.f(view,R.id.tv_title);
        backButton = V.f(view,R.id.iv_back);

        titleView.setText("开卡");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        addCardLayout = V.f(view,R.id.ll_add_card_1);
        pwdLayout = V.f(view,R.id.ll_add_card_2);

        cardNumView = V.f(view,R.id.tv_card_num);
        cardIdView = V.f(view,R.id.tv_card_id);
        nameView = V.f(view,R.id.tv_name);

        setPwdButton = V.f(view,R.id.btn_set_pwd);
        okButton = V.f(view,R.id.btn_ok);
        cancelButton = V.f(view,R.id.btn_cancel);
        okButton2 = V.f(view,R.id.btn_ok_2);

        pwdEdit = V.f(view,R.id.ed_pwd);
        pwdConfirmEdit = V.f(view,R.id.ed_pwd_2);

        // The person's name is stored in the global map under "peopName"; the name view is left
        // unchanged when the key is absent, and the cast expects a String.
        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopName");
        if (obj != null) {
            nameView.setText((String)obj);
        }

        /**
         * 先添加一个Handler注册给底层调用
         */
        final Handler NFCHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only code 11014 is handled; other codes fall through, and returning false lets
                // Handler.handleMessage also run for every message.
                if(msg.what == 11014){
                    // A new swipe always returns to the card panel and hides the password panel,
                    // even if the user was partway through typing a password.
                    addCardLayout.setVisibility(View.VISIBLE);
                    pwdLayout.setVisibility(View.GONE);
                    if(msg.obj != null){
                        nfcInternalId = (String) msg.obj;
                        cardIdView.setText(nfcInternalId);
                    }
                    // The query body carries only the internal id; the server reply supplies the
                    // record id and card number.
                    NFCCardInfo info = new NFCCardInfo();
                    info.setNfc_internal_id(nfcInternalId);

                    // Cleared before the query so the previous card's number is not shown while
                    // the reply is pending.
                    cardNumView.setText("");

                    SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfccardinfoquery", "encodeInfo",
                            info, new ResultCallback() {
                                @Override
                                public void processMessage(String msg) {
                                    com.google.gson.Gson gson = new com.google.gson.Gson();
                                    // Replaces cardInfo with the server record; both confirm paths
                                    // refuse to bind while it is null, and its id becomes the
                                    // record id in the bind request.
                                    cardInfo = gson.fromJson(msg, NFCCardInfo.class);
                                    cardNumView.setText(cardInfo.getNfc_card_number());
                                }

                                @Override
                                public void onError(int errCode) {
                                    SdkInterfaceManager.getHostApplicationItf().toast("没有找到改卡的记录~");
                                }
                            });
                }
                return false;
            }
        });
        // Stored under the shared key "NFCHandler" for whatever code reads that key. The same
        // instance is kept in nfcHandler so onDestroyView can check identity before removing it.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("NFCHandler", NFCHandler);
        nfcHandler = NFCHandler;

        // Opens the password panel with both fields cleared, so earlier input is not reused.
        setPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCardLayout.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.VISIBLE);
                pwdEdit.setText("");
                pwdConfirmEdit.setText("");
            }
        });
        okButton.setOnClickListener(this);
        okButton2.setOnClickListener(this);
        // Only hides the panels; no request is sent and cardInfo is kept.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addCardLayout.setVisibility(View.GONE);
                pwdLayout.setVisibility(View.GONE);
            }
        });

        return view;
    }

    /**
     * Null until the first successful card query.
     */
    NFCCardInfo cardInfo;    //NFC卡的信息

    private Handler nfcHandler;    //注册给底层的Handler

    @Override
    public void onDestroyView() {
        // The entry is removed only if the map still holds this fragment's handler. If a newer
        // instance of the screen has already registered its own, removing it would cut that
        // instance off from card messages.
        if (SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("NFCHandler") == nfcHandler) {
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("NFCHandler");
        }
        nfcHandler = null;
        super.onDestroyView();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // Shared by both confirm buttons; each case first validates, then builds the same request
        // shape and calls bindCard.
        NFCCardInfo nfcInfo = null;
        Object obj;
        switch(view.getId()){
            case R.id.btn_ok:
                /**
                 * 未设置密码，默认密码为123456
                 */
                if(cardInfo == null){
                    SdkInterfaceManager.getHostApplicationItf().toast("请先刷卡~");
                    break;
                }
                // The person id comes from "peopId" in the global map and is cast to Long. The
                // record id comes from the query result, and the internal id and number come from
                // this screen's state.
                nfcInfo = new NFCCardInfo();
                obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
                if (obj != null) {
                    nfcInfo.setPeople_id((Long) obj);
                }
                // If any setter throws, the trace is printed and the request is still sent with
                // whatever fields were set.
                try{
                    nfcInfo.setId(cardInfo.getId());
                    nfcInfo.setNfc_internal_id(nfcInternalId);
                    nfcInfo.setNfc_card_number(cardNumView.getText().toString());
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                // Path taken when the user never opened the password panel, so a fixed password
                // string is sent.
                nfcInfo.setNfc_pass_word("123456");
                bindCard(nfcInfo);
                break;
            case R.id.btn_ok_2:
                /**
                 * 确定密码
                 */
                if(pwdEdit.getText().toString().equals("")){
                    SdkInterfaceManager.getHostApplicationItf().toast("密码不能为空~");
                    break;
                }
                if(pwdConfirmEdit.getText().toString().equals("")){
                    SdkInterfaceManager.getHostApplicationItf().toast("确认密码不能为空~");
                    break;
                }
                if(!pwdEdit.getText().toString().equals(pwdConfirmEdit.getText().toString())){
                    SdkInterfaceManager.getHostApplicationItf().toast("两次密码输入不一致~");
                    break;
                }

                if(cardInfo == null){
                    SdkInterfaceManager.getHostApplicationItf().toast("请先刷卡~");
                    break;
                }
                nfcInfo = new NFCCardInfo();
                obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("peopId");
                if (obj != null) {
                    nfcInfo.setPeople_id((Long) obj);
                }
                try{
                    nfcInfo.setId(cardInfo.getId());
                    nfcInfo.setNfc_internal_id(nfcInternalId);
                    nfcInfo.setNfc_card_number(cardNumView.getText().toString());
                }catch(Exception ex){
                    ex.printStackTrace();
                }
                // Safe to take from pwdEdit alone because the mismatch check has already passed.
                nfcInfo.setNfc_pass_word(pwdEdit.getText().toString());
                bindCard(nfcInfo);
                break;
        }
    }

    /**
     * 绑定卡
     * @param nfcInfo    NFC信息
     */
    private void bindCard(NFCCardInfo nfcInfo){
        // Both panels are hidden before the request completes, whatever its outcome; on failure
        // only a toast appears, and the card panel returns on the next swipe.
        addCardLayout.setVisibility(View.GONE);
        pwdLayout.setVisibility(View.GONE);
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/nfccardbind", "encodeInfo",
                nfcInfo, new ResultCallback() {
                    @Override
                    public void processMessage(String msg) {
                        // Navigating back first makes currentTag name the screen now shown. The
                        // check below uses that tag, so if the new screen is
                        // ExecuteSpecialOrderFragment its card list is reloaded with
                        // loadPeopleCard.
                        MainFragmentController.getInstance().chgFragment("back");
                        SdkInterfaceManager.getHostApplicationItf().toast("开卡成功");

                        if((MainFragmentController.getInstance().currentTag != null) &&
                                (MainFragmentController.getInstance().currentTag.equals(ExecuteSpecialOrderFragment.class.getName()))){
                            ((ExecuteSpecialOrderFragment)(MainFragmentController.getInstance().getFragmentByTag(ExecuteSpecialOrderFragment.class.getName()))).loadPeopleCard();
                        }
                    }

                    @Override
                    public void onError(int errCode) {
                        SdkInterfaceManager.getHostApplicationItf().toast("开卡失败~");
                    }
                });
    }
}
