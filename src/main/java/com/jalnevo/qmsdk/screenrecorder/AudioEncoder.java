/*
 * Audio encoder whose MediaFormat comes straight from its AudioEncodeConfig, with the config's
 * codec name passed to BaseEncoder.
 */
package com.jalnevo.qmsdk.screenrecorder;

import android.media.MediaFormat;

class AudioEncoder extends BaseEncoder {

    private final AudioEncodeConfig mConfig;

    AudioEncoder(AudioEncodeConfig config) {
        super(config.codecName);
        mConfig = config;
    }

    @Override
    protected MediaFormat createMediaFormat() {
        return mConfig.toFormat();
    }
}
