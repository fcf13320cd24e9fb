/*
 * Lets the user choose portrait or landscape, stored as "screenOrientation", and saves only a
 * confirmed choice. Tapping a row changes just the pending field and its check mark. OK opens an
 * action sheet, and confirming there writes a changed value and asks the host to restart. Any
 * other outcome reloads the stored value, so an unconfirmed tap is discarded.
 */
package com.obmevo.plugin.substitute.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.dialog.ActionSheetDialog;
import com.obmevo.plugin.substitute.dialog.ItemClickListener;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class ScreenSetFragment extends BaseFragment {
    private View rootView; // 根布局
    private RelativeLayout portraitLayout;
    private RelativeLayout landscapeLayout;
    private ImageView portraitCheck;
    private ImageView landscapeCheck;
    private ImageView backButton;
    private TextView okButton;
    /**
     * Pending choice, "portrait" or "landscape"; it differs from the stored value only between a
     * row tap and the dialog outcome.
     */
    private String orientation;
    private ActionSheetDialog confirmDialog;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_screen_set,container,false);
        bindViews();
        loadOrientation();
        return rootView;
    }

    private void bindViews() {
        portraitLayout = (RelativeLayout) rootView.findViewById(R.id.rl_screen_portrait);
        landscapeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_screen_landscape);
        portraitCheck = (ImageView) rootView.findViewById(R.id.iv_screen_portrait);
        landscapeCheck = (ImageView) rootView.findViewById(R.id.iv_screen_landscape);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        okButton = (TextView) rootView.findViewById(R.id.tv_ok);

        portraitLayout.setOnClickListener(clickListener);
        landscapeLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);

        TextView backView = (TextView) V.f(rootView, R.id.tv_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
    }

    private void loadOrientation() {
        // Defaults to "portrait"; any stored value other than "landscape" also shows the portrait
        // check.
        orientation = SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait");
        if("landscape".equals(orientation)){
            portraitCheck.setVisibility(View.GONE);
            landscapeCheck.setVisibility(View.VISIBLE);
        }else {
            portraitCheck.setVisibility(View.VISIBLE);
            landscapeCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        super.onShow();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public String getRealName() {
        return "ScreenSet";
    }

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.rl_screen_portrait:
                    // Only the field and the checks change here; nothing is saved until the
                    // dialog's confirm item.
                    orientation = "portrait";
                    portraitCheck.setVisibility(View.VISIBLE);
                    landscapeCheck.setVisibility(View.GONE);
                    break;
                case R.id.rl_screen_landscape:
                    orientation = "landscape";
                    portraitCheck.setVisibility(View.GONE);
                    landscapeCheck.setVisibility(View.VISIBLE);
                    break;
                case R.id.iv_back:
                    MainFragmentController.getInstance().chgFragment("back");
                    break;
                case R.id.tv_ok:
                    // The sheet has a cancel label and one item, the ensure text, so that item
                    // reaches itemListener as position 0. A new dialog is built on each OK tap and
                    // kept in confirmDialog so the listener can dismiss it.
                    confirmDialog = new ActionSheetDialog(StringResolver.getString(R.string.restart_app),
                            null, StringResolver.getString(R.string.cancel_), new String[]{StringResolver.getString(R.string.ensure)}, null, getOwner(),
                            ActionSheetDialog.DialogType.ActionSheet, itemListener);
                    if(confirmDialog!=null){
                        confirmDialog.show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    ItemClickListener itemListener = new ItemClickListener() {
        @Override
        public void onItemClick(Object o, int position) {
            // Position 0 is the single ensure item; any other position goes straight to the reset
            // below.
            if (position == 0) {
                String strvalue = SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait");
                // Example: stored "portrait" with pending "landscape" saves "landscape" and
                // restarts; a pending value equal to the stored one only shows a toast and falls
                // through.
                if(!orientation.equals(strvalue)){
                    SdkPreferenceUtil.getInstance().setString("screenOrientation", orientation);
                    SdkInterfaceManager.getHostApplicationItf().restart(true);
                    // Returns without dismissing the dialog or resetting the checks once a restart
                    // has been requested.
                    return;
                }else {
                    SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.screen_status_no_changed));
                }
            }
            // Reached when nothing changed or for any other position: it closes the sheet and
            // resets the field and checks from the stored value, so a tapped but unconfirmed row
            // is undone.
            confirmDialog.dismiss();
            orientation = SdkPreferenceUtil.getInstance().getString("screenOrientation", "portrait");
            if("landscape".equals(orientation)){
                portraitCheck.setVisibility(View.GONE);
                landscapeCheck.setVisibility(View.VISIBLE);
            }else {
                portraitCheck.setVisibility(View.VISIBLE);
                landscapeCheck.setVisibility(View.GONE);

            }


        }
    };

}
