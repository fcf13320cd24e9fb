/*
 * Shows the emergency contacts saved under the "ListEcp" preference as a list, and lets the user
 * rename or delete an entry through an action sheet. initView builds the views and adapter, then
 * calls loadContacts to parse the stored JSON into the shared static list. Tapping a row records
 * its index in selectedPosition and opens the sheet; the sheet's listener then acts on that index.
 * Every change writes the whole list back to "ListEcp" as JSON and refreshes the adapter. The
 * static renameContact does the same, and it depends on initView having already created the
 * adapter.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.EmergencyContactsInfo;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment.ModifyNicknameFragment;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EmergencyContactFragment extends BaseFragment {
    private ListView listView;
    private ImageView backButton;
    private LinearLayout emptyView;
    /**
     * Static so that the static renameContact can reach the same list the adapter shows;
     * loadContacts may replace it with a newly parsed list.
     */
    private static List<EmergencyContactsInfo> contacts = new ArrayList<EmergencyContactsInfo>();
    /**
     * Static for the same reason as the list; it stays null until initView runs.
     */
    private static CommonAdapter<EmergencyContactsInfo> contactAdapter;
    private ActionSheetDialog actionSheet;
    /**
     * Index of the tapped row, or -1 while no row has been picked; the action sheet's handlers
     * skip their work at -1.
     */
    private int selectedPosition = -1;

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_back) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        }
    };

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle bundleSavedInstance) {
        View rootView = inflater.inflate(R.layout.fragment_sub_ecp, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv_sub_ecp_list);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        emptyView = (LinearLayout) rootView.findViewById(R.id.lv_nopeople);
        backButton.setOnClickListener(backClickListener);

        final TextView backTv = (TextView) V.f(rootView, R.id.tv_back);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        // On builds where the "tvdev" function flag is on, both back controls are hidden; the 0
        // key in onKeyDown still navigates back.
        if (CommonUtils.judgeFunction("tvdev")) {
            backButton.setVisibility(View.GONE);
            backTv.setVisibility(View.GONE);
        }
        // The sheet offers two items in a fixed order, rename at index 0 and delete at index 1,
        // which is the order itemClickListener's switch expects.
        actionSheet = new ActionSheetDialog(null, null, StringResolver.getString(R.string.cancel_),
                new String[]{StringResolver.getString(R.string.update_remark), StringResolver.getString(R.string.delete_ecp)}, null,
                MainFragmentController.getInstance().getOwner(), ActionSheetDialog.DialogType.ActionSheet,itemClickListener);

        // The adapter is built over the current static list, so loadContacts must pass it any
        // replacement list through setData.
        contactAdapter = new CommonAdapter<EmergencyContactsInfo>(MainFragmentController.getInstance().getOwner(), contacts, R.layout.item_ecp) {
            @Override
            public void convert(final ViewHolder viewHolder, EmergencyContactsInfo contactsInfo) {
                if (contactsInfo != null) {

                    TextView tvName = (TextView) viewHolder.getView(R.id.tv_ecp_name);
                    TextView tvPhone = (TextView) viewHolder.getView(R.id.tv_ecp_number);
                    ImageView ivMore = (ImageView) viewHolder.getView(R.id.iv_ecp_more);
                    tvName.setText(contactsInfo.getECName());
                    tvPhone.setText(contactsInfo.getECNumber());
                    viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (actionSheet != null) {
                                // The row's position is read when the row is clicked, not when it
                                // is bound, so recycled row views report the row they currently
                                // show.
                                selectedPosition = viewHolder.getPosition();
                                actionSheet.show();
                            }
                        }
                    });

                    if (CommonUtils.judgeFunction("tvdev")) {
                        ivMore.setVisibility(View.GONE);
                    }
                }
            }
        };
        listView.setAdapter(contactAdapter);
        listView.setEmptyView(emptyView);
        // Runs after the adapter exists, because loadContacts calls setData on it.
        loadContacts();
        return rootView;
    }

    private ItemClickListener itemClickListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object source, int position) {
            // Position 0 opens the nickname editor with flag "HOME", the contact's current name
            // and its index. Position 1 removes the contact, saves the shortened list and
            // refreshes the adapter. The sheet is dismissed for any position.
            switch (position) {
                case 0:
                    if (selectedPosition != -1) {
                        Bundle bundle = new Bundle();
                        bundle.putString("flag", "HOME");
                        bundle.putString("name", contacts.get(selectedPosition).getECName());
                        bundle.putInt("position", selectedPosition);
                        MainFragmentController.getInstance().chgFragment(ModifyNicknameFragment.class.getName(), bundle);
                    }
                    break;
                case 1:
                    if (selectedPosition != -1) {
                        // Removes by index, so deleting index 1 of [A, B, C] leaves [A, C] before
                        // the list is saved.
                        contacts.remove(selectedPosition);
                        SdkPreferenceUtil.getInstance().setString("ListEcp", JsonUtils.objectToJson(contacts));
                        contactAdapter.notifyDataSetChanged();
                    }
                    break;
            }
            actionSheet.dismiss();
        }
    };

    /**
     * Renames the contact at the given index, saves the whole list back under "ListEcp" and
     * refreshes the adapter; the index must fall within the current list.
     */
    public static void renameContact(int position, String name) {
        contacts.get(position).setECName(name);
        SdkPreferenceUtil.getInstance().setString("ListEcp", JsonUtils.objectToJson(contacts));
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public String getRealName() {
        return "SubEcp";
    }

    public void loadContacts() {
        // "-1" is the default when the key has never been written, and it is treated as "no
        // contacts".
        String ecpList = SdkPreferenceUtil.getInstance().getString("ListEcp", "-1");
        Log.e("sub", "listEcp=" + ecpList);
        if (!ecpList.equals("-1")) {
            // Parsing replaces the static list object, so the adapter is given the new list
            // through setData just below.
            contacts = JsonUtils.jsonToList(ecpList, new TypeToken<List<EmergencyContactsInfo>>() {
            }.getType());
        } else {
            // Clears the existing list in place rather than replacing it, so the adapter's current
            // reference stays valid.
            contacts.clear();
        }
        contactAdapter.setData(contacts);
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only 0 and back change behaviour. The 0 key navigates back, and the back key is consumed
        // by returning true without navigating. Every other listed key only goes to logKeyAction,
        // which does nothing, and then falls through to super.
        switch (keyCode) {
            // 0
            case KeyEvent.KEYCODE_0:
                logKeyAction("0--->");
                MainFragmentController.getInstance().chgFragment("back");
                break;
            // 1
            case KeyEvent.KEYCODE_1:
                logKeyAction("1--->");
                break;
            // 2
            case KeyEvent.KEYCODE_2:
                logKeyAction("2--->");
                break;
            // 3
            case KeyEvent.KEYCODE_3:
                logKeyAction("3--->");
                break;
            // 4
            case KeyEvent.KEYCODE_4:
                logKeyAction("4--->");
                break;
            // 5
            case KeyEvent.KEYCODE_5:
                logKeyAction("5--->");
                break;
            // 6
            case KeyEvent.KEYCODE_6:
                logKeyAction("6--->");
                break;
            // 7
            case KeyEvent.KEYCODE_7:
                logKeyAction("7--->");
                break;
            // 8
            case KeyEvent.KEYCODE_8:
                logKeyAction("8--->");
                break;
            // 9
            case KeyEvent.KEYCODE_9:
                logKeyAction("9--->");
                break;
            // up
            case KeyEvent.KEYCODE_DPAD_UP:
                logKeyAction("up--->");
                break;
            // down
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // The down key is logged only on its press event, not its release.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    logKeyAction("down--->");
                }
                break;
            // left
            case KeyEvent.KEYCODE_DPAD_LEFT:
                logKeyAction("left--->");
                break;
            // right
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                logKeyAction("right--->");
                break;
            // enter
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                logKeyAction("enter--->");
                break;
            // back
            case KeyEvent.KEYCODE_BACK:
                logKeyAction("back--->");
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                logKeyAction("voice up--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                logKeyAction("voice down--->");
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                logKeyAction("setting--->");
                break;
            case KeyEvent.KEYCODE_INFO:
                logKeyAction("info--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_PAGE_UP:
                logKeyAction("page up--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                logKeyAction("page down--->");
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void logKeyAction(String string) {
        // Key logging is disabled.
    }
}
