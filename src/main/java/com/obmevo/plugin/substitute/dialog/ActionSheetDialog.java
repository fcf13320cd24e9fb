package com.obmevo.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A choice dialog in two forms: an action sheet sliding from the bottom (items in a column, cancel
 * apart below) or a centred alert (buttons in a row). Destructive items are shown in red. The
 * listener gets the position of the chosen item; cancel gives -1.
 */
public class ActionSheetDialog {

    public enum DialogType {
        ActionSheet, Alert
    }

    public static final int CANCEL_POSITION = -1;

    private final Dialog dialog;
    private final ItemClickListener listener;
    private final float density;
    private TextView titleView;

    public ActionSheetDialog(String title, String msg, String cancel, String[] destructive, String[] others,
                             Context context, DialogType type, ItemClickListener listener) {
        this.listener = listener;
        this.density = context.getResources().getDisplayMetrics().density;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean sheet = type == DialogType.ActionSheet;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout box = column(context);
        titleView = text(context, title, Color.BLACK, 18);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        box.addView(titleView);
        if (msg != null) {
            box.addView(text(context, msg, Color.DKGRAY, 15));
        }
        LinearLayout items = sheet ? box : new LinearLayout(context);
        int position = 0;
        if (destructive != null) {
            for (String item : destructive) {
                items.addView(button(context, item, Color.RED, position++, sheet));
            }
        }
        if (others != null) {
            for (String item : others) {
                items.addView(button(context, item, Color.parseColor("#007aff"), position++, sheet));
            }
        }
        if (!sheet && cancel != null) {
            items.addView(button(context, cancel, Color.parseColor("#007aff"), CANCEL_POSITION, false), 0);
        }
        if (!sheet) {
            box.addView(items);
        }
        root.addView(box);
        if (sheet && cancel != null) {
            LinearLayout cancelBox = column(context);
            cancelBox.addView(button(context, cancel, Color.parseColor("#007aff"), CANCEL_POSITION, true));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = (int) (8 * density);
            root.addView(cancelBox, lp);
        }
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(sheet ? Gravity.BOTTOM : Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private LinearLayout column(Context context) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.WHITE);
        return column;
    }

    private TextView text(Context context, String s, int color, int sp) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextColor(color);
        tv.setTextSize(sp);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    private TextView button(Context context, String s, int color, final int position, boolean fullWidth) {
        TextView tv = text(context, s, color, 17);
        tv.setLayoutParams(fullWidth
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(ActionSheetDialog.this, position);
                }
                dismiss();
            }
        });
        return tv;
    }

    /** Sets the title; null hides it. */
    public ActionSheetDialog setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    public ActionSheetDialog setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        dialog.setOnDismissListener(onDismissListener);
        return this;
    }

    public void show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showSheet() {
        show();
    }

    public void showActionSheet() {
        show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void dismissSheet() {
        dismiss();
    }

    public void dismissActionSheet() {
        dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public boolean isSheetShowing() {
        return isShowing();
    }
}
