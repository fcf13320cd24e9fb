/*
 * Lets the user look up a friend by phone number on the server. The number is typed in, or picked
 * from the device contacts, and onActivityResult writes it into phoneInput, offering a choice
 * dialog when the contact has several numbers. The OK button pads short input and sends
 * "/app/user/search". searchCallback then either stores the users found under "resultLst" in the
 * global map and opens MasterInvite3Fragment, or shows a not-found toast.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2s.Condition;
import com.obmevo.common.c2s.UserListResult;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.common.OnlyClickListener;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.List;

public class Invite2Fragment extends BaseFragment {
    private RelativeLayout rootLayout;
    EditText phoneInput;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_invite_2, container, false);

        rootLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout);
        // In "yjh.device" start mode the panel is resized to the two CommonUtils.getScaleWOrH
        // values and centered in its parent; in any other mode the layout's own params stay.
        if (PluginCommon.start_mode.equals("yjh.device")) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    CommonUtils.getScaleWOrH(0), CommonUtils.getScaleWOrH(1));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.setLayoutParams(layoutParams);
        }

        //手机通信录
        TextView fromContact = (TextView) rootView.findViewById(R.id.tv_mater_cellphone_contact);
        fromContact.setVisibility(View.VISIBLE);
        fromContact.setOnClickListener(new OnlyClickListener() {

            @Override
            protected void onlyClick(View v) {
                try {
                    // Opens the system contact picker with request code 0, which onActivityResult
                    // checks; a failure to start is only printed.
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    MainFragmentController.getInstance().getOwner().startActivityForResult(intent, 0);
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        });

        //back to page 1
        ImageView backView = (ImageView) rootView.findViewById(R.id.iv_close);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        //phone number
        phoneInput = (EditText) V.f(rootView, R.id.et_mater_inv2_phonenum);
        //to page 3
        TextView toThird = (TextView) rootView.findViewById(R.id.tv_master_inv2_ok);
        toThird.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int len = phoneInput.getText().length();
                // Empty input stops with a toast and nothing is sent.
                if (len <= 0) {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.input_friends_number));
                    return;
                }
                String number = phoneInput.getText().toString();
                // Inputs of 5, 6 or 7 characters are padded to 8 with a leading "A" and zeros:
                // "12345" becomes "A0012345", "123456" becomes "A0123456" and "1234567" becomes
                // "A1234567"; any other length is sent as typed.
                if (len == 5) {
                    number = "A00" + number;
                } else if (len == 6) {
                    number = "A0" + number;
                } else if (len == 7) {
                    number = "A" + number;
                }
                Condition condition = new Condition();
                // The search is sent with app type "1" and the possibly padded number as the
                // keyword.
                condition.setAppType(Integer.toString(1));
                condition.setKeyword(number);
                SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/search", "condition", condition, searchCallback);
            }
        });
        return rootView;
    }

    ResultCallback searchCallback = new ResultCallback() {
        @Override
        public void processMessage(String requestResult) {
            // A reply that arrives after the fragment has finished is dropped, so a closed page
            // causes no navigation or toast.
            if(isFinished()){
                return ;
            }
            if (requestResult != null) {
                // For any non-null reply this page is left first; a non-empty user list is then
                // stored under "resultLst" and MasterInvite3Fragment is opened.
                MainFragmentController.getInstance().chgFragment("back");
                String result = requestResult;
                UserListResult userListResult = JsonUtils.jsonToBean(result, UserListResult.class);
                List<UserInfo> userInfos = userListResult.getUser();
                if (userInfos.size() > 0) {
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("resultLst", userInfos);
                    MainFragmentController.getInstance().chgFragment(MasterInvite3Fragment.class.getName());
                    return;
                }
            }
            // Reached for a null reply or an empty user list.
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.not_search_number));
        }

        @Override
        public void onError(int errorCode) {
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.search_number_error));
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the contact picker started above; other codes and non-OK results
        // are ignored.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                ContentResolver reContentResolverol = MainFragmentController.getInstance().getOwner().getContentResolver();
                Uri contactData = data.getData();
                @SuppressWarnings("deprecation")
                        Cursor cursor = MainFragmentController.getInstance().getOwner().managedQuery(contactData, null, null, null, null);
                cursor.moveToFirst();
                String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                // Every phone number of the picked contact is read by its _ID into an array sized
                // to the cursor's count.
                Cursor phone = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)}, null);
                final String[] numbers = new String[phone.getCount()];
                int i = 0;
                while (phone.moveToNext()) {
                    String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    numbers[i++] = usernumber;
                }
                phone.close();
                // With no numbers the input is left unchanged; a single number is written straight
                // in with spaces removed; several numbers open a single-choice dialog with the
                // first preselected, and a tap writes the chosen number without spaces and closes
                // the dialog.
                if (numbers.length > 0) {
                    if (numbers.length == 1) {
                        phoneInput.setText(numbers[0].replaceAll(" ",""));
                    } else {
                        AlertDialog dialog = new AlertDialog.Builder(getOwner())
                                .setSingleChoiceItems(numbers, 0,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                phoneInput.setText(numbers[whichButton].replace(" ", ""));
                                                dialog.dismiss();
                                            }
                                        }).create();
                        dialog.show();
                    }
                }
            }
        }
    }

    @Override
    public String getRealName() {
        return "Invite2";
    }
}
