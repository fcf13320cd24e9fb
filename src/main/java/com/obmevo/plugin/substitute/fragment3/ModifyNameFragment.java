/*
 * Edits the name of the EmergencyToolBean that the host's global map holds under "w_d_curitem",
 * showing its type label before the name field. initView reads that item, prefills the field and
 * opens the "emergencytools" preferences. Saving reads the JSON list stored under "etlist",
 * renames the entries with a matching id, writes the list back, uploads it, signals two other
 * fragments and navigates back.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.entity.EmergencyToolBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ModifyNameFragment extends BaseFragment implements View.OnClickListener {
    private TextView titleView;

    public EditText nameEdit;
    private TextView typeView;
    /**
     * Set in initView from the global map; saveName matches list entries against its id.
     */
    private EmergencyToolBean currentItem;

    @Override
    protected View initView(final LayoutInflater mInflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = mInflater.inflate(R.layout.fragment_modifywdname, container, false);

        titleView = (TextView) view.findViewById(R.id.tv_modifyname_title);
        titleView.setText(StringResolver.resolve(R.string.user_name));
        
        typeView = (TextView) V.f(view, R.id.type_name);
        
        ImageView imageBack = (ImageView) view.findViewById(R.id.iv_back);
        imageBack.setOnClickListener(this);

		TextView btnBack = (TextView) V.f(view, R.id.tv_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				MainFragmentController.getInstance().chgFragment("back");
			}
		});


        
        TextView saveText = (TextView) V.f(view, R.id.tv_modifyname_save);
        saveText.setOnClickListener(this);
        
        nameEdit = (EditText) V.f(view, R.id.et_modifyname_newname);
        nameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, final int actionId, final KeyEvent event) {
				// Action id 0 is EditorInfo.IME_NULL, also sent for a hardware Enter key;
				// returning true consumes every editor action.
				if (actionId == 0) {
                	CommonUtils.hideSoftInput();
                }
				return true;
			}
		});

        
        // Precondition: an item must already be stored under this key, since getType is called on
        // it with no null check.
        currentItem = (EmergencyToolBean) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("w_d_curitem");
        
        String typename = "";
        // Types "1" to "6" get their label followed by "-"; for example "3" shows the w_d_type_3
        // text then "-". Any other type leaves the label empty.
        switch (currentItem.getType()) {
				case "1":
					typename = StringResolver.resolve(R.string.w_d_type_1) +"-";
					break;
				case "2":
					typename = StringResolver.resolve(R.string.w_d_type_2) +"-";
					break;
				case "3":
					typename = StringResolver.resolve(R.string.w_d_type_3) +"-";
					break;
				case "4":
					typename = StringResolver.resolve(R.string.w_d_type_4) +"-";
					break;
				case "5":
					typename = StringResolver.resolve(R.string.w_d_type_5) +"-";
					break;
				case "6":
					typename = StringResolver.resolve(R.string.w_d_type_6) +"-";
					break;
				default:
					break;
        }
        
        typeView.setText(typename);
        if(currentItem.getName() != null){
        	nameEdit.setText(currentItem.getName());
        }       
        
        // prefs and prefsEditor are assigned only here, so saveName depends on initView having
        // run.
        prefs = SdkInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
    	prefsEditor = prefs.edit();
    	
        return view;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.tv_modifyname_save: {
            	CommonUtils.hideSoftInput();
            	saveName();          	            	
                 break;
            }
            case R.id.iv_back:
            	MainFragmentController.getInstance().chgFragment("back");
                break;
			default:
				break;
        }
    }
    
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    public void saveName() {
    	// The TypeToken keeps the ArrayList<EmergencyToolBean> element type so Gson builds beans
    	// rather than maps.
    	Type type = new TypeToken<ArrayList<EmergencyToolBean>>(){}.getType();
    	List<EmergencyToolBean> etlist = new ArrayList<EmergencyToolBean>();
    	Gson gson = new Gson();
    	String listString = prefs.getString("etlist", "");
    	
    	// Gson returns null for the empty default string, and the next check turns that into an
    	// empty list.
    	List<EmergencyToolBean> etl = gson.fromJson(listString, type);
    	
    	if(etl == null ){
    		etl = new ArrayList<EmergencyToolBean>();
    	}

    	// Every entry with the same id is renamed, not only the first; with no match the list is
    	// written back unchanged.
    	for(EmergencyToolBean e:etl){
    		if(e.getId().equals(currentItem.getId())){
    			e.setName(nameEdit.getText().toString());
    		}
    	}
    	// commit writes synchronously, so the list is stored before the upload and the refresh
    	// messages that follow.
    	prefsEditor.putString("etlist", gson.toJson(etl)).commit();
    	CommonUtils.uploadWDList();
    	
		// Both other fragments are signalled through their static handlers with what 1.
		WirelessDeviceListFragment.refreshHandler.sendEmptyMessage(1);
		AddEmergencyToolFragment.handler.sendEmptyMessage(1);

    	MainFragmentController.getInstance().chgFragment("back");
    }

    @Override
    public void onShow() {
        super.onShow();
        // Puts 5 under "iswitchtime" in the host's global map each time this fragment is shown.
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("iswitchtime", 5);
    }

    @Override
    public String getRealName() {
        return "ModWDname";
    }

}
