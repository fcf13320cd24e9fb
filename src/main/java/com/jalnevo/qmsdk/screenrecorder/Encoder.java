package com.jalnevo.qmsdk.screenrecorder;

import java.io.IOException;

interface Encoder {

    /**
     * Receives error reports; the failing encoder is passed so one callback can serve several
     * encoders.
     */
    interface Callback {
        /**
         * Called when an error occurs.
         */
        void onError(Encoder encoder, Exception exception);
    }

    /**
     * Sets the callback for this Encoder.
     *
     * @param callback The Callback instance
     */
    void setCallback(Callback callback);

    /**
     * Prepare to accept input.
     */
    void prepare() throws IOException;

    /**
     * Stop encoding
     */
    void stop();

    /**
     * Release all resources associated with the encoder.
     */
    void release();
}
