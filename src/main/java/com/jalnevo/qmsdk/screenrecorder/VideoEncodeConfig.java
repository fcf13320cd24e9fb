package com.jalnevo.qmsdk.screenrecorder;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/**
 * Settings of the screen video track: size, bit rate, frame rate and key frame interval for the
 * named encoder, which takes its frames from an input surface.
 */
public class VideoEncodeConfig {
    final int width;
    final int height;
    final int bitrate;
    final int framerate;
    final int iframeInterval;
    final String codecName;
    final String mimeType;

    VideoEncodeConfig(int width, int height, int bitrate, int framerate, int iframeInterval,
                      String codecName, String mimeType) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.framerate = framerate;
        this.iframeInterval = iframeInterval;
        this.codecName = codecName;
        this.mimeType = mimeType;
    }

    MediaFormat toFormat() {
        MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
        return format;
    }
}
