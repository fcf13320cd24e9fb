package com.obmevo.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;

/**
 * A yes/no question. Unless set otherwise it asks the default "submit?" question with the usual
 * ensure/cancel buttons. The listener decides whether to dismiss.
 */
public class ConfirmDialog {
    private final Dialog dialog;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView confirmButton;
    private final TextView cancelButton;
    private ConfirmDialogListener listener;

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(pad, pad, pad, 0);
        titleView.setText(StringResolver.getString(R.string.confirm_dialog_title));
        messageView = new TextView(context);
        messageView.setTextSize(16);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(pad, pad, pad, pad);
        messageView.setText(StringResolver.getString(R.string.confirm_dialog_message));
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = button(context, StringResolver.getString(R.string.cancel_), pad);
        confirmButton = button(context, StringResolver.getString(R.string.ensure), pad);
        buttons.addView(cancelButton);
        buttons.addView(confirmButton);
        root.addView(titleView);
        root.addView(messageView);
        root.addView(buttons);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                } else {
                    dismiss();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                } else {
                    dismiss();
                }
            }
        });
        dialog.setContentView(root);
    }

    private TextView button(Context context, String text, int pad) {
        TextView b = new TextView(context);
        b.setText(text);
        b.setTextSize(17);
        b.setTextColor(Color.parseColor("#0078ff"));
        b.setGravity(Gravity.CENTER);
        b.setPadding(pad, pad, pad, pad);
        b.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return b;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Texts and colours ("#rrggbb") of the confirm and cancel buttons.
     */
    public void setButtons(String confirmText, String confirmColor, String cancelText, String cancelColor) {
        confirmButton.setText(confirmText);
        confirmButton.setTextColor(Color.parseColor(confirmColor));
        cancelButton.setText(cancelText);
        cancelButton.setTextColor(Color.parseColor(cancelColor));
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
