/*
 * Lets the user rate an order as good, normal or bad and send that rating. Tapping an icon sets
 * rating to 1, 2 or 3 and swaps the images so only the chosen one shows pressed. Send does nothing
 * while no rating is chosen; otherwise it passes the order id as a string and the rating to
 * C2SMethod.evaluateOrder, then dismisses.
 */
package com.obmevo.plugin.substitute.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jh.R;
import com.obmevo.plugin.substitute.common.C2SMethod;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.entity.OrderBasicInfoWeb;

public class EvaluateDialog extends Dialog implements View.OnClickListener {

	private float widthScale;
	private float heightScale;
	private Context context;
	private ImageView goodView;
	private ImageView normalView;
	private ImageView badView;
	private Button sendButton;
	private Button cancelButton;

	/**
	 * 0 means no choice yet; 1 good, 2 normal, 3 bad.
	 */
	private int rating = 0;
	private OrderBasicInfoWeb order;
	public EvaluateDialog(Context context, OrderBasicInfoWeb order) {
		super(context, R.style.MyDialog);
		this.context = context;
		this.order = order;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CommonUtils.hideDialogUIMenu(this);
		View contentView = getLayoutInflater().inflate(R.layout.evaluate_dialog, null);
		sendButton = (Button) contentView.findViewById(R.id.btn_send_evaluate);
		cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		goodView = (ImageView) contentView.findViewById(R.id.iv_good);
		normalView = (ImageView) contentView.findViewById(R.id.iv_normal);
		badView = (ImageView) contentView.findViewById(R.id.iv_bad);
		sendButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		goodView.setOnClickListener(this);
		normalView.setOnClickListener(this);
		badView.setOnClickListener(this);
		initScale();
		CommonUtils.hideAppBackBtn();
		// Width is scaled from a 720-pixel design, so a 1440-pixel-wide screen gives 1080.
		int width = (int)(540*widthScale);
		int height = (int) (ViewGroup.LayoutParams.WRAP_CONTENT * heightScale);
		setContentView(contentView, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		setCancelable(true);
	}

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




	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_good:
				rating = 1;
				goodView.setImageResource(R.drawable.good_pressed);
				normalView.setImageResource(R.drawable.normal_normal);
				badView.setImageResource(R.drawable.bad_normal);
				break;
			case R.id.iv_normal:
				rating = 2;
				goodView.setImageResource(R.drawable.good_normal);
				normalView.setImageResource(R.drawable.normal_pressed);
				badView.setImageResource(R.drawable.bad_normal);
				break;
			case R.id.iv_bad:
				rating = 3;
				goodView.setImageResource(R.drawable.good_normal);
				normalView.setImageResource(R.drawable.normal_normal);
				badView.setImageResource(R.drawable.bad_pressed);
				break;
			case R.id.btn_cancel:
				// Resetting rating means a later send on this instance needs a new choice.
				dismiss();
				rating = 0;
				break;
			case R.id.btn_send_evaluate:
				// Without a choice, send keeps the dialog open.
				if (rating == 0)
					return;
				// With no order, nothing is sent, but the dialog still closes.
				if (order != null) {
					C2SMethod.evaluateOrder("" + order.getId(), rating);
				}
				dismiss();
				rating = 0;
				break;
		}
	}


	/**
	 * Undoes the hideAppBackBtn call made in onCreate.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		CommonUtils.showAppBackBtn();
		CommonUtils.hideBottomUIMenu();
	}

}
