/*
 * Runs a camera barcode scan and, when a result is decoded, asks the user to add an emergency tool
 * to a list kept as JSON in the "emergencytools" shared preferences. Starting the camera depends
 * on two events: onResume opens it at once if a surface already exists, and otherwise registers
 * this fragment as the surface callback so that surfaceCreated opens it. onPause quits the
 * CaptureHandler and closes the camera driver, so each resume builds a fresh handler. Decoded text
 * arrives through handleDecode, the CaptureCallback entry point, which derives a 33-character code
 * and shows either a confirm dialog or a rejection dialog; both end by navigating back.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.obmevo.plugin.substitute.decoding.CodeDecoder;
import com.obmevo.plugin.substitute.decoding.InactivityTimer;
import com.obmevo.plugin.substitute.decoding.ScanCodeParser;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.EmergencyToolBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.ViewfinderView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class EmergencyToolScanFragment extends BaseFragment implements SurfaceHolder.Callback, CaptureCallback {
    View rootView;

    private CaptureHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to choose between
     * opening the camera now and waiting for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Reset to null on every resume and passed to CaptureHandler as is.
     */
    private Vector<com.google.zxing.BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    /**
     * Holds the "etlist" key, a JSON array of EmergencyToolBean that the confirm button reads,
     * extends and writes back.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_master_sub_getqr, container, false);
        // CameraManager is used as a static singleton, so init has to run before the
        // CameraManager.get() calls in initCamera and onPause.
        CameraManager.init(getOwner().getApplication());
        viewfinderView = (ViewfinderView) rootView.findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(getOwner());

        ImageView iv = (ImageView) rootView.findViewById(R.id.iv_back);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        TextView tv = (TextView) V.f(rootView, R.id.tv_back);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        // The preferences come from the host application reached through SdkInterfaceManager, not
        // from this fragment's own context.
        preferences = SdkInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
        preferencesEditor =preferences.edit();
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) rootView.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // A surface that survived the pause will not fire surfaceCreated again, so the camera has
        // to be opened here.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Camera preview needed the push-buffer surface type on older Android versions; newer
            // versions set it themselves.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        // This character set is handed to CaptureHandler when initCamera creates it.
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
        // Quitting and clearing the handler lets initCamera create a new one on the next resume.
        if (handler != null) {
            handler.quit();
            handler = null;
        }
        // Releases the camera on every pause, pairing with openDriver in initCamera.
        CameraManager.get().closeDriver();
    }

    @Override
    public void onDestroy() {
        // Stops the inactivity timer before the fragment is torn down.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Opens the camera on the given surface and creates the CaptureHandler only if none exists. If
     * opening fails, it shows a toast and returns without a handler, so no decoding starts until a
     * later resume succeeds.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(getOwner().getApplication(), "Camera unavailable", Toast.LENGTH_LONG).show();
            return;
        }
        if (handler == null) {
            handler = new CaptureHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guards against a repeated surfaceCreated opening the camera a second time.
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
        // With this cleared, the next onResume waits for the surface callback instead of opening
        // the camera directly.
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
     * Text of 64 or more characters goes to ScanCodeParser and shorter text to CodeDecoder; a
     * CodeDecoder exception leaves code empty. Only a 33-character result is accepted. Its first
     * character is the type and the remaining 32 are the id, so "2" followed by 32 characters
     * gives type "2". Any other length leads to the not-legal dialog.
     */
    @Override
    public void handleDecode(com.google.zxing.Result obj, Bitmap image) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        AlertDialog.Builder baseBuild = new AlertDialog.Builder(getOwner());
        if (image == null) {
            baseBuild.setIcon(null);
        } else {
            // Takes the shorter side so zoomImage gets a square target; a 640x480 image becomes
            // 480x480.
            double imgLength = (image.getWidth() > image.getHeight()) ? image.getHeight() : image.getWidth();
            Bitmap temp = CommonUtils.zoomImage(image, imgLength, imgLength);
            Drawable db = new BitmapDrawable(temp);
            baseBuild.setIcon(db);
        }
        baseBuild.setTitle(StringResolver.resolve(R.string.scan_finish));

        String code="";
        Log.e("sub",""+obj.getText());
        if (obj.getText().length()>=64){
            code= ScanCodeParser.parse(obj.getText());
        }else {
            try {
                code= CodeDecoder.decode(obj.getText());
            }catch (Exception e){
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }
        if (!code.equals("")&&code.length()==33) {
            try{
                final String type=code.substring(0,1);
                final String id=code.substring(1,code.length());
                if ((id != null) && (!id.equals(""))) {
                    baseBuild.setMessage(StringResolver.resolve(R.string.confrim_add_w_d));
                    // The confirm action sits on the negative button and cancel on the positive
                    // one, so the labels, not the button roles, tell the user which is which.
                    baseBuild.setNegativeButton(StringResolver.resolve(R.string.ensure),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Type listType = new com.google.gson.reflect.TypeToken<ArrayList<EmergencyToolBean>>() {
                                    }.getType();
                                    com.google.gson.Gson gson = new com.google.gson.Gson();
                                    // A missing key yields "", which Gson parses to null, so the
                                    // list falls back to an empty ArrayList.
                                    List<EmergencyToolBean> etlList= gson.fromJson(preferences.getString("etlist", ""),listType);
                                    if (etlList==null){
                                        etlList=new ArrayList<>();
                                    }
                                    boolean flag=true;
                                    boolean typeFlag2=true;
                                    // Walks the list in order and stops at the first hit. A
                                    // matching id marks a duplicate. Otherwise, when the new type
                                    // is "2" and an earlier entry is also type "2", adding is
                                    // refused. Because of the breaks, the message shown depends on
                                    // which kind of entry comes first.
                                    for (EmergencyToolBean bean:etlList){
                                        if (bean.getId().equals(id)){
                                            flag=false;
                                            break;
                                        }
                                        if (type.equals("2")&&bean.getType().equals("2")){
                                            flag=true;
                                            typeFlag2=false;
                                            break;
                                        }
                                    }
                                    // Adds only when neither check was tripped. The new bean
                                    // stores the id, the type, the shortened code from
                                    // extractEmergencyCode and the local time formatted as
                                    // yyyy-MM-dd HH:mm:ss. The list is then re-serialized and
                                    // committed synchronously before uploadWDList runs and before
                                    // AddEmergencyToolFragment's static handler receives message
                                    // 1.
                                    if (flag&&typeFlag2) {
                                        SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        etlList.add(new EmergencyToolBean(id,type,extractEmergencyCode(id),df.format(new Date())));
                                        preferencesEditor.putString("etlist",gson.toJson(etlList)) .commit();
                                        CommonUtils.uploadWDList();
                                        AddEmergencyToolFragment.handler.sendEmptyMessage(1);
                                    }
                                    // A duplicate id only produces a toast; the list is left
                                    // unchanged.
                                    if (!flag){
                                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.w_d_already_add));
                                    }
                                    if (!typeFlag2){
                                        SdkInterfaceManager.getHostApplicationItf().toast(StringResolver.resolve(R.string.w_d_type2_already_add));
                                    }
                                    // Every outcome of the confirm button ends by dismissing the
                                    // dialog and returning to the previous fragment.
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
            }catch (Exception e){
                showNotLegalDialog(baseBuild);
                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
            }
        }else {
            showNotLegalDialog(baseBuild);
        }
    }
    /**
     * Reuses the builder, which may already carry the title and icon, replaces its message and
     * shows one button that dismisses the dialog and navigates back.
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
    /**
     * Returns the first 8 characters of the id followed by ")", so "ABCDEFGHIJ..." becomes
     * "ABCDEFGH)". An id shorter than 8 characters makes substring throw, and the id comes back
     * unchanged.
     */
    private String extractEmergencyCode(String id) {
        String str=id;
        try {
            Log.e("sub","emergencyCode=="+str);
            str=""+str.substring(0,8)+")";
            return str;
        }catch (Exception e){
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
        return str;
    }

    @Override
    public void goBack() {
        MainFragmentController.getInstance().chgFragment("back");
    }

    /**
     * Builds a single MediaPlayer from the raw beep resource at one tenth of full volume, only
     * when playBeep is set and no player exists yet. If loading fails, mediaPlayer stays null,
     * which playBeepSoundAndVibrate checks before starting playback.
     */
    private void initBeepSound() {
        if (playBeep && mediaPlayer == null) {
            getOwner().setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.1f, 0.1f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }
    /**
     * Rewinds after each playback so the next start plays the beep from the beginning.
     */
    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };
    /**
     * Plays the beep only if a prepared player exists, then vibrates for 200 ms while vibrate is
     * set.
     */
    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getOwner().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200L);
        }
    }
    @Override
    public String getRealName() {
        return "";
    }
}
