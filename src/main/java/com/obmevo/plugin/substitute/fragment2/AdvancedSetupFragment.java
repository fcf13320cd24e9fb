/*
 * Builds an advanced-settings screen with a speakerphone switch and a row that opens the quality
 * settings screen. The switch starts from the SpeakerphoneOn preference, defaulting to off when
 * nothing is stored. Every toggle writes the preference back, so the choice persists between
 * visits. The image and text back controls both return through the shared controller.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.SwitchView;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;

public class AdvancedSetupFragment extends BaseFragment {
    private View rootView;
    private ImageView backButton;
    private RelativeLayout zoneLayout;
    private SwitchView externalSwitch;

    @Override // com.obmevo.plugin.substitute.fragment.BaseFragment
    public String getRealName() {
        return "AdvancedSetup";
    }

    @Override // com.obmevo.plugin.substitute.fragment.BaseFragment
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_gaojishezhi, container, false);
        this.zoneLayout = (RelativeLayout) V.f(this.rootView, R.id.rl_master_setting_thzl);
        this.externalSwitch = (SwitchView) V.f(this.rootView, R.id.sv_using_external);
        this.backButton = (ImageView) V.f(this.rootView, R.id.iv_back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        this.zoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                // Opens the quality settings screen, addressed by its class name as the controller
                // tag.
                MainFragmentController.getInstance().chgFragment(QualitySettingFragment.class.getName());
            }
        });
        // The state is read and applied before the listener is attached. These setState calls
        // therefore cannot reach the listener or rewrite the preference.
        boolean v_state = SdkPreferenceUtil.getInstance().getBoolean("SpeakerphoneOn", false);
        if (v_state) {
            this.externalSwitch.setState(true);
        } else {
            this.externalSwitch.setState(false);
        }
        // Each callback sets the view state explicitly and then stores the same value, which keeps
        // the switch and the preference in step.
        this.externalSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override // com.obmevo.plugin.substitute.view.SwitchView.OnStateChangedListener
            public void toggleToOn() {
                AdvancedSetupFragment.this.externalSwitch.setState(true);
                SdkPreferenceUtil.getInstance().setBoolean("SpeakerphoneOn", true);
            }

            @Override // com.obmevo.plugin.substitute.view.SwitchView.OnStateChangedListener
            public void toggleToOff() {
                AdvancedSetupFragment.this.externalSwitch.setState(false);
                SdkPreferenceUtil.getInstance().setBoolean("SpeakerphoneOn", false);
            }
        });
        TextView tvBack = (TextView) V.f(this.rootView, R.id.tv_back);
        // The text back label is made visible here, and it acts the same as the back image.
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        return this.rootView;
    }
}
