package com.obmevo.plugin.substitute.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A sectioned list whose current section header stays pinned at the top while the section's rows
 * scroll under it; the next header pushes it up. The adapter must be a PinnedSectionedHeaderAdapter.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    public interface PinnedSectionedHeaderAdapter {
        boolean isSectionHeader(int position);

        int getSectionForPosition(int position);

        View getSectionHeaderView(int section, View convertView, android.view.ViewGroup parent);
    }

    private PinnedSectionedHeaderAdapter sectionAdapter;
    private OnScrollListener userScrollListener;
    private View header;
    private int headerSection = -1;
    private float headerOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sectionAdapter = (PinnedSectionedHeaderAdapter) adapter;
        header = null;
        headerSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        userScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (userScrollListener != null) {
            userScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (userScrollListener != null) {
            userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (sectionAdapter == null || visibleItemCount == 0) {
            header = null;
            return;
        }
        int section = sectionAdapter.getSectionForPosition(firstVisibleItem);
        if (section != headerSection || header == null) {
            header = sectionAdapter.getSectionHeaderView(section, header, this);
            int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            header.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headerSection = section;
        }
        headerOffset = 0;
        // The next section's header row pushes the pinned one up as it arrives.
        for (int i = 1; i < visibleItemCount; i++) {
            if (sectionAdapter.isSectionHeader(firstVisibleItem + i)) {
                float top = getChildAt(i).getTop();
                if (top < header.getMeasuredHeight()) {
                    headerOffset = top - header.getMeasuredHeight();
                }
                break;
            }
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (header != null) {
            canvas.save();
            canvas.translate(0, headerOffset);
            header.draw(canvas);
            canvas.restore();
        }
    }
}
