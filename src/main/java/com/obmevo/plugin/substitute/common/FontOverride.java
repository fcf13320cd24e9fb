package com.obmevo.plugin.substitute.common;

import android.content.Context;
import android.graphics.Typeface;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.Field;

/**
 * Replaces one of Typeface's built-in faces (for example "SERIF") with a font from the assets, so
 * every view using that face shows the new font.
 */
public class FontOverride {

    public static boolean typeFaceIsChanged = false;

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontAssetName);
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, font);
            typeFaceIsChanged = true;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
