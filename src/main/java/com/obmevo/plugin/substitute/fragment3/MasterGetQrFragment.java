/*
 * Scans a code with the camera, accepts only text of exactly 12 characters, and on confirmation
 * turns its first 8 characters into a colon-separated Bluetooth MAC address. That address is
 * stored through SdkPreferenceUtil, and DeviceStateManager is then asked to connect or disconnect.
 * The camera life cycle follows the surface callbacks: onResume opens the camera when the surface
 * exists or waits for surfaceCreated, and onPause quits the CaptureHandler and closes the driver.
 * Taps on the root view are counted through tapCount, and the third tap opens a MachineBindDialog
 * and navigates back.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.R;
import com.obmevo.plugin.substitute.camera.CameraManager;
import com.obmevo.plugin.substitute.decoding.CaptureCallback;
import com.obmevo.plugin.substitute.decoding.CaptureHandler;
import com.obmevo.plugin.substitute.decoding.InactivityTimer;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.dialog.MachineBindDialog;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.ViewfinderView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;

import java.io.IOException;
import java.util.Vector;

public class MasterGetQrFragment extends BaseFragment implements SurfaceHolder.Callback, CaptureCallback {
    View rootView;

    /**
     * Created in initCamera once the camera has opened, and cleared in onPause so the next resume
     * builds a new one.
     */
    private CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume uses it to decide whether to open
     * the camera immediately.
     */
    private boolean hasSurface;
    private Vector<com.google.zxing.BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_sub_getqr, container, false);
        CameraManager.init(getOwner().getApplication());
        viewfinderView = (ViewfinderView) rootView.findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(getOwner());

        ImageView iv = (ImageView) rootView.findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) V.f(rootView, R.id.tv_back);
        tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        // qr_code_title
        TextView tv = (TextView) rootView.findViewById(R.id.tv_master_getqr_title);
        // Replaces the title text from the shared layout with this screen's own scan prompt.
        tv.setText(StringResolver.resolve(R.string.scan_xjb_code));

        // Counts taps on the root view: tapCount starts at 1 and goes 1 to 2 to 3, and the tap
        // that finds it at 3 resets it to 1 and opens the bind dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tapCount==3){
                    tapCount=1;
                    // The dialog is shown on the controller's owner, and navigation goes back
                    // right after, so the dialog stays up while the scanner screen is left.
                    MachineBindDialog mbd=new MachineBindDialog(MainFragmentController.getInstance().getOwner(),0);
                    mbd.show();
                    MainFragmentController.getInstance().chgFragment("back");
                }else {
                    tapCount++;
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) rootView.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        // This character set is passed to CaptureHandler when initCamera creates it.
        characterSet = "ISO-8859-1";
        playBeep = false;
        AudioManager audioService = (AudioManager) getOwner().getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // Quitting and nulling the handler lets initCamera create a fresh one on the next resume.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        // Releases the camera on every pause, pairing with openDriver in initCamera.
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Opens the camera on the surface and creates the handler only if none exists. On failure it
     * shows a toast and returns, so nothing decodes until a later resume succeeds.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(getOwner().getApplication(), "Camera unavailable", Toast.LENGTH_LONG).show();
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Prevents a repeated surfaceCreated from reopening the camera.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next onResume wait for surfaceCreated instead of opening the camera directly.
        hasSurface = false;
    }

    @Override
    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }
    @Override
    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }
    @Override
    public void onActivityResult(int requestCode, Intent data) {

    }

    /**
     * Unlike the emergency tool scanner, the raw text is used without any decoding step. It is
     * accepted only when it is non-null and exactly 12 characters long; anything else shows the
     * not-legal dialog. The local code is captured by the confirm listener, so it must stay
     * effectively final.
     */
    @Override
    public void handleDecode(com.google.zxing.Result obj, Bitmap image) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        AlertDialog.Builder baseBuild = new AlertDialog.Builder(getOwner());
        if (image == null) {
            baseBuild.setIcon(null);
        } else {
            // Uses the shorter side so the icon is square; a 640x480 frame becomes 480x480.
            double imgLength = (image.getWidth() > image.getHeight()) ? image.getHeight() : image.getWidth();
            Bitmap temp = CommonUtils.zoomImage(image, imgLength, imgLength);
            Drawable db = new BitmapDrawable(temp);
            baseBuild.setIcon(db);
        }
        baseBuild.setTitle(StringResolver.resolve(R.string.scan_finish));
        Log.e("sub",""+obj.getText());
        String code=obj.getText();
        try {
            if ((code != null) && (!code.equals("")) && code.length() == 12) {
                baseBuild.setMessage(StringResolver.resolve(R.string.confrim_add_w_d));
                // Confirm sits on the negative button and cancel on the positive one; the labels
                // carry the meaning.
                baseBuild.setNegativeButton(StringResolver.resolve(R.string.ensure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                    // The address is stored and the connection started before the
                                    // dialog closes and goBack runs.
                                    handleBluetoothCode(code);
                                    dialogInterface.dismiss();
                                    goBack();
                            }
                        });
                baseBuild.setPositiveButton(StringResolver.resolve(R.string.cancel_),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                goBack();
                            }
                        });
            } else {
                showNotLegalDialog(baseBuild);
            }
            baseBuild.create().show();
        } catch (Exception e) {
            showNotLegalDialog(baseBuild);
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Replaces the message on the builder, which keeps any title and icon already set, and shows
     * one button that dismisses the dialog and navigates back.
     */
    private void showNotLegalDialog(AlertDialog.Builder baseBuild) {
        baseBuild.setMessage(StringResolver.resolve(R.string.qr_code_not_legal));
        baseBuild.setNegativeButton(StringResolver.resolve(R.string.ensure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        goBack();
                    }
                });
        baseBuild.create().show();
    }

    @Override
    public void goBack() {
        MainFragmentController.getInstance().chgFragment("back");
    }

    @Override
    public String getRealName() {
        return "";
    }
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            getOwner().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            // The raw resource descriptor is closed once the player has its data source.
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                // A failed load leaves mediaPlayer null, which playBeepSoundAndVibrate checks
                // before starting playback.
                mediaPlayer = null;
            }
        }
    }
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds so the next start plays the beep from the beginning.
            mediaPlayer.seekTo(0);
        }
    };
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // Vibrates for 200 ms on each decode while vibrate is set.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getOwner().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }
    // 蓝牙二维码
    public String handleBluetoothCode(String code) {
        // Takes the first 8 characters and inserts a colon after each pair. For example,
        // "12345678" becomes "12:34:56:78". Characters 5 to 8 are "5678", which are all digits and
        // above 2000, so the second character becomes "9", giving "19:34:56:78" and finally
        // "97:13:19:34:56:78". With "12340150", the value 150 is not above 2000, so the result is
        // "97:13:12:34:01:50".
        Log.e("sub",""+code);
        String mac1 = code.substring(0, 8);
        StringBuilder sb=new StringBuilder(mac1);
        sb.insert(2,":");
        sb.insert(5,":");
        sb.insert(8,":");
        // Read from mac1, which has no colons, so indices 4 to 8 are the original characters 5 to
        // 8.
        String tmp=mac1.substring(4,8);
        // characters 5 to 8 with a hex letter are replaced too, as MachineBindDialog.formatMac always does
        if (!tmp.matches("\\d+") || Integer.valueOf(tmp)>2000){
            sb.replace(1,2,"9");
        }
        // Prepends two fixed pairs so the result has six colon-separated pairs.
        String macCode="97:13:"+sb.toString();
        SdkPreferenceUtil.getInstance().setBluetoothMac(macCode);
        // When getState() returns 0 a connect is started; any other state disconnects the
        // manager's current link instead.
        if (DeviceStateManager.getInstance().getState()==0){
            DeviceStateManager.getInstance().connect();
        }else {
            DeviceStateManager.getInstance().manager.disconnect();
        }
        // Navigates back here only when the controller's currentTag shows this fragment is the one
        // displayed.
        if (MainFragmentController.getInstance().currentTag.equals(MasterGetQrFragment.class.getName())) {
            MainFragmentController.getInstance().chgFragment("back");
        }
        return macCode;
    }

    /**
     * Starts at 1, so the root view listener opens the bind dialog on every third tap and then
     * resets the count to 1.
     */
    int tapCount = 1;
}
