/*
 * Scans a QR code with the camera and submits its text to the "/app/user/QRcodesubmit" command to
 * bind the device. onResume opens the camera at once if the preview surface exists, or else waits
 * for surfaceCreated. openCamera creates a CaptureHandler, which reports decodes back through
 * handleDecode. A decode shorter than 10 characters restarts the preview. A longer one asks for
 * confirmation before it sends the bind request, whose result bindCallback handles by updating the
 * current user and logging out. onPause quits the handler and closes the camera driver, so the
 * next onResume builds a new handler.
 */
package com.obmevo.plugin.substitute.fragment3;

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
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.camera.CameraManager;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.decoding.CaptureCallback;
import com.obmevo.plugin.substitute.decoding.CaptureHandler;
import com.obmevo.plugin.substitute.decoding.InactivityTimer;
import com.obmevo.plugin.substitute.dialog.MachineBindDialog;
import com.obmevo.plugin.substitute.entity.QRBindResult;
import com.obmevo.plugin.substitute.entity.QRSubmitInfo;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.image.ChatFragmentNavigator;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.view.ViewfinderView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

public class QrBindFragment extends BaseFragment implements CaptureCallback, SurfaceHolder.Callback {

    View rootView;
    private CaptureHandler captureHandler;
    private ViewfinderView viewfinderView;
    private boolean surfaceReady;
    private Vector<com.google.zxing.BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer feedbackHelper;
    private MediaPlayer beepPlayer;
    private boolean playBeep;
    private boolean vibrate;

    /**
     * Counts taps on the background: it starts at 1 and moves to 2 and then 3, and the tap after
     * that opens MachineBindDialog, navigates back and resets the count to 1.
     */
    private int clickCount = 1;


    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_sub_getqr, container, false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCount == 3) {
                    clickCount = 1;
                    new MachineBindDialog(MainFragmentController.getInstance().getOwner(), 1).show();
                    MainFragmentController.getInstance().chgFragment("back");
                } else {
                    clickCount++;
                }
            }
        });
        CameraManager.init(getOwner().getApplication());
        viewfinderView = (ViewfinderView) rootView.findViewById(R.id.viewfinder_view);
        surfaceReady = false;
        feedbackHelper = new InactivityTimer(getOwner());

        ((ImageView) rootView.findViewById(R.id.iv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        ((TextView) V.f(rootView, R.id.tv_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });
        return rootView;
    }

    /**
     * Reopens the camera on the preview surface and asks the existing handler to resume decoding;
     * handleDecode uses it to skip codes that are too short.
     */
    private void restartPreview() {
        SurfaceView surfaceView = (SurfaceView) rootView.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        openCamera(surfaceHolder);
        if (captureHandler != null) {
            captureHandler.restartPreview();
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) rootView.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived a pause, the camera is opened now. Otherwise this fragment
        // registers as the surface callback and opens the camera from surfaceCreated.
        if (surfaceReady) {
            openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // A null format set and the ISO-8859-1 character set are passed to the next CaptureHandler
        // created in openCamera; because they are assigned after the camera may already have
        // opened, a handler created earlier in this method receives the previous values.
        decodeFormats = null;
        characterSet = "ISO-8859-1";

        // playBeep ends up false whichever ringer mode is set, so initBeep creates no player and
        // only vibration gives feedback.
        playBeep = false;
        AudioManager audioManager = (AudioManager) getOwner().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeep();
        vibrate = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (captureHandler != null) {
            captureHandler.quit();
            // Nulling the handler makes openCamera create a new one on the next resume.
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        feedbackHelper.shutdown();
        super.onDestroy();
    }

    /**
     * If the driver fails to open, a toast is shown and no handler is created, so no decoding
     * happens until the camera opens on a later call.
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(getOwner(), "Unable to open the camera", Toast.LENGTH_LONG).show();
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(QrBindFragment.this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // surfaceReady makes the camera open only once for each created surface; surfaceDestroyed
        // clears it again.
        if (!surfaceReady) {
            surfaceReady = true;
            openCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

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
    public void handleDecode(Result scanResult, Bitmap bp) {
        feedbackHelper.onActivity();
        playBeepAndVibrate();
        AlertDialog.Builder builder = new AlertDialog.Builder(getOwner());
        if (bp == null) {
            builder.setIcon(null);
        } else {
            // Passes the bitmap's shorter side as both target sizes to zoomImage; for example, a
            // 300×200 image gives zoom 200, so the call is zoomImage(bp, 200, 200).
            double zoom = 1;
            if (bp.getWidth() > bp.getHeight()) {
                zoom = bp.getHeight();
            } else {
                zoom = bp.getWidth();
            }
            bp = CommonUtils.zoomImage(bp, zoom, zoom);
            builder.setIcon(new BitmapDrawable(bp));
        }
        builder.setTitle(StringResolver.getString(R.string.scan_finish));
        Log.e("sub", "json:" + scanResult.getText());
        // Decodes under 10 characters show no dialog; the preview restarts so scanning goes on.
        if (scanResult.getText().toString().length() < 10) {
            restartPreview();
            return;
        }
        final String text = scanResult.getText();
        if (text != null && !text.equals("")) {
            final String str = StringResolver.getString(R.string.ensure_bind_group);
            final String w=StringResolver.getString(R.string.wait_for_config);
            builder.setMessage(str);
            // The negative button, labelled "ensure", sends the scanned text as a type-1
            // QRSubmitInfo and shows a wait toast. The positive button, labelled "cancel", only
            // goes back.
            builder.setNegativeButton(StringResolver.getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    QRSubmitInfo submitInfo = new QRSubmitInfo();
                    submitInfo.setInfoType(1);
                    submitInfo.setQRCodeContent(text);
                    // Shows the chat with an empty toast while the request is pending; both
                    // callbacks in bindCallback hide it again.
                    ChatFragmentNavigator.showChatAndToast("");
                    SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/QRcodesubmit",
                            "submitinfo", submitInfo, bindCallback);
                    Toast.makeText(getOwner(), w, Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(StringResolver.getString(R.string.cancel_), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    goBack();
                }
            });
        } else {
            builder.setMessage(StringResolver.getString(R.string.qr_code_not_legal));
            builder.setNegativeButton(StringResolver.getString(R.string.ensure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    goBack();
                }
            });
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * On success it parses the reply as QRBindResult and sets the current user's bind type to 1.
     * It copies the service code into both the provider flag and the phone field, then sends
     * "/app/logout" and goes back. On error it shows the bind-failure toast and goes back.
     */
    ResultCallback bindCallback = new ResultCallback() {
        @Override
        public void processMessage(String msg) {
            ChatFragmentNavigator.hideChat();
            QRBindResult result = JsonUtils.jsonToBean(msg, QRBindResult.class);
            SdkInterfaceManager.getHostApplicationItf().get_me().setBind_type(1);
            SdkInterfaceManager.getHostApplicationItf().get_me().setService_provider_flag(result.getService_code());
            SdkInterfaceManager.getHostApplicationItf().get_me().setUser_tel(result.getService_code() + "");
            SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/logout", null, null, null);
            goBack();
        }

        @Override
        public void onError(int error) {
            ChatFragmentNavigator.hideChat();
            SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.getString(R.string.bind_fail));
            goBack();
        }
    };

    @Override
    public void goBack() {
        MainFragmentController.getInstance().chgFragment("back");

    }

    private void initBeep() {
        // Builds the beep player only once and only when beeping is on; if loading the raw
        // resource fails, the player is left null and playBeepAndVibrate skips the sound.
        if (playBeep && beepPlayer == null) {
            getOwner().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.10f, 0.10f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getOwner().getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds whenever vibrate is set, which onResume always does.
            vibrator.vibrate(200);
        }
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds the beep after it finishes so the next start plays it from the beginning.
            mp.seekTo(0);
        }
    };

    @Override
    public void onActivityResult(int requestCode, Intent data) {

    }

    @Override
    public String getRealName() {
        return "SubGetQr";
    }
}
