package com.jalnevo.qmsdk.screenrecorder;

import android.annotation.TargetApi;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the screen (through a virtual display of the media projection) and the call's recorded
 * audio (from AudioBuffer) into an mp4 file. Encoders run asynchronously on one worker thread; the
 * muxer starts once every track has its format, and samples that come earlier wait for it.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder2 {

    public interface Callback {
        void onStop(Throwable error);

        void onStart();

        void onRecording(long presentationTimeUs);
    }

    private static final String VIDEO_AVC = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final String AUDIO_AAC = MediaFormat.MIMETYPE_AUDIO_AAC;

    private final VideoEncodeConfig videoConfig;
    private final AudioEncodeConfig audioConfig;
    private final int dpi;
    private final MediaProjection projection;
    private final String dstPath;
    private Callback callback;

    private HandlerThread worker;
    private Handler handler;
    private BaseEncoder videoEncoder;
    private AudioEncoder audioEncoder;
    private Surface surface;
    private VirtualDisplay display;
    private MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;
    private final List<Runnable> pendingWrites = new ArrayList<>();
    private long audioStartUs;
    private long audioBytes;
    private boolean stopped;

    /** A config for the first AVC encoder, or null when the device has none. */
    public static VideoEncodeConfig createVideoConfig(int width, int height, int bitrate) {
        String codec = findEncoder(VIDEO_AVC);
        return codec == null ? null : new VideoEncodeConfig(width, height, bitrate, 15, 1, codec, VIDEO_AVC);
    }

    /** A config for the first AAC encoder fed 48 kHz mono, or null (video only) when there is none. */
    public static AudioEncodeConfig createAudioConfig() {
        String codec = findEncoder(AUDIO_AAC);
        return codec == null ? null : new AudioEncodeConfig(codec, AUDIO_AAC, 80000, 48000, 1,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
    }

    private static String findEncoder(String mimeType) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return info.getName();
                }
            }
        }
        return null;
    }

    public ScreenRecorder2(VideoEncodeConfig video, AudioEncodeConfig audio, int dpi, MediaProjection projection, String dstPath) {
        this.videoConfig = video;
        this.audioConfig = audio;
        this.dpi = dpi;
        this.projection = projection;
        this.dstPath = dstPath;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        worker = new HandlerThread("ScreenRecorder2");
        worker.start();
        handler = new Handler(worker.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    record();
                } catch (Exception e) {
                    stop(e);
                }
            }
        });
    }

    /** Stops the recording; the callback's onStop follows on the worker thread. */
    public void quit() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    stop(null);
                }
            });
        }
    }

    private void record() throws IOException {
        muxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        videoEncoder = new BaseEncoder(videoConfig.codecName) {
            @Override
            protected MediaFormat createMediaFormat() {
                return videoConfig.toFormat();
            }

            @Override
            protected void onEncoderConfigured(MediaCodec encoder) {
                surface = encoder.createInputSurface();
            }
        };
        videoEncoder.setCallback(encoderCallback);
        videoEncoder.prepare();
        // Capture ends with the projection too (the user may revoke it); Android 14 needs this first.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                quit();
            }
        }, handler);
        display = projection.createVirtualDisplay("ScreenRecorder2-display", videoConfig.width, videoConfig.height,
                dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
        if (audioConfig != null) {
            AudioBuffer.startRecord();
            audioEncoder = new AudioEncoder(audioConfig);
            audioEncoder.setCallback(encoderCallback);
            audioEncoder.prepare();
        }
        if (callback != null) {
            callback.onStart();
        }
    }

    private final BaseEncoder.Callback encoderCallback = new BaseEncoder.Callback() {
        @Override
        void onInputBufferAvailable(BaseEncoder encoder, int index) {
            // The video encoder takes its frames from the surface; only audio needs input.
            if (encoder == audioEncoder) {
                feedAudio(index);
            }
        }

        @Override
        void onOutputFormatChanged(BaseEncoder encoder, MediaFormat format) {
            if (stopped || muxerStarted) {
                return;
            }
            if (encoder == videoEncoder) {
                videoTrack = muxer.addTrack(format);
            } else {
                audioTrack = muxer.addTrack(format);
            }
            if (videoTrack >= 0 && (audioEncoder == null || audioTrack >= 0)) {
                muxer.start();
                muxerStarted = true;
                for (Runnable write : pendingWrites) {
                    write.run();
                }
                pendingWrites.clear();
            }
        }

        @Override
        void onOutputBufferAvailable(final BaseEncoder encoder, final int index, final MediaCodec.BufferInfo info) {
            if (stopped) {
                return;
            }
            if (muxerStarted) {
                write(encoder, index, info);
            } else {
                pendingWrites.add(new Runnable() {
                    @Override
                    public void run() {
                        write(encoder, index, info);
                    }
                });
            }
        }

        @Override
        public void onError(Encoder encoder, Exception exception) {
            stop(exception);
        }
    };

    /** Fills one input buffer with the next recorded PCM chunk, or retries when none has come yet. */
    private void feedAudio(final int index) {
        if (stopped) {
            return;
        }
        MediaCodec codec = audioEncoder.getEncoder();
        ByteBuffer input = codec.getInputBuffer(index);
        byte[] data = new byte[input.remaining()];
        int read = AudioBuffer.read(data, 0, data.length);
        if (read <= 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    feedAudio(index);
                }
            });
            return;
        }
        if (audioStartUs == 0) {
            audioStartUs = System.nanoTime() / 1000;
        }
        // 16-bit samples: the time of a chunk follows from the bytes queued before it.
        long ptsUs = audioStartUs + audioBytes * 1000000L / (2L * audioConfig.channelCount * audioConfig.sampleRate);
        audioBytes += read;
        input.put(data, 0, read);
        codec.queueInputBuffer(index, 0, read, ptsUs, 0);
    }

    private void write(BaseEncoder encoder, int index, MediaCodec.BufferInfo info) {
        MediaCodec codec = encoder.getEncoder();
        ByteBuffer output = codec.getOutputBuffer(index);
        // Codec config data already reached the muxer with the track format.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && output != null) {
            output.position(info.offset);
            output.limit(info.offset + info.size);
            muxer.writeSampleData(encoder == videoEncoder ? videoTrack : audioTrack, output, info);
            if (callback != null) {
                callback.onRecording(info.presentationTimeUs);
            }
        }
        codec.releaseOutputBuffer(index, false);
    }

    private void stop(Throwable error) {
        if (stopped) {
            return;
        }
        stopped = true;
        AudioBuffer.stopRecord();
        if (display != null) {
            display.release();
        }
        if (surface != null) {
            surface.release();
        }
        for (BaseEncoder encoder : new BaseEncoder[]{videoEncoder, audioEncoder}) {
            if (encoder != null) {
                try {
                    encoder.stop();
                } catch (IllegalStateException e) {
                    // Already stopped by its own error.
                }
                encoder.release();
            }
        }
        if (muxer != null) {
            try {
                if (!muxerStarted) {
                    throw new IllegalStateException("no track got its format");
                }
                muxer.stop();
            } catch (IllegalStateException e) {
                // No sample was written: nothing was recorded.
                if (error == null) {
                    error = e;
                }
            }
            muxer.release();
        }
        projection.stop();
        worker.quitSafely();
        if (callback != null) {
            callback.onStop(error);
        }
    }
}
