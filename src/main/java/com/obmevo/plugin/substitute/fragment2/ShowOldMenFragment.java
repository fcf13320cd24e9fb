/*
 * Shows a read-only profile for a person passed as JSON under the "oldmenInfo" argument. The JSON
 * is decoded into PeopleBase and written into labels, and the photo is loaded with Picasso from
 * the host's image server. The value "1" means no data, and nothing is filled in.
 */
package com.obmevo.plugin.substitute.fragment2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jh.R;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class ShowOldMenFragment extends BaseFragment implements View.OnClickListener{
	private TextView nameText;
	private TextView genderText;
	private TextView ageText;
	private TextView birthText;
	private TextView idNumText;
	private TextView telText;
	private TextView streetText;
	private TextView communityText;
	private TextView addressText;
	private ImageView headImage;
	private ImageView backButton;
	/**
	 * Stays "1" when there are no arguments or the key is absent, and then the labels keep their
	 * layout defaults.
	 */
	String infoJson = "1";
	@SuppressWarnings("deprecation")
	@Override
	protected View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_showoldmen,container,false);
		nameText = (TextView) V.f(view, R.id.tv_name);
		genderText = (TextView) V.f(view, R.id.tv_gender);
		ageText = (TextView) V.f(view, R.id.tv_age);
		birthText = (TextView) V.f(view, R.id.tv_brith);
		idNumText = (TextView) V.f(view, R.id.tv_idnum);
		telText = (TextView) V.f(view, R.id.tv_tel);
		streetText = (TextView) V.f(view, R.id.tv_street);
		communityText = (TextView) V.f(view, R.id.tv_community);
		addressText = (TextView) V.f(view, R.id.tv_adress);
		headImage = (ImageView) V.f(view, R.id.iv_head);
		backButton = (ImageView) V.f(view, R.id.iv_back);
		backButton.setOnClickListener(this);
		loadOldMenInfo();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.iv_back:
			MainFragmentController.getInstance().chgFragment("back");
			break;
		}
	}
	
	private void loadOldMenInfo() {
		Bundle bundle = getArguments();
		if(bundle!=null) {
			try {
				// Defaults to "1" when the key is missing, so the check below skips filling the
				// labels.
				infoJson = bundle.getString("oldmenInfo","1");
			} catch (Exception e1) {
				ThrowableExtension.printStackTrace(e1);
			}
			if(!infoJson.equals("1")) {
				final PeopleBase peopleInfoApp = JsonUtils.jsonToBean(infoJson, PeopleBase.class);
				// Concatenating with "" turns numbers into text and shows a null field as the word
				// null.
				nameText.setText(""+peopleInfoApp.getPpl_name());
				// A gender code of 1 shows the first label; any other value shows the second.
				genderText.setText(peopleInfoApp.getPpl_gender()==1?"男":"女");
				ageText.setText(""+peopleInfoApp.getAge());
				birthText.setText(""+peopleInfoApp.getPpl_birth());
				// The whole ID step is in a try: an ID shorter than four characters, or a null
				// one, throws and leaves the ID label unchanged while the other fields still fill.
				// For example, "ABCDEFGH" becomes "ABCD****".
				try {
					Log.e("sub", "peopleInfoApp.getPpl_IDnumber().length()="+peopleInfoApp.getPpl_IDnumber().length());
					// Hide the last four digits of the ID number
					String idnum = peopleInfoApp.getPpl_IDnumber().substring(0, peopleInfoApp.getPpl_IDnumber().length()-4)+"****";
					Log.e("sub", "tv_idnum="+idNumText);
					idNumText.setText(idnum);
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				telText.setText(""+peopleInfoApp.getPpl_tel());
				streetText.setText(""+peopleInfoApp.getPpl_address_l3_1());
				communityText.setText(""+peopleInfoApp.getPpl_community());
				addressText.setText(""+peopleInfoApp.getPpl_address_l4());
				// No separator is inserted, so the photo path is joined directly after the server
				// address.
				String url = "http://"+SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip()+peopleInfoApp.getPpl_photo();
				// The same default image is shown while the photo loads and if loading fails.
				com.squareup.picasso.Picasso.with(MainFragmentController.getInstance().getOwner())
				.load(url)
				.placeholder(R.drawable.mrtx1)
				.error(R.drawable.mrtx1)
				.into(headImage);
			}
		}
		
	}
	
	@Override
	public String getRealName() {
		return "ShowOldMen";
	}

}
