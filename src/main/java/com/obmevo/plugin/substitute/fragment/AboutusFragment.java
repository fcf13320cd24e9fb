/*
 * Shows an about screen with the host app's icon, the platform and plugin names and version
 * strings, an agreement link and a log-upload button. initView inflates the layout, bindViews
 * wires the controls and hides some of them depending on feature switches, then showAppInfo fills
 * in the texts. Three taps on the click area open IceServiceSetFragment. All navigation goes
 * through MainFragmentController.chgFragment, with "back" as the target for returning.
 * Remote-control keys arrive through onKeyDown, where Back is consumed and the digit 0 navigates
 * back.
 */
package com.obmevo.plugin.substitute.fragment;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.HostMethodUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.plugincommon.PluginCommon;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;

public class AboutusFragment extends BaseFragment {

    private View rootView;
    /***
     * 返回
     */
    private ImageView backButton;
    private TextView agreeText;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_aboutus, container, false);
        // Uses the host application rather than the fragment's activity, so the package name and
        // versionName read in showAppInfo are the host's.
        context = SdkInterfaceManager.getHostApplicationItf().getApplication();
        // bindViews must run before showAppInfo, because showAppInfo writes into the views that
        // bindViews looks up.
        bindViews();
        showAppInfo();
        clickView = (LinearLayout) V.f(rootView, R.id.click_view);
        // The counter restarts from 0 each time the view is created. It has no time limit, so
        // three taps spread over any period still count.
        clickCount = 0;
        // Three taps open the ICE service settings
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: taps one and two raise the count to 1 and 2. Tap three reaches 3,
                // resets the count to 0 and navigates, so a fourth tap starts over at 1.
                clickCount++;
                if (clickCount >= 3) {
                    clickCount = 0;
                    MainFragmentController.getInstance().chgFragment(IceServiceSetFragment.class.getName());
                }
            }
        });
        return rootView;
    }

    private LinearLayout clickView;
    int clickCount = 0;

    private TextView platformText;
    private TextView pluginText;
    private TextView versionPlatformText;
    private TextView versionPluginText;
    private ImageView logoView;

    private Context context;

    //绑定布局中的控件ID
    private void bindViews() {

        backButton = (ImageView) rootView.findViewById(R.id.iv_back);
        agreeText = (TextView) rootView.findViewById(R.id.tv_aboutus_agree);
        versionPlatformText = (TextView) rootView.findViewById(R.id.tv_aboutus_version_platform);
        versionPluginText = (TextView) rootView.findViewById(R.id.tv_aboutus_version_plugin);
        logoView = (ImageView) rootView.findViewById(R.id.iv_aboutus_logo);
        platformText = (TextView) rootView.findViewById(R.id.tv_platform);
        pluginText = (TextView) rootView.findViewById(R.id.tv_plugin);

        // The back image goes through the shared clickListener, while the back text gets its own
        // listener. Both send "back" to the controller.
        backButton.setOnClickListener(clickListener);
        TextView backTv = (TextView) V.f(rootView, R.id.tv_back);
        backTv.setVisibility(View.VISIBLE);
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        // The agreement link is visible only when the "about" feature is enabled.
        if (CommonUtils.judgeFunction("about")) {
            agreeText.setVisibility(View.VISIBLE);
        } else {
            agreeText.setVisibility(View.GONE);
        }
        TextView fkBtv = (TextView) V.f(rootView, R.id.btn_fk);
        fkBtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment(UploadLogFragment.class.getName());
            }
        });
        // In "yjh.device" start mode with the "tvdev" feature, the back and feedback controls are
        // hidden. That leaves the 0 key in onKeyDown as the way back.
        if (PluginCommon.start_mode.equals("yjh.device") && CommonUtils.judgeFunction("tvdev")) {
            backButton.setVisibility(View.GONE);
            backTv.setVisibility(View.GONE);
            fkBtv.setVisibility(View.GONE);
        }
    }

    /***
     * 显示应用信息
     */
    private void showAppInfo() {

        // Loads the host application's launcher icon by its resource id from the host's own
        // resources.
        logoView.setImageDrawable(SdkInterfaceManager.getHostApplicationItf().getApplication().getResources().getDrawable(SdkInterfaceManager.getHostApplicationItf().getApplication().getApplicationInfo().icon));
        PackageInfo pi = null;
        try {
            // Flags 0 request only the basic package fields, which include versionName. If the
            // lookup fails, the exception is printed and pi stays null.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Both labels share the host app name and differ only in the appended resource string.
        platformText.setText(HostMethodUtils.get_app_name() + StringResolver.resolve(R.string.platform));
        pluginText.setText(HostMethodUtils.get_app_name() + StringResolver.resolve(R.string.plugin));
        String platformVersion = pi.versionName;
        // Reads the global-map key exactly as spelled there. Appending "" turns a missing entry
        // into the text "null" rather than throwing.
        String pluginVersion = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion") + "";

        versionPlatformText.setText(StringResolver.resolve(R.string.version_) + platformVersion);
        versionPluginText.setText(StringResolver.resolve(R.string.version_) + pluginVersion);

        // The agreement text is underlined and wrapped in 《 》 through Html.fromHtml so that it
        // reads as a link.
        agreeText.setText(Html.fromHtml("《<u>" + StringResolver.resolve(R.string.agreement_) + "</u>》"));

        // The same listener serves the back image. It tells the two apart by view id.
        agreeText.setOnClickListener(clickListener);
    }

    @Override
    public String getRealName() {
        return "Aboutus";
    }


    @Override
    public void onShow() {
        super.onShow();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * When the "nb" or "txcx" feature is enabled, tapping the agreement does nothing, even if the
     * "about" feature made the link visible.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                MainFragmentController.getInstance().chgFragment("back");
            } else if (id == R.id.tv_aboutus_agree) {
                if (CommonUtils.judgeFunction("nb") || CommonUtils.judgeFunction("txcx")) {
                    return;
                }
                MainFragmentController.getInstance().chgFragment(AgreementFragment.class.getName());
            }
        }
    };


    //遥控器事件分发
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns true, so the event counts as handled here. The 0 key also navigates back.
        // Every other case, and any unlisted key, falls through to super.onKeyDown, which
        // BaseFragment answers with false.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                String backText = "back--->";
                logKey(backText);
                return true;
            case KeyEvent.KEYCODE_0:
                String zeroText = "0--->";
                logKey(zeroText);
                MainFragmentController.getInstance().chgFragment("back");
                break;
            case KeyEvent.KEYCODE_1:
                String oneText = "1--->";
                logKey(oneText);
                break;
            case KeyEvent.KEYCODE_2:
                String twoText = "2--->";
                logKey(twoText);
                break;
            case KeyEvent.KEYCODE_3:
                String threeText = "3--->";
                logKey(threeText);
                break;
            case KeyEvent.KEYCODE_4:
                String fourText = "4--->";
                logKey(fourText);
                break;
            case KeyEvent.KEYCODE_5:
                String fiveText = "5--->";
                logKey(fiveText);
                break;
            case KeyEvent.KEYCODE_6:
                String sixText = "6--->";
                logKey(sixText);
                break;
            case KeyEvent.KEYCODE_7:
                String sevenText = "7--->";
                logKey(sevenText);
                break;
            case KeyEvent.KEYCODE_8:
                String eightText = "8--->";
                logKey(eightText);
                break;
            case KeyEvent.KEYCODE_9:
                String nineText = "9--->";
                logKey(nineText);
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                String enterText = "enter--->";
                logKey(enterText);
                break;
            case KeyEvent.KEYCODE_ENTER:
                String enterText1 = "enter--->";
                logKey(enterText1);
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                String leftText = "left--->";
                logKey(leftText);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                String rightText = "right--->";
                logKey(rightText);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                String upText = "up--->";
                logKey(upText);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Only the press of DPAD_DOWN is passed on. For the other keys the event action is
                // not checked.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    String downText = "down--->";
                    logKey(downText);
                }
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                String pageUpText = "page up--->";
                logKey(pageUpText);
                break;

            case KeyEvent.KEYCODE_PAGE_DOWN:
                String pageDownText = "page down--->";
                logKey(pageDownText);
                break;
            // The media previous and next keys reuse the page up and page down labels.
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                String previousText = "page up--->";
                logKey(previousText);
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                String nextText = "page down--->";
                logKey(nextText);
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                String voiceUpText = "voice up--->";
                logKey(voiceUpText);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                String voiceDownText = "voice down--->";
                logKey(voiceDownText);
                break;

            case KeyEvent.KEYCODE_SETTINGS:
                String settingsText = "setting--->";
                logKey(settingsText);
                break;
            case KeyEvent.KEYCODE_INFO:
                String infoText = "info--->";
                logKey(infoText);
                break;

        }

        return super.onKeyDown(keyCode, event);
    }


    private void logKey(String enterText1) {
    }

}
