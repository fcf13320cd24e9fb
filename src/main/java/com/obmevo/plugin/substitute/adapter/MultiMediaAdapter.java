package com.obmevo.plugin.substitute.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.obmevo.plugin.substitute.entity.MultiMediaMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of the media-message screen, one per tab key. Each page lists the messages last set
 * with setData (the screen loads them for the page being shown). In edit mode every row has a
 * check box.
 */
public class MultiMediaAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> pages;
    private List<MultiMediaMsg> messages = new ArrayList<MultiMediaMsg>();
    private boolean editable = false;
    private final BaseAdapter rows = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CheckBox row = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(context);
            final MultiMediaMsg msg = messages.get(position);
            row.setText(msg.getDate() + "  " + msg.getTitle());
            if (!editable) {
                msg.setSelected(false);
            }
            // Outside edit mode the box is hidden and the row is plain text.
            row.setButtonDrawable(!editable ? android.R.color.transparent : msg.isSelected()
                    ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
            row.setClickable(editable);
            row.setOnCheckedChangeListener(null);
            row.setChecked(msg.isSelected());
            row.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    msg.setSelected(checked);
                    notifyDataSetChanged();
                }
            });
            return row;
        }
    };

    public MultiMediaAdapter(Context context, List<String> pages) {
        this.context = context;
        this.pages = pages;
    }

    public void setData(List<MultiMediaMsg> messages) {
        this.messages = messages != null ? messages : new ArrayList<MultiMediaMsg>();
        rows.notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        rows.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ListView list = new ListView(context);
        list.setTag(pages.get(position));
        list.setAdapter(rows);
        container.addView(list);
        return list;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
