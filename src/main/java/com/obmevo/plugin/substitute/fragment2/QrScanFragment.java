package com.obmevo.plugin.substitute.fragment2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.jh.R;
import com.obmevo.plugin.substitute.camera.CameraManager;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.decoding.CaptureCallback;
import com.obmevo.plugin.substitute.decoding.CaptureHandler;
import com.obmevo.plugin.substitute.decoding.InactivityTimer;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.view.ViewfinderView;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;

import java.io.IOException;

/**
 * The camera part shared by QrPayFragment and QrOldMenFragment: opens the camera while the screen
 * is shown, scans for a QR code and hands its text to onScanned. restartScan() looks again.
 */
abstract class QrScanFragment extends BaseFragment implements SurfaceHolder.Callback, CaptureCallback {
    private View rootView;
    private ViewfinderView viewfinderView;
    private boolean hasSurface;
    private CaptureHandler captureHandler;
    private InactivityTimer inactivityTimer;

    protected abstract int titleRes();

    protected abstract int hintRes();

    protected abstract void onScanned(String text);

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_qr_scan, container, false);
        CameraManager.init(getOwner().getApplication());
        viewfinderView = V.f(rootView, R.id.viewfinder_view);
        ((TextView) V.f(rootView, R.id.tv_title)).setText(StringResolver.getString(titleRes()));
        ((TextView) V.f(rootView, R.id.tv_qr_scan_hint)).setText(StringResolver.getString(hintRes()));
        V.f(rootView, R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        inactivityTimer = new InactivityTimer(getOwner());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        SurfaceHolder holder = ((SurfaceView) V.f(rootView, R.id.preview_view)).getHolder();
        if (hasSurface) {
            initCamera(holder);
        } else {
            holder.addCallback(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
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

    private void initCamera(SurfaceHolder holder) {
        try {
            CameraManager.get().openDriver(holder);
        } catch (IOException | RuntimeException e) {
            Toast.makeText(getOwner().getApplication(), "Camera unavailable", Toast.LENGTH_LONG).show();
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, null, "UTF-8");
        }
    }

    protected void restartScan() {
        if (captureHandler != null) {
            captureHandler.restartPreview();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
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
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        onScanned(result.getText());
    }

    @Override
    public void goBack() {
        MainFragmentController.getInstance().chgFragment("back");
    }

    @Override
    public void onActivityResult(int requestCode, Intent data) {
    }
}
