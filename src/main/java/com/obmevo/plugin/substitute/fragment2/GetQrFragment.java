/*
 * Scans a QR code with the camera and reads its text as BindQRInfo JSON. If that succeeds, it asks
 * the user to confirm the binding and sends a bind request to the topic in the code. The camera
 * opens only once the fragment is resumed and the preview surface exists: onResume opens it
 * directly when hasSurface is already true, and otherwise surfaceCreated does. CaptureHandler
 * decodes frames and calls back handleDecode. onPause stops the handler and closes the camera
 * driver, and onDestroy shuts down the inactivity timer.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jh.R;
import com.obmevo.common.c2c.BindQRInfo;
import com.obmevo.common.c2c.BindReqNotification;
import com.obmevo.plugin.substitute.camera.CameraManager;
import com.obmevo.plugin.substitute.common.HostMethodUtils;
import com.obmevo.plugin.substitute.decoding.CaptureCallback;
import com.obmevo.plugin.substitute.decoding.CaptureHandler;
import com.obmevo.plugin.substitute.decoding.InactivityTimer;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.ViewfinderView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.IOException;
import java.util.Vector;

/**
 * Serves as its own surface callback and as the CaptureCallback through which CaptureHandler
 * reaches the viewfinder and hands over decoded results.
 */
public class GetQrFragment extends BaseFragment implements
        SurfaceHolder.Callback, CaptureCallback {

    View rootView;
    private ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists. surfaceCreated sets it and surfaceDestroyed clears
     * it. onResume reads it to choose between opening the camera now and waiting for the callback.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;
    /**
     * Created by initCamera only after the camera driver opened. onPause sets it to null, so the
     * next resume builds a new one.
     */
    private CaptureHandler captureHandler;
    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_getqr, container, false);
        // CameraManager is given the application context here, before initCamera or onPause call
        // CameraManager.get().
        CameraManager.init(getOwner().getApplication());
        viewfinderView = (ViewfinderView) rootView.findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(getOwner());

        ImageView leftButton = (ImageView) rootView.findViewById(R.id.iv_back);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        return rootView;
    }

    @Override
    public String getRealName() {
        return "GetQr";
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) rootView.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // With no surface yet, registering this callback leaves the camera start to
            // surfaceCreated. The push-buffers type is what camera preview required on older
            // Android versions.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Decode settings that initCamera passes to a newly built CaptureHandler.
        decodeFormats = null;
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
        // The handler is quit and cleared before the driver closes, so initCamera builds a fresh
        // one on the next resume.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * If openDriver throws an IOException or RuntimeException, a toast is shown and no
     * CaptureHandler is created, so no decoding runs until a later resume opens the camera.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(getOwner().getApplication(), "Camera unavailable", Toast.LENGTH_LONG).show();
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats,
                    characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation opens the camera, and hasSurface keeps a second callback from
        // opening it again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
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
    public void handleDecode(Result rawResult, Bitmap barcode) {
        // Each decoded result is reported to the inactivity timer and triggers the beep and
        // vibration before the result dialog appears.
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
        // When a barcode image is given, it becomes the dialog icon.
        if (barcode == null) {
            builder.setIcon(null);
        } else {
            BitmapDrawable bd = new BitmapDrawable(barcode);
            builder.setIcon(bd);
        }
        builder.setTitle(StringResolver.getString(R.string.scan_finish));

        final String topic;
        BindQRInfo bindqr = null;
        // Text that is not valid BindQRInfo JSON leaves bindqr null, whether jsonToBean returns
        // null or throws. The dialog then reports an invalid code, and its one button goes back.
        try {
            bindqr = JsonUtils.jsonToBean(rawResult.getText(), BindQRInfo.class);
        } catch (Exception e) {

        }
        if (bindqr == null) {
            builder.setMessage(StringResolver.getString(R.string.qr_code_not_legal));
            builder.setNegativeButton(StringResolver.getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            goBack();
                        }
                    });
        } else {
            final String msgEnsure = StringResolver.getString(R.string.ensure_bind_this)
                    + HostMethodUtils.get_app_name() + "?";
            final String msgWait = StringResolver.getString(R.string.wait_for_config);
            final String cdma = bindqr.getVerifycode();
            topic = bindqr.getTopic();
            builder.setMessage(msgEnsure);
            builder.setNegativeButton(StringResolver.getString(R.string.ensure),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming stores the scanned topic as bindTopic in the global map.
                            // It then sends a notification of type 1007 to that topic, carrying
                            // the QR's verify code, this device's stored identity as the phone
                            // number, and the current user's topic_tome.
                            SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
                                    .put("bindTopic", topic);
                            BindReqNotification notify = new BindReqNotification();
                            notify.setVerifycode(cdma);
                            notify.setPhoneNum(SdkPreferenceUtil.getInstance()
                                    .getIdentity());
                            notify.setNotify_type(1007);
                            notify.setTopic(SdkInterfaceManager.getHostApplicationItf()
                                    .get_me().getTopic_tome());
                            SdkInterfaceManager.getHostNetItf()
                                    .c2c_cmd_bytopic(topic, notify);
                            // A duration of 1 is the value of Toast.LENGTH_LONG.
                            Toast.makeText(getOwner(), msgWait, 1).show();
                            dialog.dismiss();
                            goBack();
                        }
                    });
            builder.setPositiveButton(StringResolver.getString(R.string.cancel_),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            goBack();

                        }
                    });
        }
        builder.create().show();

    }

    @Override
    public void goBack() {
        MainFragmentController.getInstance().chgFragment("back");
    }

    /**
     * Prepares the beep player at most once: only when playBeep is set and no player exists yet.
     * The beep resource plays on the music stream at 10% volume. An IOException leaves mediaPlayer
     * null, so playBeepAndVibrate skips the sound.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            getOwner().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.10f, 0.10f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // onResume sets vibrate to true each time, so each decoded result vibrates for 200 ms.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getOwner()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onActivityResult(int requestCode, Intent data) {

    }

}
