package com.jalnevo.qmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jalnevo.qmsdk.common.BitmapTool;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeatureAndQrTest {

    @Test
    public void featureFlagsComeFromTheOemList() {
        SdkHost.start();
        assertFalse(QMCoreApi.judgeFunction("bgcall"));
        SdkPreferenceUtil.getInstance().setString("OEMInfo", "bgcall,TvDev");
        assertTrue(QMCoreApi.judgeFunction("bgcall"));
        assertTrue(QMCoreApi.judgeFunction("tvdev"));
        assertFalse(QMCoreApi.judgeFunction("serviceapp"));
        SdkPreferenceUtil.getInstance().setString("serviceapp", "1");
        assertTrue(QMCoreApi.judgeFunction("serviceapp"));
        SdkPreferenceUtil.getInstance().setString("OEMInfo", "tvdev");
        assertTrue(QMCoreApi.judgeFunction("TVDEV"));
        assertFalse(QMCoreApi.judgeFunction("bgcall"));
    }

    @Test
    public void qrImageDecodesToItsText() throws Exception {
        Application app = SdkHost.start();
        ImageView view = new ImageView(app);
        BitmapTool.createQRImage("bind/42/7f3a", view);

        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("bind/42/7f3a", text);
    }
}
