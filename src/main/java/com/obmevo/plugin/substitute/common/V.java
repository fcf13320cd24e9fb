package com.obmevo.plugin.substitute.common;

import android.view.View;

/**
 * The one view finder: the result takes the type the caller assigns it to.
 */
public class V {

    @SuppressWarnings("unchecked")
    public static <T extends View> T f(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
