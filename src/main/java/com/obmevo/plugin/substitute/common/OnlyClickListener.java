/*
 * Drops repeated clicks by forwarding to onlyClick only when more than MIN_CLICK_DELAY_TIME ms
 * have passed since the last forwarded click. lastClickTime starts at 0, so the first click always
 * goes through.
 */
package com.obmevo.plugin.substitute.common;

import android.view.View;

import java.util.Calendar;

public abstract class OnlyClickListener implements View.OnClickListener {
    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // A dropped click does not move lastClickTime. For example, after a click forwarded at
        // 5000 ms, a click at 5900 ms is dropped (900 ≤ 1000) and one at 6001 ms passes.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onlyClick(v);
        }
    }

    protected abstract void onlyClick(View v);
}
