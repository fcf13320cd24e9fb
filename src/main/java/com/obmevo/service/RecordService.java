package com.obmevo.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;

/**
 * Records the screen into an MP4 file: a bound service that mirrors the screen through a media
 * projection onto a MediaRecorder surface.
 */
@TargetApi(21)
public class RecordService extends Service {

    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private boolean running = false;
    private int width = 720;
    private int height = 1280;
    private int dpi = 1;
    private String filePath;

    public class RecordBinder extends Binder {
        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    public void setMediaProject(MediaProjection projection) {
        mediaProjection = projection;
    }

    public void setConfig(int width, int height, int dpi, String filePath) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.filePath = filePath;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Needs a projection and a file set first; false when recording cannot start.
     */
    public boolean startRecord() {
        if (mediaProjection == null || filePath == null || running) {
            return false;
        }
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(filePath);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoEncodingBitRate(width * height * 3);
        mediaRecorder.setVideoFrameRate(25);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }
        // Capture ends with the projection too (the user may revoke it); Android 14 needs this first.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecord();
            }
        }, null);
        virtualDisplay = mediaProjection.createVirtualDisplay("RecordService", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
        mediaRecorder.start();
        running = true;
        return true;
    }

    public boolean stopRecord() {
        if (!running) {
            return false;
        }
        running = false;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            ThrowableExtension.printStackTrace(e);
        }
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
        virtualDisplay.release();
        virtualDisplay = null;
        mediaProjection.stop();
        mediaProjection = null;
        return true;
    }

    @Override
    public void onDestroy() {
        stopRecord();
        super.onDestroy();
    }
}
