package com.obmevo.plugin.substitute.decoding;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.obmevo.plugin.substitute.view.ViewfinderView;

/**
 * A scanning screen as the CaptureHandler sees it.
 */
public interface CaptureCallback {
    ViewfinderView getViewfinderView();

    void drawViewfinder();

    void handleDecode(Result result, Bitmap barcode);

    void goBack();

    void onActivityResult(int requestCode, Intent data);
}
