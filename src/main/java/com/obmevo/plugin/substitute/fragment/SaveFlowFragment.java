/*
 * Lets the user pick one of four video quality settings, stored as the preference "vedioModel"
 * with the values "6", "4", "2" and "1" for the 1080, high, standard and fluency rows. initView
 * binds the rows and marks the stored choice. Each row tap writes its value at once and moves the
 * check mark, so exactly one check is visible. Both back controls pass "back" to
 * MainFragmentController.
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
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;

public class SaveFlowFragment extends BaseFragment {
    private View rootView; // 根布局
    private RelativeLayout fluency1080Layout;
    private RelativeLayout highLayout;
    private RelativeLayout standardLayout;
    private RelativeLayout fluencyLayout;
    private ImageView check1080;
    private ImageView checkHigh;
    private ImageView checkStandard;
    private ImageView checkFluency;
    /**
     * Holds the current choice; it is set from preferences on load and from each row tap.
     */
    private String videoModel;
    private ImageView backButton;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_save_flow,container,false);
        bindViews();
        // Must run after bindViews, because it sets visibility on the check images that bindViews
        // finds.
        loadVideoModel();
        return rootView;
    }

    /**
     * Looks up views in rootView, so initView's inflate must have run first.
     */
    private void bindViews() {
        fluency1080Layout = (RelativeLayout) rootView.findViewById(R.id.rl_vedio_1080);
        highLayout = (RelativeLayout) rootView.findViewById(R.id.rl_vedio_high);
        standardLayout = (RelativeLayout) rootView.findViewById(R.id.rl_vedio_standard);
        fluencyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_vedio_fluency);
        check1080 = (ImageView) rootView.findViewById(R.id.iv_vedio_1080);
        checkHigh = (ImageView) rootView.findViewById(R.id.iv_vedio_high);
        checkStandard = (ImageView) rootView.findViewById(R.id.iv_vedio_standard);
        checkFluency = (ImageView) rootView.findViewById(R.id.iv_vedio_fluency);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);

        fluency1080Layout.setOnClickListener(videoClickListener);
        highLayout.setOnClickListener(videoClickListener);
        standardLayout.setOnClickListener(videoClickListener);
        fluencyLayout.setOnClickListener(videoClickListener);
        backButton.setOnClickListener(videoClickListener);

        TextView backView = (TextView) V.f(rootView,R.id.tv_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
    }

    private void loadVideoModel() {
        // A missing preference defaults to "1", which marks the fluency row.
        videoModel = SdkPreferenceUtil.getInstance().getString("vedioModel", "1");
        // In every branch exactly one of the four check images is visible.
        if("6".equals(videoModel)){
            check1080.setVisibility(View.VISIBLE);
            checkHigh.setVisibility(View.GONE);
            checkStandard.setVisibility(View.GONE);
            checkFluency.setVisibility(View.GONE);
        }else if("4".equals(videoModel)){
            check1080.setVisibility(View.GONE);
            checkHigh.setVisibility(View.VISIBLE);
            checkStandard.setVisibility(View.GONE);
            checkFluency.setVisibility(View.GONE);
        }else if("2".equals(videoModel)){
            check1080.setVisibility(View.GONE);
            checkHigh.setVisibility(View.GONE);
            checkStandard.setVisibility(View.VISIBLE);
            checkFluency.setVisibility(View.GONE);
        }else if("1".equals(videoModel)){
            check1080.setVisibility(View.GONE);
            checkHigh.setVisibility(View.GONE);
            checkStandard.setVisibility(View.GONE);
            checkFluency.setVisibility(View.VISIBLE);
        }else {
            // An unrecognised stored value shows the standard row and sets the field to "2", but
            // the preference keeps its old value until a row is tapped.
            videoModel = "2";
            check1080.setVisibility(View.GONE);
            checkHigh.setVisibility(View.GONE);
            checkStandard.setVisibility(View.VISIBLE);
            checkFluency.setVisibility(View.GONE);
        }

    }

    @Override
    public String getRealName() {
        return "SaveFlow";
    }

    /**
     * Initialised when the instance is built, so it is non-null by the time bindViews attaches it
     * to the rows and the back image.
     */
    View.OnClickListener videoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                
                case R.id.rl_vedio_1080:
                    videoModel = "6";
                    check1080.setVisibility(View.VISIBLE);
                    checkHigh.setVisibility(View.GONE);
                    checkStandard.setVisibility(View.GONE);
                    checkFluency.setVisibility(View.GONE);
                    // Saved at once, with no confirm step, unlike the orientation screen.
                    SdkPreferenceUtil.getInstance().setString("vedioModel", videoModel);
                    break;
                case R.id.rl_vedio_high:
                    videoModel = "4";
                    check1080.setVisibility(View.GONE);
                    checkHigh.setVisibility(View.VISIBLE);
                    checkStandard.setVisibility(View.GONE);
                    checkFluency.setVisibility(View.GONE);
                    SdkPreferenceUtil.getInstance().setString("vedioModel", videoModel);

                    break;
                case R.id.rl_vedio_standard:
                    videoModel = "2";
                    check1080.setVisibility(View.GONE);
                    checkHigh.setVisibility(View.GONE);
                    checkStandard.setVisibility(View.VISIBLE);
                    checkFluency.setVisibility(View.GONE);
                    SdkPreferenceUtil.getInstance().setString("vedioModel", videoModel);
                    break;

                case R.id.rl_vedio_fluency:
                    videoModel = "1";
                    check1080.setVisibility(View.GONE);
                    checkHigh.setVisibility(View.GONE);
                    checkStandard.setVisibility(View.GONE);
                    checkFluency.setVisibility(View.VISIBLE);
                    SdkPreferenceUtil.getInstance().setString("vedioModel", videoModel);
                    break;
                // The back image shares this listener; tv_back has its own listener that makes the
                // same call.
                case R.id.iv_back:
                    MainFragmentController.getInstance().chgFragment("back");
                    break;
                default:
                    break;
            }
        }
    };


}
