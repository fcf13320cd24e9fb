package com.obmevo.plugin.substitute.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obmevo.plugin.substitute.camera.CameraManager;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Runs a scan: preview frames are decoded one at a time on a background thread; a failure asks
 * for the next frame, a success stops there and hands the result to the screen. Auto focus is
 * repeated while previewing.
 */
public final class CaptureHandler extends Handler {
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    private static final int AUTO_FOCUS = 4;

    private enum State {PREVIEW, SUCCESS, DONE}

    private final CaptureCallback callback;
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    private State state;

    public CaptureHandler(CaptureCallback callback, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.callback = callback;
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.DATA_MATRIX,
                    BarcodeFormat.CODE_128, BarcodeFormat.EAN_13));
        } else {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        state = State.SUCCESS;
        CameraManager.get().startPreview();
        restartPreview();
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            reader.reset();
        }
        if (result == null) {
            obtainMessage(DECODE_FAILED).sendToTarget();
            return;
        }
        int[] pixels = source.renderThumbnail();
        int w = source.getThumbnailWidth();
        int h = source.getThumbnailHeight();
        Bitmap thumbnail = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
        obtainMessage(DECODE_SUCCEEDED, new Object[]{result, thumbnail}).sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                if (state == State.PREVIEW) {
                    CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                if (state == State.DONE) {
                    return;
                }
                state = State.SUCCESS;
                Object[] found = (Object[]) message.obj;
                callback.handleDecode((Result) found[0], (Bitmap) found[1]);
                break;
            case DECODE_FAILED:
                if (state == State.PREVIEW) {
                    CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
                }
                break;
        }
    }

    /**
     * Starts looking for a code again, e.g. after a result was turned down.
     */
    public void restartPreview() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
            CameraManager.get().requestAutoFocus(this, AUTO_FOCUS);
            callback.drawViewfinder();
        }
    }

    public void quit() {
        state = State.DONE;
        CameraManager.get().stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // leave the thread to finish on its own
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(AUTO_FOCUS);
    }
}
