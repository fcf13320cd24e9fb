package com.obmevo.plugin.substitute.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * The order pager of the staff page: it builds no page but the shown one. The platform pager asks
 * for a neighbouring page on each side at the least; those get no page (their position stands in),
 * and a selected page is built once it is the current item, after the page shown before is
 * destroyed.
 */
public class NoPreloadViewPager extends ViewPager {
    public NoPreloadViewPager(Context context) {
        this(context, null);
    }

    public NoPreloadViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // drops every item but the page built, so the pager asks for the selected one again
                getAdapter().notifyDataSetChanged();
            }
        });
    }

    @Override
    public void setAdapter(final PagerAdapter pages) {
        super.setAdapter(pages == null ? null : new PagerAdapter() {
            Object shown;
            int shownPosition;

            @Override
            public int getCount() {
                return pages.getCount();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                if (position != getCurrentItem()) {
                    return position;
                }
                if (shown != null) {
                    pages.destroyItem(container, shownPosition, shown);
                    container.removeView((View) shown);
                }
                shownPosition = position;
                return shown = pages.instantiateItem(container, position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                if (object == shown) {
                    pages.destroyItem(container, position, object);
                    container.removeView((View) object);
                    shown = null;
                }
            }

            @Override
            public int getItemPosition(Object object) {
                return object == shown ? POSITION_UNCHANGED : POSITION_NONE;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return pages.isViewFromObject(view, object);
            }
        });
    }
}
