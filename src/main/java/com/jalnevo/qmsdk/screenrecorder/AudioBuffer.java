/*
 * Collects recorded audio chunks from either of two WebRTC sample callbacks into a static queue
 * and hands them out to a reader through read. Both callbacks end up in the JavaAudioDeviceModule
 * one, which queues a copy of each chunk only while recording is on. startRecord and stopRecord
 * both empty the queue and the leftover tail. All state is static, so every instance feeds the
 * same queue.
 */
package com.jalnevo.qmsdk.screenrecorder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.webrtc.Logging;
import org.webrtc.audio.JavaAudioDeviceModule;
import org.webrtc.voiceengine.WebRtcAudioRecord;

public class AudioBuffer implements JavaAudioDeviceModule.SamplesReadyCallback, WebRtcAudioRecord.WebRtcAudioRecordSamplesReadyCallback {
    private static final String TAG = "AudioBuffer";
    /**
     * Created without a capacity, so it is unbounded and put never waits for the reader.
     */
    private static LinkedBlockingQueue<byte[]> list = new LinkedBlockingQueue<>();
    private static volatile boolean bStartRecording;
    /**
     * Unread tail of the last chunk that did not fit in the caller's buffer; read serves it before
     * polling the queue.
     */
    private static volatile byte[] pending;

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
        if (bStartRecording) {
            Logging.w(TAG, "read data:" + audioSamples.getData().length);
            // The copy makes the queued chunk independent of the array passed in.
            byte[] buf = new byte[audioSamples.getData().length];
            System.arraycopy(audioSamples.getData(), 0, buf, 0, audioSamples.getData().length);
            try {
                list.put(buf);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(WebRtcAudioRecord.AudioSamples audioSamples) {
        // Wraps the legacy sample type in the newer one so both callbacks share one path.
        JavaAudioDeviceModule.AudioSamples javaSamples = new JavaAudioDeviceModule.AudioSamples(audioSamples.getAudioFormat(), audioSamples.getChannelCount(), audioSamples.getSampleRate(), audioSamples.getData());
        onWebRtcAudioRecordSamplesReady(javaSamples);
    }

    public static void startRecord() {
        list.clear();
        pending = null;
        bStartRecording = true;
    }

    public static void stopRecord() {
        list.clear();
        pending = null;
        bStartRecording = false;
    }

    /**
     * Returns bytes copied, -100 if not recording, -3 if nothing arrives within 10 ms. A chunk
     * larger than byteCount is split: byteCount bytes are copied and the rest is kept for the next
     * read.
     */
    public static int read(byte[] buffer, int offset, int byteCount) {
        if (!bStartRecording) {
            return -100;
        }
        // Taken and cleared together so a tail is handed out only once.
        byte[] dataBuf = pending;
        pending = null;
        try {
            if (dataBuf == null) {
                dataBuf = list.poll(10, TimeUnit.MILLISECONDS);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        if (dataBuf == null) {
            return -3;
        }

        // Example: a 4096-byte chunk with byteCount 1024 copies 1024 bytes, keeps 3072 in pending,
        // and the next read returns those 3072 without polling.
        if (byteCount >= dataBuf.length) {
            System.arraycopy(dataBuf, 0, buffer, offset, dataBuf.length);
            return dataBuf.length;
        }

        Logging.e(TAG, "buffer size < dataBuf.length");
        System.arraycopy(dataBuf, 0, buffer, offset, byteCount);
        pending = Arrays.copyOfRange(dataBuf, byteCount, dataBuf.length);
        return byteCount;
    }
}
