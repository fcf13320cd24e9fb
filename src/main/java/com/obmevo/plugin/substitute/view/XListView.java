package com.obmevo.plugin.substitute.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.R;

/**
 * A list with pull-down-to-refresh at the top and load-more at the bottom. The listener is asked
 * for fresh or further data; the caller ends each with stopRefresh / stopLoadMore.
 */
public class XListView extends ListView {
    private static final float DRAG_RATE = 1.8f;

    private final TextView header;
    private final TextView footer;
    private final int refreshHeight;
    private float lastY = -1;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = false;
    private boolean refreshing = false;
    private boolean loading = false;
    private XListViewListener listener;

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setMinHeight(refreshHeight);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        footer.setVisibility(GONE);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
        footer.setText(R.string.xlistview_footer_hint_normal);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(1);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText(R.string.xlistview_footer_hint_normal);
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        lp.height = Math.max(1, height);
        header.setLayoutParams(lp);
    }

    private void startLoadMore() {
        if (pullLoadEnable && !loading && !refreshing && listener != null) {
            loading = true;
            footer.setText(R.string.xlistview_footer_loading);
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
                        && (header.getHeight() > 1 || dy > 0)) {
                    setHeaderHeight((int) (header.getHeight() + dy / DRAG_RATE));
                    header.setText(header.getHeight() > refreshHeight ? R.string.xlistview_header_hint_ready
                            : R.string.xlistview_header_hint_normal);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (!refreshing && header.getHeight() > 1) {
                    if (header.getHeight() > refreshHeight && listener != null) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        header.setText(R.string.xlistview_header_hint_loading);
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(1);
                    }
                } else if (getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
