package com.jalnevo.qmsdk.screenrecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;

/**
 * A MediaCodec encoder in asynchronous mode. Its events go to the Callback given to setCallback
 * (which must be a BaseEncoder.Callback), on the looper of the thread that calls prepare.
 */
abstract class BaseEncoder implements Encoder {

    /** Encoder errors plus the codec's buffer and format events. */
    abstract static class Callback implements Encoder.Callback {
        abstract void onInputBufferAvailable(BaseEncoder encoder, int index);

        abstract void onOutputFormatChanged(BaseEncoder encoder, MediaFormat format);

        abstract void onOutputBufferAvailable(BaseEncoder encoder, int index, MediaCodec.BufferInfo info);
    }

    private final String mCodecName;
    private MediaCodec mEncoder;
    private Callback mCallback;

    BaseEncoder(String codecName) {
        mCodecName = codecName;
    }

    @Override
    public void setCallback(Encoder.Callback callback) {
        mCallback = (Callback) callback;
    }

    @Override
    public void prepare() throws IOException {
        MediaFormat format = createMediaFormat();
        MediaCodec encoder = mCodecName != null ? MediaCodec.createByCodecName(mCodecName)
                : MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        encoder.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                mCallback.onInputBufferAvailable(BaseEncoder.this, index);
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                mCallback.onOutputBufferAvailable(BaseEncoder.this, index, info);
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                mCallback.onError(BaseEncoder.this, e);
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                mCallback.onOutputFormatChanged(BaseEncoder.this, format);
            }
        });
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        onEncoderConfigured(encoder);
        encoder.start();
        mEncoder = encoder;
    }

    /** Runs between configure and start; the video encoder makes its input surface here. */
    protected void onEncoderConfigured(MediaCodec encoder) {
    }

    protected abstract MediaFormat createMediaFormat();

    MediaCodec getEncoder() {
        return mEncoder;
    }

    @Override
    public void stop() {
        if (mEncoder != null) {
            mEncoder.stop();
        }
    }

    @Override
    public void release() {
        if (mEncoder != null) {
            mEncoder.release();
            mEncoder = null;
        }
    }
}
