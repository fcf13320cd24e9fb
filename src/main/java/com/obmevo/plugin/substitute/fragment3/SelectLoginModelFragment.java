package com.obmevo.plugin.substitute.fragment3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.fragment2.LoginFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;

/**
 * Asks who is logging in before the login page: a family member, or service staff. The choice is
 * the "serviceapp" preference, which turns the "serviceapp" feature (service login, staff pages)
 * on or off.
 */
public class SelectLoginModelFragment extends BaseFragment {

    @Override
    public String getRealName() {
        return "SelectLoginModel";
    }

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_login_model, container, false);
        V.f(view, R.id.btn_login_model_family).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("0");
            }
        });
        V.f(view, R.id.btn_login_model_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose("1");
            }
        });
        return view;
    }

    private void choose(String serviceApp) {
        SdkPreferenceUtil.getInstance().setString("serviceapp", serviceApp);
        MainFragmentController.getInstance().chgFragment(LoginFragment.class.getName());
    }
}
