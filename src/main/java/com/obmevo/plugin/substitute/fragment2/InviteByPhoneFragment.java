/*
 * Takes a phone number and passes it to RemoteSettingFragment.addEcp as both arguments. The
 * contacts button starts the system contact picker from the controller's owning activity. Every
 * click ends by going back, except OK with an empty field, which keeps the screen open.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;

public class InviteByPhoneFragment extends BaseFragment implements View.OnClickListener {
    private EditText phoneInput;
    private TextView contactButton;
    private TextView okButton;
    private ImageView closeButton;

    @Override // com.obmevo.plugin.substitute.fragment.BaseFragment
    public String getRealName() {
        return "AddEcp";
    }

    @Override // com.obmevo.plugin.substitute.fragment.BaseFragment
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_master_invite_2, container, false);
        // The shared invite layout is reused, with its title and hint replaced by the telephone
        // prompts.
        String s1 = StringResolver.getString(R.string.input_tel);
        String s2 = StringResolver.getString(R.string.input_opposite_tel);
        TextView text_title = (TextView) rootView.findViewById(R.id.tv_master_inv2_title);
        EditText edit_input = (EditText) rootView.findViewById(R.id.et_mater_inv2_phonenum);
        text_title.setText(s1);
        edit_input.setHint(s2);
        this.closeButton = (ImageView) rootView.findViewById(R.id.iv_close);
        this.phoneInput = (EditText) V.f(rootView, R.id.et_mater_inv2_phonenum);
        // Input type 3 is Android's phone class, so the keyboard offers a phone-number keypad.
        this.phoneInput.setInputType(3);
        this.okButton = (TextView) rootView.findViewById(R.id.tv_master_inv2_ok);
        this.contactButton = (TextView) rootView.findViewById(R.id.tv_mater_cellphone_contact);
        this.contactButton.setVisibility(View.VISIBLE);
        this.closeButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.contactButton.setOnClickListener(this);
        return rootView;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v == this.contactButton) {
            Intent contactIntent = new Intent("android.intent.action.PICK", ContactsContract.Contacts.CONTENT_URI);
            // The picker is started on the owning activity with request code 0, so its result is
            // delivered to that activity and not to this fragment.
            MainFragmentController.getInstance().getOwner().startActivityForResult(contactIntent, 0);
        } else if (v == this.okButton) {
            String input = this.phoneInput.getText().toString();
            if (TextUtils.isEmpty(input)) {
                // Returning here skips the back step below, so the screen stays open.
                return;
            }
            RemoteSettingFragment.addEcp(input, input);
        } else {
            ImageView view = this.closeButton;
        }
        // This also runs right after the picker is launched, so this screen has already left when
        // the picked contact comes back.
        MainFragmentController.getInstance().chgFragment("back");
    }
}
