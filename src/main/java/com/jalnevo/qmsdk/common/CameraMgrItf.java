package com.jalnevo.qmsdk.common;

import android.graphics.Rect;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Camera control for a preview-and-decode screen. openDriver fails with IOException when the
 * driver cannot open, and closeDriver releases it. Single preview frames and autofocus results are
 * delivered as messages to the given Handler, using the caller-supplied what code.
 */
public interface CameraMgrItf {

    /**
     * Opens the camera driver and initializes the hardware parameters.
     *
     * @param holder The surface object which the camera will draw preview frames into.
     * @throws IOException Indicates the camera driver failed to open.
     */
    public void openDriver(SurfaceHolder holder) throws IOException;

    /**
     * Closes the camera driver if still in use.
     */
    public void closeDriver();

    /**
     * Asks the camera hardware to begin drawing preview frames to the screen.
     */
    public void startPreview();

    /**
     * Asks the camera hardware to stop drawing preview frames.
     */
    public void stopPreview();

    /**
     * Asks the camera hardware to send us single frames for preview and decoding.
     *
     * @param handler The handler to send the message to.
     * @param message The what field of the message to be sent.
     */
    public void requestPreviewFrame(Handler handler, int message);

    /**
     * Asks the camera hardware to perform an autofocus.
     *
     * @param handler The Handler to notify when the autofocus completes.
     * @param message The message to deliver.
     */
    public void requestAutoFocus(Handler handler, int message);

    /**
     * Returns the framing rect.
     *
     * @return The rectangle to draw on screen in window coordinates.
     */
    public Rect getFramingRect();

    /**
     * 根据图像数据创建一个用于解析的亮度数据源对象。
     *
     * @param data the raw image data from camera
     * @param width image width
     * @param height image height
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height);

}
