/*
 * Shows the user's medication schedule as a table and lets the user turn off medication reminders,
 * by touch or by remote-control keys. initView builds a bold header row from the same item layout
 * the rows use, attaches an adapter over the shared medications list, and then requests the list
 * from the host network interface. The reply fills that list, is cached in preferences under
 * "medication_remind", and decides whether the button, header and list are shown. Choosing "no
 * remind" opens a confirm panel, and confirming sends a close request whose reply clears the
 * cached value and hides the table.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jh.R;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.MedicationBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One onClick implementation serves the back icon and the no-remind, confirm and cancel buttons,
 * dispatching on the view id.
 */
public class MedicationFragment extends BaseFragment implements View.OnClickListener{

    private View rootView;

    private ImageView backIcon;

    private ListView listView;
    private TextView noRemindButton;
    private FrameLayout selectLayout;
    private Button confirmButton, cancelButton;
    private LinearLayout titleLayout;
    private LinearLayout emptyLayout;

    private CommonAdapter<MedicationBean> adapter;
    /**
     * This is the single list shared by the adapter and the network callback; it is cleared and
     * refilled in place, so the adapter built over it keeps pointing at the same instance.
     */
    private List<MedicationBean> medications = new ArrayList<>();

    /**
     * Converts each element of the JSON array reply into a MedicationBean; each element is turned
     * back into a string with toString before Gson parses it.
     */
    Gson gson = new Gson();

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_medication, container, false);

        backIcon = rootView.findViewById(R.id.iv_back);
        emptyLayout = rootView.findViewById(R.id.lv_nomedication);
        backIcon.setOnClickListener(this);
        TextView backName = V.f(rootView, R.id.tv_back);
        backName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        listView = V.f(rootView, R.id.my_list_view);
        noRemindButton = V.f(rootView, R.id.btn_no_remind);
        selectLayout = V.f(rootView, R.id.sel_layout);
        confirmButton = V.f(rootView, R.id.btn_confrim);
        cancelButton = V.f(rootView, R.id.btn_cancel);
        titleLayout = V.f(rootView, R.id.ll_remind_title);

        // 将标题位置的布局也变为一个listview的每一项
        View titleView = LayoutInflater.from(getOwner()).inflate(R.layout.item_medication, null);
        TextView nameText = titleView.findViewById(R.id.name);
        TextView doseText = titleView.findViewById(R.id.dose);
        TextView oneText = titleView.findViewById(R.id.one);
        TextView twoText = titleView.findViewById(R.id.two);
        TextView threeText = titleView.findViewById(R.id.three);
        TextView fourText = titleView.findViewById(R.id.four);
        TextView noteText = titleView.findViewById(R.id.note);

        nameText.getPaint().setFakeBoldText(true);
        doseText.getPaint().setFakeBoldText(true);
        oneText.getPaint().setFakeBoldText(true);
        twoText.getPaint().setFakeBoldText(true);
        threeText.getPaint().setFakeBoldText(true);
        fourText.getPaint().setFakeBoldText(true);
        noteText.getPaint().setFakeBoldText(true);

        // Because the header was inflated with a null parent, its own root layout parameters are
        // not applied, so full width and wrap height are set here before adding it to the title
        // area.
        titleView.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        titleLayout.addView(titleView);

        // The anonymous adapter sends every row through bindItem, which reads the views from the
        // row's ViewHolder.
        adapter = new CommonAdapter<MedicationBean>(getOwner(),medications, R.layout.item_medication)
        {
            @Override
            public void convert(ViewHolder holder, MedicationBean item)
            {
                // 绑定每一项数据
                bindItem(holder, item);
            }

            /**
             * 将一项用药数据填入列表项，缺少的服药时间显示为空
             */
            public void bindItem(ViewHolder holder, MedicationBean item)
            {
                TextView nameText = holder.getView(R.id.name);
                TextView doseText = holder.getView(R.id.dose);
                TextView oneText = holder.getView(R.id.one);
                TextView twoText = holder.getView(R.id.two);
                TextView threeText = holder.getView(R.id.three);
                TextView fourText = holder.getView(R.id.four);
                TextView noteText = holder.getView(R.id.note);

                // Each row sets normal weight explicitly, unlike the bold header built from the
                // same layout.
                nameText.getPaint().setFakeBoldText(false);
                doseText.getPaint().setFakeBoldText(false);
                oneText.getPaint().setFakeBoldText(false);
                twoText.getPaint().setFakeBoldText(false);
                threeText.getPaint().setFakeBoldText(false);
                fourText.getPaint().setFakeBoldText(false);
                noteText.getPaint().setFakeBoldText(false);

                nameText.setText(item.getName());
                doseText.setText(item.getDose());

                // Each of the four time slots has its own try so that a short array only blanks
                // the missing slots. With two times, one and two are filled, while indexes 2 and 3
                // throw ArrayIndexOutOfBoundsException and are set to an empty string. A null
                // array throws NullPointerException in every block and leaves all four blank.
                try {
                    oneText.setText(item.getMedicationTimes()[0]);
                }catch (Exception e){
                    e.printStackTrace();
                    oneText.setText("");
                }

                try {
                    twoText.setText(item.getMedicationTimes()[1]);
                }catch (Exception e){
                    e.printStackTrace();
                    twoText.setText("");
                }

                try {
                    threeText.setText(item.getMedicationTimes()[2]);
                }catch (Exception e){
                    e.printStackTrace();
                    threeText.setText("");
                }

                try {
                    fourText.setText(item.getMedicationTimes()[3]);
                }catch (Exception e){
                    e.printStackTrace();
                    fourText.setText("");
                }

                noteText.setText(item.getNote());
            }
        };
        listView.setAdapter(adapter);

        // The adapter is empty when the view is first built, so the else branch runs and the
        // button, header and list start hidden until the reply arrives.
        listView.setEmptyView(emptyLayout);
        if(medications.size()>0){
            noRemindButton.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);
        }else{
            noRemindButton.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
        }

        // 获取数据
        ResultCallback callback1 = new ResultCallback()
        {
            @Override
            public void processMessage(String s)
            {
                // Returns early once isFinished() reports true, so a late reply neither writes
                // preferences nor touches the views.
                if (isFinished())
                {
                    return;
                }
                try
                {
                    // The raw reply is cached before parsing, so the cache holds it even if
                    // parsing then fails.
                    SdkPreferenceUtil.getInstance().setString("medication_remind", s);

                    // The list is cleared before parsing. If a JSONException occurs partway
                    // through, the list keeps the elements parsed before the failure. A reply that
                    // is not a JSON array leaves the list empty, which hides the table below.
                    medications.clear();
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        MedicationBean medicationBean = gson.fromJson(jsonArray.getJSONObject(i).toString(), MedicationBean.class);
                        medications.add(medicationBean);
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                // The same visibility rule as at build time, now applied to the parsed result.
                if(medications.size()>0){
                    noRemindButton.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                }else{
                    noRemindButton.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                }
                // The list is handed to the adapter and the adapter is notified, so the rows are
                // redrawn from the refilled list.
                adapter.setData(medications);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int errorCode)
            {
                // On error the list and visibility are left as they were, and only hideChat is
                // called.
                ChatFragmentNavigator.hideChat();
            }
        };
        // The request carries null for both arguments, and its reply is handled by callback1. The
        // adapter is already attached by this point, so the callback always has an adapter to
        // update.
        SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/getMedication", null, null, callback1);
        noRemindButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // When judgeFunction("tvdev") is true, the touch back controls are hidden and the button
        // labels are prefixed with the digits that onKeyDown handles: 1 confirms and 2 cancels.
        if (CommonUtils.judgeFunction("tvdev"))
        {
            backIcon.setVisibility(View.GONE);
            backName.setVisibility(View.GONE);
            noRemindButton.setText("1--->我不需要提醒");
            confirmButton.setText("1--->确定");
            cancelButton.setText("2--->取消");
        }
        return rootView;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId()){
            case R.id.iv_back:
                MainFragmentController.getInstance().chgFragment("back");
                break;
            case R.id.btn_no_remind:
                // This only shows the confirm panel; nothing is sent until confirm is pressed.
                selectLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_confrim:
                // 确定不提醒操作
                ResultCallback callback = new ResultCallback()
                {
                    @Override
                    public void processMessage(String s)
                    {
                        if (MedicationFragment.this.isFinished())
                        {
                            return;
                        }

                        // Only the cached value and three views change here: the medications list
                        // and adapter keep their data, and the visibility of emptyLayout is not
                        // set.
                        SdkPreferenceUtil.getInstance().setString("medication_remind", "");

                        noRemindButton.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(int errorCode)
                    {
                        ChatFragmentNavigator.hideChat();
                    }
                };
                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/closeMedication", null, null, callback);
                // The panel is hidden as soon as the request is sent, before any reply. If the
                // request fails, the table stays as it was.
                selectLayout.setVisibility(View.GONE);
                break;
            case R.id.btn_cancel:
                // 取消不提醒操作
                selectLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    @Override
    public String getRealName()
    {
        return "SubMedication";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first case returns true directly. Every other key, including those that act,
        // falls through to super.onKeyDown after the switch.
        switch (keyCode)
        {
            // 返回
            case 4:
                log("back--->");
                return true;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                log("left--->");
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                log("right--->");
                break;

            case KeyEvent.KEYCODE_INFO: // info=165
                log("info--->");
                break;


            case 176:   // 盒子机顶盒-设置按钮定义为176
                log("setting--->");
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                log("up--->");
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // The log call is limited to ACTION_DOWN events for this key.
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    log("down--->");
                }
                break;

            case KeyEvent.KEYCODE_0:
                log("0--->");
                // Key 0 does the same as the back icon.
                MainFragmentController.getInstance().chgFragment("back"); // 返回上一个页面
                break;
            case KeyEvent.KEYCODE_1:
                log("1--->");
                // Key 1 toggles. With the confirm panel visible it sends the same close request as
                // the confirm button. Otherwise it opens the panel like the no-remind button,
                // whether or not that button is currently shown.
                if (selectLayout.getVisibility() == View.VISIBLE)
                {
                    // 确定不提醒操作
                    ResultCallback callback = new ResultCallback()
                    {
                        @Override
                        public void processMessage(String s)
                        {
                            if (MedicationFragment.this.isFinished())
                            {
                                return;
                            }

                            SdkPreferenceUtil.getInstance().setString("medication_remind", "");
                            noRemindButton.setVisibility(View.GONE);
                            listView.setVisibility(View.GONE);
                            titleLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(int errorCode)
                        {
                            ChatFragmentNavigator.hideChat();
                        }
                    };
                    SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/closeMedication", null, null, callback);
                    // As with the confirm button, the panel is hidden right after the request is
                    // sent, before the reply.
                    selectLayout.setVisibility(View.GONE);
                }
                else
                    selectLayout.setVisibility(View.VISIBLE);
                break;
            case KeyEvent.KEYCODE_2:
                log("2--->");
                // Key 2 does the same as the cancel button and hides the panel without sending a
                // request.
                selectLayout.setVisibility(View.GONE);
                break;
            case KeyEvent.KEYCODE_3:
                log("3--->");
                break;
            case KeyEvent.KEYCODE_4:
                log("4--->");
                break;
            case KeyEvent.KEYCODE_5:
                log("5--->");
                break;
            case KeyEvent.KEYCODE_6:
                log("6--->");
                break;
            case KeyEvent.KEYCODE_7:
                log("7--->");
                break;
            case KeyEvent.KEYCODE_8:
                log("8--->");
                break;
            case KeyEvent.KEYCODE_9:
                log("9--->");
                break;
            case KeyEvent.KEYCODE_PAGE_UP:   // page up=92
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                log("page up--->");
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:  // page down=93
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                log("page down--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                log("voice up--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                log("voice down--->");
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                log("enter--->");
                break;
            case KeyEvent.KEYCODE_ENTER:
                log("enter--->");
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void log(String str )
    {
    }
}
