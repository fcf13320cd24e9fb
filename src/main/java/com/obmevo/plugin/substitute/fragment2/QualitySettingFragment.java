/*
 * Builds a settings screen for call quality whose controls read and write string values in the
 * shared preference store from SdkPreferenceUtil. initView inflates the layout, restores each
 * control from its stored value, and attaches listeners that write the new value back as soon as
 * the user acts. Single-choice rows act as segmented buttons: a private reset method first styles
 * every option in the row as unselected, and then the chosen option gets white text and its
 * selected background. Three text fields save only when their button is pressed. A group of extra
 * switches stays hidden until the hidden label is tapped three times.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.view.SwitchView;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class QualitySettingFragment extends BaseFragment {

    /**
     * Mirrors the "qzzf" key, which holds "1" when on and "0" when off; its value is read and
     * written only as a string.
     */
    private SwitchView remoteSettingSwitch;
    /**
     * Assigned later in initView than the other switches and backed by the "OpenMonitor" key with
     * "1"/"0" values.
     */
    private SwitchView openMonitorSwitch;
    private ImageView backImage;
    private View rootView;
    private TextView voiceLowText;
    private TextView voiceMiddleText;
    private TextView voiceHighText;

    /**
     * Backed by "HARDWARE_ACCELERATION"; it is treated as on when the key has never been written,
     * because the read default is "1".
     */
    private SwitchView hardwareAccelSwitch;// 硬件加速

    /**
     * Four-option row for the "CODED_FORMAT" key, with values "0" to "3" in the order vp8, vp9,
     * h264, h264High; the two middle options share the mid background.
     */
    private TextView vp8Text, vp9Text, h264Text, h264HighText;
    /**
     * Two-option row for the "ACOUSTIC_CODE" key: "0" selects opus and "1" selects isac.
     */
    private TextView opusText, isacText;
    /**
     * Counts taps on hideView; it cycles 1, 2, 3 (shows tempLayout), 4 (hides it and returns to
     * 0). initView never resets it, so a count in progress carries over if the view is built
     * again.
     */
    int clickCount = 0;

    /**
     * Container whose visibility is toggled only by the hideView tap counter; the fields and
     * switches below are looked up inside initView whether or not it is visible.
     */
    private LinearLayout tempLayout;
    /**
     * Every switch here stores "true"/"false" strings, unlike the "1"/"0" keys used by the visible
     * switches, so code that reads these keys must compare against the matching format.
     */
    private SwitchView captureTextureSwitch, audioProcessingSwitch, aecDumpSwitch, openSlesSwitch, disableAecSwitch, disableAgcSwitch, disableNsSwitch, levelControlSwitch;
    /**
     * The text in these fields is saved exactly as typed when the matching button is pressed;
     * editing alone stores nothing.
     */
    private EditText fpsEdit, videoBitrateEdit, audioBitrateEdit;
    private Button fpsButton, videoBitrateButton, audioBitrateButton;

    /**
     * Gets the same view as bleOptionView; that view and bleLayout are set to GONE when the layout
     * is built, and nothing in this class makes them visible again.
     */
    private SwitchView bleOptionSwitch;
    private TextView hideView;
    /**
     * Three-option row for the "BundlePolicy" key with values "0", "1" and "2", from left to
     * right.
     */
    private TextView balancedPolicyText, maxBundlePolicyText, maxCompatPolicyText;
    private View bleOptionView;
    private RelativeLayout bleLayout;
    /**
     * Two-option row for the "RtcpMuxPolicy" key: "0" is the left option and "1" is the right.
     */
    private TextView negotiateText, requireText;

    /**
     * Returns a constant, so every instance reports the same name.
     */
    @Override
    public String getRealName() {
        return "QualitySetting";
    }

    /**
     * Wires the whole screen in one pass. Each group has to be looked up before its stored value
     * is applied and before its listeners are attached, because the reset helpers and listeners
     * use the fields directly.
     */
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the returned rootView is not yet added to container; the
        // caller of initView receives it through the return statement at the end.
        rootView = inflater.inflate(R.layout.fragment_tonghuazhiliang, container, false);

        remoteSettingSwitch = (SwitchView) V.f(rootView, R.id.sv_remotesetting_qzzf);
        hardwareAccelSwitch = (SwitchView) V.f(rootView, R.id.sv_hardware_acceleration);

        voiceLowText = (TextView) V.f(rootView, R.id.voice_low);
        voiceMiddleText = (TextView) V.f(rootView, R.id.voice_middle);
        voiceHighText = (TextView) V.f(rootView, R.id.voice_high);
        backImage = (ImageView) V.f(rootView, R.id.iv_back);
        // Both back controls send the same "back" request to the navigation controller, so they
        // behave the same way.
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        // Made visible here in code, which overrides whatever visibility the layout gives it.
        TextView back = (TextView) V.f(rootView, R.id.tv_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        vp8Text = (TextView) V.f(rootView, R.id.coded_vp8);
        vp9Text = (TextView) V.f(rootView, R.id.coded_vp9);
        h264Text = (TextView) V.f(rootView, R.id.coded_h264);
        h264HighText = (TextView) V.f(rootView, R.id.coded_h264_high);
        opusText = (TextView) V.f(rootView, R.id.voice_opus);
        isacText = (TextView) V.f(rootView, R.id.voice_isac);

        // Any stored value other than the exact string "1", including the default "0", leaves the
        // switch off.
        if (SdkPreferenceUtil.getInstance().getString("qzzf", "0").equals("1")) {
            remoteSettingSwitch.setState(true);
        } else {
            remoteSettingSwitch.setState(false);
        }

        // The default is "1", so a fresh install shows hardware acceleration on. Only an explicit
        // "0" or another non-"1" value turns it off.
        if (SdkPreferenceUtil.getInstance().getString("HARDWARE_ACCELERATION", "1").equals("1")) {
            hardwareAccelSwitch.setState(true);
        } else {
            hardwareAccelSwitch.setState(false);
        }

        // Each branch reads the key again and compares it with a literal. If "1" is stored, the
        // first test fails and the second matches, so every option is reset and then the middle
        // one is highlighted. If some other value such as "5" is stored, no branch runs and the
        // row keeps its layout styling with nothing selected.
        if (SdkPreferenceUtil.getInstance().getString("AUDIO_QUALITY", "0").equals("0")) {
            applyAudioQualityStyle();
            voiceLowText.setTextColor(getResources().getColor(R.color.white));
            voiceLowText.setBackgroundResource(R.drawable.border_index_left);
        } else if (SdkPreferenceUtil.getInstance().getString("AUDIO_QUALITY", "0").equals("1")) {
            applyAudioQualityStyle();
            voiceMiddleText.setTextColor(getResources().getColor(R.color.white));
            voiceMiddleText.setBackgroundResource(R.drawable.border_index_mid);
        } else if (SdkPreferenceUtil.getInstance().getString("AUDIO_QUALITY", "0").equals("2")) {
            applyAudioQualityStyle();
            voiceHighText.setTextColor(getResources().getColor(R.color.white));
            voiceHighText.setBackgroundResource(R.drawable.border_index_right);
        }

        // The default is "2", so on first run the h264 option is highlighted. h264Text uses the
        // mid background because it is the third of four options, not at either end of the row.
        if (SdkPreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("0")) {
            applyCodedFormatStyle();
            vp8Text.setTextColor(getResources().getColor(R.color.white));
            vp8Text.setBackgroundResource(R.drawable.border_index_left);
        } else if (SdkPreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("1")) {
            applyCodedFormatStyle();
            vp9Text.setTextColor(getResources().getColor(R.color.white));
            vp9Text.setBackgroundResource(R.drawable.border_index_mid);
        } else if (SdkPreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("2")) {
            applyCodedFormatStyle();
            h264Text.setTextColor(getResources().getColor(R.color.white));
            h264Text.setBackgroundResource(R.drawable.border_index_mid);
        } else if (SdkPreferenceUtil.getInstance().getString("CODED_FORMAT", "2").equals("3")) {
            applyCodedFormatStyle();
            h264HighText.setTextColor(getResources().getColor(R.color.white));
            h264HighText.setBackgroundResource(R.drawable.border_index_right);
        }

        // Only "0" and "1" are handled; any other stored value leaves both options in their layout
        // styling.
        if (SdkPreferenceUtil.getInstance().getString("ACOUSTIC_CODE", "0").equals("0")) {
            applyAcousticCodeStyle();
            opusText.setTextColor(getResources().getColor(R.color.white));
            opusText.setBackgroundResource(R.drawable.border_index_left);
        } else if (SdkPreferenceUtil.getInstance().getString("ACOUSTIC_CODE", "0").equals("1")) {
            applyAcousticCodeStyle();
            isacText.setTextColor(getResources().getColor(R.color.white));
            isacText.setBackgroundResource(R.drawable.border_index_right);
        }

        // Each callback sets the switch state to match the direction of the toggle and then saves
        // the string, so the displayed state and the stored value stay in step.
        remoteSettingSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                remoteSettingSwitch.setState(true);
                SdkPreferenceUtil.getInstance().setString("qzzf", "1");
            }

            @Override
            public void toggleToOff() {
                remoteSettingSwitch.setState(false);
                SdkPreferenceUtil.getInstance().setString("qzzf", "0");
            }
        });
        // Writes "1" or "0", the same format the restore check above reads, so a restart shows the
        // last choice.
        hardwareAccelSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                hardwareAccelSwitch.setState(true);
                SdkPreferenceUtil.getInstance().setString("HARDWARE_ACCELERATION", "1");
            }

            @Override
            public void toggleToOff() {
                hardwareAccelSwitch.setState(false);
                SdkPreferenceUtil.getInstance().setString("HARDWARE_ACCELERATION", "0");
            }
        });
        // The value is saved before the row is restyled. The reset has to run before the
        // highlight, or it would overwrite the white text and selected background just applied.
        voiceLowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkPreferenceUtil.getInstance().setString("AUDIO_QUALITY", "0");
                applyAudioQualityStyle();
                voiceLowText.setTextColor(getResources().getColor(R.color.white));
                voiceLowText.setBackgroundResource(R.drawable.border_index_left);
            }
        });
        // Middle quality option; stores "1" and uses the mid selected background.
        voiceMiddleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkPreferenceUtil.getInstance().setString("AUDIO_QUALITY", "1");
                applyAudioQualityStyle();
                voiceMiddleText.setTextColor(getResources().getColor(R.color.white));
                voiceMiddleText.setBackgroundResource(R.drawable.border_index_mid);
            }
        });
        // Stores "2" and uses the right-end background, since this is the last option in the row.
        voiceHighText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkPreferenceUtil.getInstance().setString("AUDIO_QUALITY", "2");
                applyAudioQualityStyle();
                voiceHighText.setTextColor(getResources().getColor(R.color.white));
                voiceHighText.setBackgroundResource(R.drawable.border_index_right);
            }
        });

        // The codec listeners follow the same save, reset, highlight order as the audio quality
        // row. Each stores its position "0" to "3" as a string.
        vp8Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkPreferenceUtil.getInstance().setString("CODED_FORMAT", "0");
                applyCodedFormatStyle();
                vp8Text.setTextColor(getResources().getColor(R.color.white));
                vp8Text.setBackgroundResource(R.drawable.border_index_left);
            }
        });
        vp9Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkPreferenceUtil.getInstance().setString("CODED_FORMAT", "1");
                applyCodedFormatStyle();
                vp9Text.setTextColor(getResources().getColor(R.color.white));
                vp9Text.setBackgroundResource(R.drawable.border_index_mid);
            }
        });
        // Stores "2", the same value the restore code treats as the default.
        h264Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkPreferenceUtil.getInstance().setString("CODED_FORMAT", "2");
                applyCodedFormatStyle();
                h264Text.setTextColor(getResources().getColor(R.color.white));
                h264Text.setBackgroundResource(R.drawable.border_index_mid);
            }
        });
        h264HighText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkPreferenceUtil.getInstance().setString("CODED_FORMAT", "3");
                applyCodedFormatStyle();
                h264HighText.setTextColor(getResources().getColor(R.color.white));
                h264HighText.setBackgroundResource(R.drawable.border_index_right);
            }
        });

        // Stores "0"; the isac listener below stores "1". Both reset the row through
        // applyAcousticCodeStyle first.
        opusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkPreferenceUtil.getInstance().setString("ACOUSTIC_CODE", "0");
                applyAcousticCodeStyle();
                opusText.setTextColor(getResources().getColor(R.color.white));
                opusText.setBackgroundResource(R.drawable.border_index_left);
            }
        });
        isacText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkPreferenceUtil.getInstance().setString("ACOUSTIC_CODE", "1");
                applyAcousticCodeStyle();
                isacText.setTextColor(getResources().getColor(R.color.white));
                isacText.setBackgroundResource(R.drawable.border_index_right);
            }
        });

        // These lookups have to finish before loadSettings runs, because it calls setText and
        // setState on these fields directly.
        tempLayout = (LinearLayout) V.f(rootView, R.id.temp);
        fpsEdit = (EditText) V.f(rootView, R.id.et_fps);
        videoBitrateEdit = (EditText) V.f(rootView, R.id.et_vb);
        audioBitrateEdit = (EditText) V.f(rootView, R.id.et_ab);
        fpsButton = (Button) V.f(rootView, R.id.btn_fps);
        videoBitrateButton = (Button) V.f(rootView, R.id.btn_vb);
        audioBitrateButton = (Button) V.f(rootView, R.id.btn_ab);
        captureTextureSwitch = (SwitchView) V.f(rootView, R.id.sv_capture_texture);
        audioProcessingSwitch = (SwitchView) V.f(rootView, R.id.sv_audio_processing);
        aecDumpSwitch = (SwitchView) V.f(rootView, R.id.sv_aec_dump);
        openSlesSwitch = (SwitchView) V.f(rootView, R.id.sv_open_sles);
        disableAecSwitch = (SwitchView) V.f(rootView, R.id.sv_disable_aec);
        disableAgcSwitch = (SwitchView) V.f(rootView, R.id.sv_disable_agc);
        disableNsSwitch = (SwitchView) V.f(rootView, R.id.sv_disable_ns);
        levelControlSwitch = (SwitchView) V.f(rootView, R.id.sv_level_control);


        // Restores the hidden group from preferences. It is called after the lookups above and
        // before their listeners are attached, so setting a stored state here does not pass
        // through those listeners.
        loadSettings();
        // fps
        fpsButton.setOnClickListener(new View.OnClickListener() {
            // Saves the text of the fps field under "VIDEO_FPS".
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is rejected, with a toast. Any other text, even a
                // single space or something that is not a number, is saved as-is and the success
                // toast is shown.
                if (fpsEdit.getText().toString().equals("")) {
                    SdkInterfaceManager.getHostApplicationItf().toast("fps 不能为空");
                } else {
                    SdkPreferenceUtil.getInstance().setString("VIDEO_FPS", fpsEdit.getText().toString());
                    SdkInterfaceManager.getHostApplicationItf().toast("设置成功");
                    // Asks for the input method to be shown for the field and then hides it from
                    // the field's window, so the keyboard ends up closed after a successful save.
                    InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(fpsEdit, InputMethodManager.SHOW_FORCED);
                    imm.hideSoftInputFromWindow(fpsEdit.getWindowToken(), 0);
                }
            }
        });

        // videoBitrate
        videoBitrateButton.setOnClickListener(new View.OnClickListener() {
            // Same flow as the fps button, but for "VIDEO_BITRATE"; the empty check and the
            // success toast use their own messages.
            @Override
            public void onClick(View v) {
                if (videoBitrateEdit.getText().toString().equals("")) {
                    SdkInterfaceManager.getHostApplicationItf().toast("视频比特率不能为空");
                } else {
                    // Stored as the raw field text. loadSettings later shows this same string,
                    // with "0" when nothing was ever saved.
                    SdkPreferenceUtil.getInstance().setString("VIDEO_BITRATE", videoBitrateEdit.getText().toString());
                    SdkInterfaceManager.getHostApplicationItf().toast("设置成功");
                    InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(videoBitrateEdit, InputMethodManager.SHOW_FORCED);
                    imm.hideSoftInputFromWindow(videoBitrateEdit.getWindowToken(), 0);
                }
            }
        });

        // audioBitrate
        audioBitrateButton.setOnClickListener(new View.OnClickListener() {
            // Same flow as the fps button, but for "AUDIO_BITRATE".
            @Override
            public void onClick(View v) {
                if (audioBitrateEdit.getText().toString().equals("")) {
                    SdkInterfaceManager.getHostApplicationItf().toast("音频比特率不能为空");
                } else {
                    SdkPreferenceUtil.getInstance().setString("AUDIO_BITRATE", audioBitrateEdit.getText().toString());
                    SdkInterfaceManager.getHostApplicationItf().toast("设置成功");
                    // The show and hide calls here are made on the audio bitrate button rather
                    // than the edit field, so the window token comes from the button.
                    InputMethodManager imm = (InputMethodManager) getOwner().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(audioBitrateButton, InputMethodManager.SHOW_FORCED);
                    imm.hideSoftInputFromWindow(audioBitrateButton.getWindowToken(), 0);
                }
            }
        });

        // captureTexture
        captureTextureSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // Saves "CAPTURETOTEXTURE" as "true" or "false"; loadSettings treats any value other
            // than the exact string "true" as off.
            @Override
            public void toggleToOn() {
                captureTextureSwitch.setState(true);
                SdkPreferenceUtil.getInstance().setString("CAPTURETOTEXTURE", "true");
            }

            @Override
            public void toggleToOff() {
                captureTextureSwitch.setState(false);
                SdkPreferenceUtil.getInstance().setString("CAPTURETOTEXTURE", "false");
            }
        });
        // audioProcessing
        audioProcessingSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // Turning this switch on writes "true" to "NOAUDIOPROCESSING". The key is written
            // exactly as the switch position, with no inversion.
            @Override
            public void toggleToOn() {
                audioProcessingSwitch.setState(true);
                SdkPreferenceUtil.getInstance().setString("NOAUDIOPROCESSING", "true");
            }

            @Override
            public void toggleToOff() {
                audioProcessingSwitch.setState(false);
                SdkPreferenceUtil.getInstance().setString("NOAUDIOPROCESSING", "false");
            }
        });
        // aecDump
        aecDumpSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // Mirrors "AECDUMP"; never-saved defaults to off.
            @Override
            public void toggleToOn() {
                aecDumpSwitch.setState(true);
                SdkPreferenceUtil.getInstance().setString("AECDUMP", "true");
            }

            @Override
            public void toggleToOff() {
                aecDumpSwitch.setState(false);
                SdkPreferenceUtil.getInstance().setString("AECDUMP", "false");
            }
        });
        // openSles
        openSlesSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // Mirrors "OPENSLES"; never-saved defaults to off.
            @Override
            public void toggleToOn() {
                openSlesSwitch.setState(true);
                SdkPreferenceUtil.getInstance().setString("OPENSLES", "true");
            }

            @Override
            public void toggleToOff() {
                openSlesSwitch.setState(false);
                SdkPreferenceUtil.getInstance().setString("OPENSLES", "false");
            }
        });
        // disAec
        disableAecSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // The on position writes "true" to "BUILT_IN_AEC" directly, with no inversion of the
            // value.
            @Override
            public void toggleToOn() {
                disableAecSwitch.setState(true);
                SdkPreferenceUtil.getInstance().setString("BUILT_IN_AEC", "true");
            }

            @Override
            public void toggleToOff() {
                disableAecSwitch.setState(false);
                SdkPreferenceUtil.getInstance().setString("BUILT_IN_AEC", "false");
            }
        });
        // disAgc
        disableAgcSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // Writes the switch position directly to "BUILT_IN_AGC"; off when the key is absent.
            @Override
            public void toggleToOn() {
                disableAgcSwitch.setState(true);
                SdkPreferenceUtil.getInstance().setString("BUILT_IN_AGC", "true");
            }

            @Override
            public void toggleToOff() {
                disableAgcSwitch.setState(false);
                SdkPreferenceUtil.getInstance().setString("BUILT_IN_AGC", "false");
            }
        });
        // disNs
        disableNsSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // Writes the switch position directly to "BUILT_IN_NS"; off when the key is absent.
            @Override
            public void toggleToOn() {
                disableNsSwitch.setState(true);
                SdkPreferenceUtil.getInstance().setString("BUILT_IN_NS", "true");
            }

            @Override
            public void toggleToOff() {
                disableNsSwitch.setState(false);
                SdkPreferenceUtil.getInstance().setString("BUILT_IN_NS", "false");
            }
        });
        // enableLevelControl
        levelControlSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            // This is the only hidden switch whose read default is "true", so it shows on until it
            // is explicitly turned off.
            @Override
            public void toggleToOn() {
                levelControlSwitch.setState(true);
                SdkPreferenceUtil.getInstance().setString("LEVEL_CONTROL", "true");
            }

            @Override
            public void toggleToOff() {
                levelControlSwitch.setState(false);
                SdkPreferenceUtil.getInstance().setString("LEVEL_CONTROL", "false");
            }
        });

        // Looked up and restored here rather than with the other switches; it uses the "1"/"0"
        // format, and any value other than "1" shows off.
        openMonitorSwitch = (SwitchView) V.f(rootView, R.id.sv_openmonitor);//OpenMonitor
        if (SdkPreferenceUtil.getInstance().getString("OpenMonitor", "0").equals("1")) {
            openMonitorSwitch.setState(true);
        } else {
            openMonitorSwitch.setState(false);
        }
        // Same pattern as the other switches: set the displayed state first, then save "1" or "0"
        // under "OpenMonitor".
        openMonitorSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn() {
                openMonitorSwitch.setState(true);
                SdkPreferenceUtil.getInstance().setString("OpenMonitor", "1");
            }

            @Override
            public void toggleToOff() {
                openMonitorSwitch.setState(false);
                SdkPreferenceUtil.getInstance().setString("OpenMonitor", "0");
            }
        });


        // bleOptionSwitch and bleOptionView hold the same view, so hiding bleOptionView also hides
        // the switch. Neither has a listener attached.
        bleOptionSwitch = (SwitchView) V.f(rootView, R.id.sv_bleoption);// 蓝牙配置
        bleOptionView = V.f(rootView, R.id.sv_bleoption);// 蓝牙配置
        bleLayout = (RelativeLayout) V.f(rootView, R.id.rl_ble);// 蓝牙配置
        bleOptionView.setVisibility(View.GONE);

        // The enclosing layout is hidden too, which removes the whole row from the screen layout
        // and not only the switch.
        bleLayout.setVisibility(View.GONE);


        // 连续点击三次显示隐藏的设置项，第四次再隐藏
        hideView = (TextView) V.f(rootView, R.id.hide_view);
        // Tracing taps from zero: taps one and two do nothing, tap three shows tempLayout, and tap
        // four hides it and resets the count to zero, so tap seven shows it again.
        hideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickCount++;
                if (clickCount == 3) {
                    tempLayout.setVisibility(View.VISIBLE);
                }
                if (clickCount == 4) {
                    tempLayout.setVisibility(View.GONE);
                    clickCount = 0;
                }
            }
        });


        // Looked up just before use; the restore branches and applyBundlePolicyStyle need all
        // three assigned.
        balancedPolicyText = (TextView) V.f(rootView, R.id.bp_BALANCED);
        maxBundlePolicyText = (TextView) V.f(rootView, R.id.bp_MAXBUNDLE);
        maxCompatPolicyText = (TextView) V.f(rootView, R.id.bp_MAXCOMPAT);

        // The default "0" selects the left option on first run. A value outside "0" to "2" leaves
        // all three options in their layout styling.
        if (SdkPreferenceUtil.getInstance().getString("BundlePolicy", "0").equals("0")) {
            applyBundlePolicyStyle();
            balancedPolicyText.setTextColor(getResources().getColor(R.color.white));
            balancedPolicyText.setBackgroundResource(R.drawable.border_index_left);
        } else if (SdkPreferenceUtil.getInstance().getString("BundlePolicy", "0").equals("1")) {
            applyBundlePolicyStyle();
            maxBundlePolicyText.setTextColor(getResources().getColor(R.color.white));
            maxBundlePolicyText.setBackgroundResource(R.drawable.border_index_mid);
        } else if (SdkPreferenceUtil.getInstance().getString("BundlePolicy", "0").equals("2")) {
            applyBundlePolicyStyle();
            maxCompatPolicyText.setTextColor(getResources().getColor(R.color.white));
            maxCompatPolicyText.setBackgroundResource(R.drawable.border_index_right);
        }
        // Each option saves its index, resets all three, then highlights itself with the
        // background matching its position in the row.
        balancedPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkPreferenceUtil.getInstance().setString("BundlePolicy", "0");
                applyBundlePolicyStyle();
                balancedPolicyText.setTextColor(getResources().getColor(R.color.white));
                balancedPolicyText.setBackgroundResource(R.drawable.border_index_left);
            }
        });
        maxBundlePolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkPreferenceUtil.getInstance().setString("BundlePolicy", "1");
                applyBundlePolicyStyle();
                maxBundlePolicyText.setTextColor(getResources().getColor(R.color.white));
                maxBundlePolicyText.setBackgroundResource(R.drawable.border_index_mid);
            }
        });
        maxCompatPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkPreferenceUtil.getInstance().setString("BundlePolicy", "2");
                applyBundlePolicyStyle();
                maxCompatPolicyText.setTextColor(getResources().getColor(R.color.white));
                maxCompatPolicyText.setBackgroundResource(R.drawable.border_index_right);
            }
        });


        // Both options must be assigned before applyRtcpMuxStyle runs, since it restyles both.
        negotiateText = (TextView) V.f(rootView, R.id.rmp_NEGOTIATE);
        requireText = (TextView) V.f(rootView, R.id.rmp_REQUIRE);

        // The default "0" highlights the left option; any value other than "0" or "1" leaves both
        // in layout styling.
        if (SdkPreferenceUtil.getInstance().getString("RtcpMuxPolicy", "0").equals("0")) {
            applyRtcpMuxStyle();
            negotiateText.setTextColor(getResources().getColor(R.color.white));
            negotiateText.setBackgroundResource(R.drawable.border_index_left);
        } else if (SdkPreferenceUtil.getInstance().getString("RtcpMuxPolicy", "0").equals("1")) {
            applyRtcpMuxStyle();
            requireText.setTextColor(getResources().getColor(R.color.white));
            requireText.setBackgroundResource(R.drawable.border_index_right);
        }

        negotiateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs at error level with the tag "sub" on every tap, before the value is saved.
                Log.e("sub", "rmp_NEGOTIATE");
                SdkPreferenceUtil.getInstance().setString("RtcpMuxPolicy", "0");
                applyRtcpMuxStyle();
                negotiateText.setTextColor(getResources().getColor(R.color.white));
                negotiateText.setBackgroundResource(R.drawable.border_index_left);
            }
        });

        requireText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("sub", "rmp_REQUIRE");
                // Saves "1", which the restore branch above maps back to the right option.
                SdkPreferenceUtil.getInstance().setString("RtcpMuxPolicy", "1");
                applyRtcpMuxStyle();
                requireText.setTextColor(getResources().getColor(R.color.white));
                requireText.setBackgroundResource(R.drawable.border_index_right);
            }
        });
        // The same rootView is returned whose children were configured above, so every listener
        // refers to views within it.
        return rootView;
    }

    /**
     * 样式还原
     */
    private void applyRtcpMuxStyle() {
        // Both options get the unselected text color and their unselected end backgrounds. A
        // caller must apply the selected style after this call, never before.
        negotiateText.setTextColor(getResources().getColor(R.color.black87));
        requireText.setTextColor(getResources().getColor(R.color.black87));
        negotiateText.setBackgroundResource(R.drawable.border_index_left2);
        requireText.setBackgroundResource(R.drawable.border_index_right2);
    }

    /**
     * 样式还原
     */
    private void applyBundlePolicyStyle() {
        // Resets the left, middle and right options to their unselected backgrounds. Each keeps
        // its positional drawable so the row stays visually joined.
        balancedPolicyText.setTextColor(getResources().getColor(R.color.black87));
        maxBundlePolicyText.setTextColor(getResources().getColor(R.color.black87));
        maxCompatPolicyText.setTextColor(getResources().getColor(R.color.black87));
        balancedPolicyText.setBackgroundResource(R.drawable.border_index_left2);
        maxBundlePolicyText.setBackgroundResource(R.drawable.border_index_mid2);
        maxCompatPolicyText.setBackgroundResource(R.drawable.border_index_right2);
    }

    /**
     * 音质还原
     */
    private void applyAudioQualityStyle() {
        // Called before every highlight in the audio quality row, at startup and on each tap, so
        // at most one option appears selected afterwards.
        voiceLowText.setTextColor(getResources().getColor(R.color.black87));
        voiceMiddleText.setTextColor(getResources().getColor(R.color.black87));
        voiceHighText.setTextColor(getResources().getColor(R.color.black87));
        voiceLowText.setBackgroundResource(R.drawable.border_index_left2);
        voiceMiddleText.setBackgroundResource(R.drawable.border_index_mid2);
        voiceHighText.setBackgroundResource(R.drawable.border_index_right2);
    }

    /**
     * 视频类型还原
     */
    private void applyCodedFormatStyle() {
        // h264Text gets the mid unselected background like vp9Text, because only vp8 and h264High
        // sit at the ends of the four-option row.
        vp8Text.setTextColor(getResources().getColor(R.color.black87));
        vp9Text.setTextColor(getResources().getColor(R.color.black87));
        h264Text.setTextColor(getResources().getColor(R.color.black87));
        h264HighText.setTextColor(getResources().getColor(R.color.black87));
        vp8Text.setBackgroundResource(R.drawable.border_index_left2);
        vp9Text.setBackgroundResource(R.drawable.border_index_mid2);
        h264Text.setBackgroundResource(R.drawable.border_index_mid2);
        h264HighText.setBackgroundResource(R.drawable.border_index_right2);
    }

    /**
     * 音频编码还原
     */
    private void applyAcousticCodeStyle() {
        // Resets both audio codec options. There is no middle drawable because the row has only
        // two options.
        opusText.setTextColor(getResources().getColor(R.color.black87));
        isacText.setTextColor(getResources().getColor(R.color.black87));
        opusText.setBackgroundResource(R.drawable.border_index_left2);
        isacText.setBackgroundResource(R.drawable.border_index_right2);
    }

    /**
     * Restores the hidden group from stored strings. The fields show "3", "0" and "0" when their
     * keys are absent. Each switch is on only if its value equals "true" exactly; the comparison
     * is case-sensitive, so a stored "TRUE" shows off.
     */
    private void loadSettings() {
        // The stored text is copied into the field unchanged, so whatever the fps button last
        // saved reappears here.
        fpsEdit.setText(SdkPreferenceUtil.getInstance().getString("VIDEO_FPS", "3"));
        videoBitrateEdit.setText(SdkPreferenceUtil.getInstance().getString("VIDEO_BITRATE", "0"));
        audioBitrateEdit.setText(SdkPreferenceUtil.getInstance().getString("AUDIO_BITRATE", "0"));
        if (SdkPreferenceUtil.getInstance().getString("CAPTURETOTEXTURE", "false").equals("true")) {
            captureTextureSwitch.setState(true);
        } else {
            captureTextureSwitch.setState(false);
        }
        if (SdkPreferenceUtil.getInstance().getString("NOAUDIOPROCESSING", "false").equals("true")) {
            audioProcessingSwitch.setState(true);
        } else {
            audioProcessingSwitch.setState(false);
        }
        if (SdkPreferenceUtil.getInstance().getString("AECDUMP", "false").equals("true")) {
            aecDumpSwitch.setState(true);
        } else {
            aecDumpSwitch.setState(false);
        }
        if (SdkPreferenceUtil.getInstance().getString("OPENSLES", "false").equals("true")) {
            openSlesSwitch.setState(true);
        } else {
            openSlesSwitch.setState(false);
        }
        if (SdkPreferenceUtil.getInstance().getString("BUILT_IN_AEC", "false").equals("true")) {
            disableAecSwitch.setState(true);
        } else {
            disableAecSwitch.setState(false);
        }
        if (SdkPreferenceUtil.getInstance().getString("BUILT_IN_AGC", "false").equals("true")) {
            disableAgcSwitch.setState(true);
        } else {
            disableAgcSwitch.setState(false);
        }
        if (SdkPreferenceUtil.getInstance().getString("BUILT_IN_NS", "false").equals("true")) {
            disableNsSwitch.setState(true);
        } else {
            disableNsSwitch.setState(false);
        }
        // Unlike the checks above, a missing key reads as "true" here, which turns the switch on.
        if (SdkPreferenceUtil.getInstance().getString("LEVEL_CONTROL", "true").equals("true")) {
            levelControlSwitch.setState(true);
        } else {
            levelControlSwitch.setState(false);
        }
    }
}
