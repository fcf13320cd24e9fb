/*
 * Shows a donation screen whose pay button sends a fixed order string and the typed amount to
 * CommonUtils.payV2, and whose back button pops through MainFragmentController.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;

public class DonationFragment extends BaseFragment implements OnClickListener{

	private Button payButton;
	private EditText amountInput;
	private TextView titleView;
	private ImageView backButton;
	
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_donation, container, false);
		amountInput = (EditText) V.f(view, R.id.et_money);
		payButton = (Button) V.f(view, R.id.btn_ok);
		payButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String orderInfo = "111";
				// Double.valueOf throws NumberFormatException on an empty or non-numeric amount,
				// and nothing here catches it.
				CommonUtils.payV2(orderInfo, Double.valueOf(amountInput.getText().toString()));
			}
		});
		
		titleView = (TextView) V.f(view, R.id.tv_title);
		backButton = (ImageView) V.f(view, R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to the previous fragment without starting any payment.
				MainFragmentController.getInstance().chgFragment("back");
			}
		});
		
		titleView.setText("捐款");
		
		return view;
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			break;

		default:
			break;
		}
	}
	
    @Override
	public String getRealName() {
		// Name this fragment reports through getRealName.
		return "Donation";
	}

}
