package com.obmevo.plugin.substitute.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.plugin.substitute.entity.LongCareItemTreeNode;
import com.obmevo.plugin.substitute.view.PinnedHeaderListView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The service items of one category page, grouped by sub-category: each section is a header row
 * (the sub-category) followed by its items, each with a check box. Checked items are kept, by id,
 * in the host map under "selmap" (Map<Long, LongCareItemTreeNode>), which the order screen reads.
 */
public class ClassifyAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedSectionedHeaderAdapter {

    public interface ClassifyListener {
        /** Told after every check or uncheck; the map is the whole selection. */
        default void onSelectionChanged(Map<Long, LongCareItemTreeNode> selected) {
        }
    }

    private final Context context;
    private final List<LongCareItemTreeNode> sections;
    private ClassifyListener classifyListener;

    public ClassifyAdapter(Context context, List<LongCareItemTreeNode> sections) {
        this.context = context;
        this.sections = sections;
    }

    public void setClassifyListener(ClassifyListener classifyListener) {
        this.classifyListener = classifyListener;
    }

    public int getCountForSection(int section) {
        List<LongCareItemTreeNode> items = sections.get(section).getNextLevel();
        return items == null ? 0 : items.size();
    }

    /** The section a list position belongs to (header rows included). */
    @Override
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int s = 0; s < sections.size(); s++) {
            int end = start + getCountForSection(s) + 1;
            if (position < end) {
                return s;
            }
            start = end;
        }
        return Math.max(0, sections.size() - 1);
    }

    /** The item index inside its section, or -1 for the header row. */
    private int getPositionInSection(int position) {
        int start = 0;
        for (int s = 0; s < sections.size(); s++) {
            int end = start + getCountForSection(s) + 1;
            if (position < end) {
                return position - start - 1;
            }
            start = end;
        }
        return -1;
    }

    @Override
    public boolean isSectionHeader(int position) {
        return position < getCount() && getPositionInSection(position) == -1;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int s = 0; s < sections.size(); s++) {
            count += getCountForSection(s) + 1;
        }
        return count;
    }

    @Override
    public LongCareItemTreeNode getItem(int position) {
        LongCareItemTreeNode section = sections.get(getSectionForPosition(position));
        int index = getPositionInSection(position);
        return index < 0 ? section : section.getNextLevel().get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? 0 : 1;
    }

    @SuppressWarnings("unchecked")
    private static Map<Long, LongCareItemTreeNode> selection(boolean create) {
        Map<String, Object> globalMap = SdkInterfaceManager.getHostApplicationItf().getGlobalMap();
        Object map = globalMap.get("selmap");
        if (map == null && create) {
            map = new LinkedHashMap<Long, LongCareItemTreeNode>();
            globalMap.put("selmap", map);
        }
        return (Map<Long, LongCareItemTreeNode>) map;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        header.setPadding(pad, pad, pad, pad);
        header.setBackgroundColor(Color.parseColor("#F4F4F5"));
        header.setTextColor(Color.parseColor("#666666"));
        header.setText("" + sections.get(section).getItem_name());
        return header;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (isSectionHeader(position)) {
            return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
        }
        final LongCareItemTreeNode item = getItem(position);
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
        box.setOnCheckedChangeListener(null);
        box.setText("" + item.getItem_name());
        Map<Long, LongCareItemTreeNode> selected = selection(false);
        box.setChecked(selected != null && selected.containsKey(Long.valueOf(item.getId())));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Map<Long, LongCareItemTreeNode> map = selection(true);
                if (isChecked) {
                    map.put(Long.valueOf(item.getId()), item);
                } else {
                    map.remove(Long.valueOf(item.getId()));
                }
                if (classifyListener != null) {
                    classifyListener.onSelectionChanged(map);
                }
            }
        });
        return box;
    }
}
