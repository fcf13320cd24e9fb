/*
 * Shows a message dialog that can't be cancelled, titled with the message passed to the
 * constructor. Cancel dismisses it, while OK does nothing until the caller attaches a listener
 * with setOkListener. The size is 466x350 scaled from a 720x1280 design.
 */
package com.obmevo.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;

public class LogErrorDialog extends Dialog {


	public TextView titleView;
	public TextView cancelButton;
	public View dividerLine;
	public TextView okButton;
	private String message;

	private float widthScale;
	private float heightScale;
	private Context context;


	public LogErrorDialog(Context context, int theme, String message) {
		super(context, theme);
		this.context = context;
		this.message=message;

	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.hideDialogUIMenu(this);
		View contentView = getLayoutInflater().inflate(R.layout.log_error, null);
		initScale();
		CommonUtils.hideAppBackBtn();
		// For example, a 1080x1920 screen gives scales of 1.5 and a size of 699x525.
		int width = (int)(466*widthScale);
		int height = (int) (350 * heightScale);
		setContentView(contentView, new LinearLayout.LayoutParams(width, height));
		// The back key can't close it; only cancel or the caller's OK listener can.
		setCancelable(false);
		titleView = (TextView) V.f(contentView, R.id.de_title);
		cancelButton = (TextView) V.f(contentView, R.id.btn_cancel);
		dividerLine = V.f(contentView, R.id.line);
		okButton = (TextView) V.f(contentView, R.id.btn_ok);

		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		titleView.setText(message);
	}

	/**
	 * okButton is assigned only in onCreate, so call this after the dialog is shown.
	 */
	public void setOkListener(View.OnClickListener listener) {
		okButton.setOnClickListener(listener);
	}


	/**
	 * If reading the metrics fails, the scales stay 0 and the content size is 0.
	 */
	public void initScale() {
		try {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int w_screen = dm.widthPixels;
			int h_screen = dm.heightPixels;
			widthScale = w_screen / 720.0F;
			heightScale = h_screen / 1280.0F;
		} catch (Exception e) {
			com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
		}

	}


	/**
	 * Restores the back button hidden in onCreate.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		CommonUtils.showAppBackBtn();
		CommonUtils.hideBottomUIMenu();

	}





}
