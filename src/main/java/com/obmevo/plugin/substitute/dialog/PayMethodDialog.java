/*
 * Shows a payment-method picker dialog sized to the screen, with rows for NFC pay, scan and
 * service code. Callers attach the row actions through the setters and hide or show the
 * service-code row based on a phone number. The setters reach views found in onCreate, so they
 * work only after the dialog has been shown.
 */
package com.obmevo.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;

public class PayMethodDialog extends Dialog implements View.OnClickListener {
    private ImageView closeButton;
    private LinearLayout nfcPayLayout;
    private LinearLayout scanLayout;
    private LinearLayout serviceCodeLayout;
    private float widthScale;
    private float heightScale;
    private Context context;
    private View serviceCodeLine;

    public PayMethodDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.hideDialogUIMenu(this);
        View dialogView = getLayoutInflater().inflate(R.layout.sel_pay_dialog, null);

        initDisplayMetrics();

        CommonUtils.hideAppBackBtn();

        // Width scales from a 580 px design on a 720 px reference; a 1080 px screen gives 1.5 ×
        // 580 = 870 px.
        int width = (int)(580 * widthScale);
        setContentView(dialogView, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        setCancelable(true);

        closeButton = (ImageView) V.f(dialogView, R.id.iv_close);
        nfcPayLayout = (LinearLayout) V.f(dialogView, R.id.ll_nfcpay);
        scanLayout = (LinearLayout) V.f(dialogView, R.id.ll_saoma);
        serviceCodeLayout = (LinearLayout) V.f(dialogView, R.id.ll_fuwuma);
        serviceCodeLine = V.f(dialogView, R.id.fuwuma_line);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayMethodDialog.this.dismiss();
            }
        });

    }

    /**
     * The row views are assigned in onCreate, so call this and the other setters after show().
     */
    public void setNfcPayClickListener(View.OnClickListener listener) {
        nfcPayLayout.setOnClickListener(listener);
    }

    public void setScanClickListener(View.OnClickListener listener) {
        scanLayout.setOnClickListener(listener);
    }

    public void setServiceCodeClickListener(View.OnClickListener listener) {
        serviceCodeLayout.setOnClickListener(listener);
    }

    /**
     * The service-code row and its divider appear only for a non-empty phone number that
     * CommonUtils.isCellPhone accepts; otherwise both are hidden.
     */
    public void updateServiceCodeVisibility(String phone) {
        if (phone == null || phone.equals("") || !CommonUtils.isCellPhone(phone)) {
            serviceCodeLayout.setVisibility(View.GONE);
            serviceCodeLine.setVisibility(View.GONE);
        } else {
            serviceCodeLayout.setVisibility(View.VISIBLE);
            serviceCodeLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化分辨率宽高
     */
    public void initDisplayMetrics(){
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            widthScale = dm.widthPixels / 720.0f;
            heightScale = dm.heightPixels / 1280.0f;
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Undoes onCreate's hideAppBackBtn by showing the host back button again, and hides the bottom
     * system bar.
     */
    @Override
    protected void onStop() {
        super.onStop();
        CommonUtils.showAppBackBtn();
        CommonUtils.hideBottomUIMenu();
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }
}
