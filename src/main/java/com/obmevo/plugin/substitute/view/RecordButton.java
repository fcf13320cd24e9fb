package com.obmevo.plugin.substitute.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;

/**
 * Press and hold to record a voice message into the save path (AAC); releasing stops it and hands
 * the file and its length in seconds to the listener. Recordings under one second are dropped.
 */
public class RecordButton extends ImageView {
    private String savePath;
    private OnRecordFinishedListener listener;
    private MediaRecorder recorder;
    private long startTime;

    public interface OnRecordFinishedListener {
        void onRecordFinished(String audioPath, int time);
    }

    public RecordButton(Context context) {
        super(context);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSavePath(String path) {
        this.savePath = path;
    }

    public void setOnFinishedRecordListener(OnRecordFinishedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                startRecording();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                stopRecording(event.getAction() == MotionEvent.ACTION_UP);
                return true;
        }
        return true;
    }

    private void startRecording() {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(savePath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            releaseRecorder();
        }
    }

    private void stopRecording(boolean deliver) {
        if (recorder == null) {
            return;
        }
        int seconds = (int) ((System.currentTimeMillis() - startTime) / 1000);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was captured.
            deliver = false;
        }
        releaseRecorder();
        if (deliver && seconds >= 1 && listener != null) {
            listener.onRecordFinished(savePath, seconds);
        } else {
            new File(savePath).delete();
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
