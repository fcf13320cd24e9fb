package com.obmevo.plugin.substitute.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The order pager of the staff page. The platform pager keeps one neighbouring page alive on each
 * side at the least, which is as little preloading as it allows; nothing is added to it.
 */
public class NoPreloadViewPager extends ViewPager {
    public NoPreloadViewPager(Context context) {
        super(context);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
