/*
 * Shows a list of emergency tool categories, each with a count of the tools stored as a JSON list
 * under "etlist" in the host application's private "emergencytools" preferences. initView finds
 * the views and calls setupDeviceList. That method builds the adapter over deviceTypes, installs
 * the static handler, posts message 1 so that loadEmergencyTools runs, and updates the USB icon.
 * loadEmergencyTools parses the stored list, fills in missing types, writes the list back and
 * rebuilds the category rows. Tapping a row or pressing digit keys 1 to 6 puts the chosen category
 * in the host global map under "w_d_cur" and switches to WirelessDeviceListFragment.
 */
package com.obmevo.plugin.substitute.fragment3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jh.R;
import com.obmevo.plugin.substitute.adapter.CommonAdapter;
import com.obmevo.plugin.substitute.adapter.ViewHolder;
import com.obmevo.plugin.substitute.common.CommonUtils;
import com.obmevo.plugin.substitute.common.V;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.entity.EmergencyToolBean;
import com.obmevo.plugin.substitute.entity.WirelessDeviceTypeBean;
import com.obmevo.plugin.substitute.fragment.BaseFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.obmevo.util.WakeLockMgr;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddEmergencyToolFragment extends BaseFragment implements View.OnClickListener {

    private ImageView backIcon ;

    private TextView emergencyEditButton ;

    private ListView toolsListView ;
    private TextView toolsNumTips ;

    private CommonAdapter<WirelessDeviceTypeBean> adapter ;

    private Button addButton ;

    private ImageView usbIcon ;

    /**
     * Opened in initView; loadEmergencyTools reads "etlist" from it, so initView must run before
     * any message 1 is handled.
     */
    SharedPreferences preferences ;

    /**
     * Replaced on every load with the parsed list, or with an empty list when parsing yields null.
     */
    private List<EmergencyToolBean> emergencyTools = new ArrayList<>() ;

    private boolean dirty = false ;
    private Gson gson = new Gson() ;

    SharedPreferences.Editor editor ;

    /**
     * The same list instance is handed to the adapter and is cleared and refilled in place, so the
     * adapter and the key handler always see the current rows.
     */
    private List<WirelessDeviceTypeBean> deviceTypes = new ArrayList<>() ;

    /**
     * Static and reassigned on every setupDeviceList call, so any code holding this class can post
     * message 1 to the most recently built instance to reload the counts.
     */
    public static Handler handler ;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_add_emergency_tool, container, false) ;


        // The preferences come from the host application's context, not the fragment's owner, so
        // every caller of getApplication shares one preferences file.
        Context app = SdkInterfaceManager.getHostApplicationItf().getApplication() ;
        preferences = app.getSharedPreferences("emergencytools", Activity.MODE_PRIVATE) ;

        editor = preferences.edit() ;

        backIcon = (ImageView) V.f(rootView, R.id.iv_back) ;
        backIcon.setOnClickListener(this);
        TextView backText = (TextView) V.f(rootView, R.id.tv_back) ;
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentController.getInstance().chgFragment("back");
            }
        });

        // Both back controls are hidden under "tvdev"; key 0 in onKeyDown still navigates back.
        if(CommonUtils.judgeFunction("tvdev")){
            backIcon.setVisibility(View.GONE);
            backText.setVisibility(View.GONE);
        }

        emergencyEditButton = (TextView) V.f(rootView, R.id.tv_emergency_edit) ;
        emergencyEditButton.setOnClickListener(this);

        toolsNumTips = (TextView) V.f(rootView, R.id.tools_num_tips) ;
        toolsListView = (ListView) V.f(rootView, R.id.tools_listview) ;

        addButton = (Button) V.f(rootView, R.id.btn_add) ;
        addButton.setOnClickListener(this);

        usbIcon = (ImageView) V.f(rootView, R.id.iv_usb_r) ;

        // Must run after toolsListView and usbIcon are looked up, because setupDeviceList uses
        // both.
        setupDeviceList() ;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume passes 300000 to WakeLockMgr.showScreen.
        WakeLockMgr.getInst(getOwner()).showScreen(300000);
    }

    private void setupDeviceList(){
        adapter = new CommonAdapter<WirelessDeviceTypeBean>(MainFragmentController.getInstance().getOwner(), deviceTypes, R.layout.wireless_device_item) {

            @Override
            public void convert(ViewHolder helper, WirelessDeviceTypeBean item) {
                bindItem(helper, item);
            }

            public void bindItem(ViewHolder item, WirelessDeviceTypeBean wirelessDeviceTypeBean) {
                TextView name = (TextView) item.getView(R.id.type_name);
                TextView num = (TextView) item.getView(R.id.type_num);

                // Under "tvdev" the label carries the type code as well, e.g. type "2" named "X"
                // shows "2--->X".
                if(CommonUtils.judgeFunction("tvdev")){
                    name.setText(wirelessDeviceTypeBean.getType()+"--->"+wirelessDeviceTypeBean.getName());
                }else {
                    name.setText(wirelessDeviceTypeBean.getName());
                }
                // The count is turned into a String because TextView.setText(int) would treat the
                // number as a resource id.
                num.setText(wirelessDeviceTypeBean.getNum()+"");

                // "hasInfrared" is set only as a side effect of binding the row whose name matches
                // w_d_type_2. It changes only when that row is bound, and never under "zdk", where
                // that row is not built.
                if(wirelessDeviceTypeBean.getName().equals(StringResolver.getString(R.string.w_d_type_2))){
                    if(wirelessDeviceTypeBean.getNum() > 0){
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("hasInfrared", true);
                    }else{
                        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("hasInfrared", false);
                    }
                }

            }
        };

        toolsListView.setAdapter(adapter);

        toolsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row object is taken from the adapter, so it is the same
                // WirelessDeviceTypeBean instance held in deviceTypes.
                WirelessDeviceTypeBean item = (WirelessDeviceTypeBean)parent.getItemAtPosition(position);
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur", item);

                MainFragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());

            }
        });

        // message 1 reloads the stored tools and refreshes the type counts
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if(msg.what == 1){
                    loadEmergencyTools() ;
                }
                // Returning false lets the Handler's own handleMessage run after this callback.
                return false ;
            }
        }) ;

        // Posted rather than called directly, so the load runs on this thread's looper after
        // initView has returned the root view.
        handler.sendEmptyMessage(1);

        refreshUsbIcon();
    }

    public void refreshUsbIcon(){

        // Skipped when the fragment has no owner. The update is posted to the UI thread, so
        // callers may use any thread.
        if(getOwner() != null){
            getOwner().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The USB icon reflects the device state at the moment the Runnable runs, not
                    // at the moment of the call.
                    int netmode = DeviceStateManager.getInstance().getState() ;
                    // net mode 8 shows the USB indicator
                    if(netmode == 8){
                        usbIcon.setVisibility(View.VISIBLE);
                    }else{
                        usbIcon.setVisibility(View.GONE);
                    }
                }
            });
        }

    }

    public void loadEmergencyTools(){
        Type type = new TypeToken<ArrayList<EmergencyToolBean>>(){}.getType() ;
        // An absent key yields "", which Gson parses to null; the check below turns that into an
        // empty list.
        emergencyTools = gson.fromJson(preferences.getString("etlist", ""), type) ;
        if(emergencyTools == null){
            emergencyTools = new ArrayList<>() ;
        }

        int type1Num = 0 ;
        int type2Num = 0 ;
        int type3Num = 0 ;
        int type4Num = 0 ;
        int type5Num = 0 ;
        int type6Num = 0 ;
        if(emergencyTools.size() > 0){

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") ;
            for(EmergencyToolBean tool:emergencyTools){
                // Entries saved without a type are normalised: a null name becomes "", the type
                // becomes "1" and the time becomes now. For example, a stored {"name":"A"} is
                // counted in type1Num.
                if(tool.getType() == null){
                    tool.setName(tool.getName() == null ? "" : tool.getName());
                    tool.setType("1"); //默认是1
                    tool.setTime(format.format(new Date()));
                }

                // Type strings outside "1" to "6" fall through the switch and are counted in no
                // category.
                switch(tool.getType()){

                    case "1" : type1Num++ ; break ;
                    case "2" : type2Num++ ; break ;
                    case "3" : type3Num++ ; break ;
                    case "4" : type4Num++ ; break ;
                    case "5" : type5Num++ ; break ;
                    case "6" : type6Num++ ; break ;

                }

            }
        }

        // Writes the normalised list back synchronously, even when nothing changed, so defaults
        // filled in above persist and are not reapplied with a new time on the next load.
        editor.putString("etlist", gson.toJson(emergencyTools)).commit() ;

        deviceTypes.clear();

        // Under "zdk" only the type 1 row is built; counts for types 2 to 6 are still computed but
        // not shown.
        if(CommonUtils.judgeFunction("zdk")){
            deviceTypes.add(new WirelessDeviceTypeBean("1", StringResolver.getString(R.string.w_d_type_1), type1Num));
        }else{
            deviceTypes.add(new WirelessDeviceTypeBean("1", StringResolver.getString(R.string.w_d_type_1), type1Num));
            deviceTypes.add(new WirelessDeviceTypeBean("2", StringResolver.getString(R.string.w_d_type_2), type2Num));
            deviceTypes.add(new WirelessDeviceTypeBean("3", StringResolver.getString(R.string.w_d_type_3), type3Num));
            deviceTypes.add(new WirelessDeviceTypeBean("4", StringResolver.getString(R.string.w_d_type_4), type4Num));
            deviceTypes.add(new WirelessDeviceTypeBean("5", StringResolver.getString(R.string.w_d_type_5), type5Num));
            deviceTypes.add(new WirelessDeviceTypeBean("6", StringResolver.getString(R.string.w_d_type_6), type6Num));
        }
        // deviceTypes is the adapter's own list, so notifyDataSetChanged is what makes the new
        // counts appear.
        adapter.setData(deviceTypes);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId() ;
        // The add button opens the scan screen, and the back icon pops the current screen. Other
        // ids, such as the edit text, do nothing here.
        if(id == R.id.btn_add){
            MainFragmentController.getInstance().chgFragment(EmergencyToolScanFragment.class.getName());
        }else if(id == R.id.iv_back){
            MainFragmentController.getInstance().chgFragment("back");
        }

    }

    @Override
    public String getRealName() {
        return "AddEmergencyTool" ;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Digit keys 1 to 6 select the row at index digit minus one, guarded by the list size.
        // Under "zdk" only key 1 finds a row. Keys 7 to 9 and the navigation keys are only logged.
        switch(keyCode){

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                logKey("enter--->");
                break ;

            case KeyEvent.KEYCODE_SETTINGS:
                logKey("setting--->");
                break ;

            case KeyEvent.KEYCODE_INFO:
                logKey("info--->");
                break ;

            case KeyEvent.KEYCODE_BACK:
                logKey("back--->");
                // Back is consumed here and not passed to super; returning to the previous screen
                // is done with key 0 or the back controls.
                return true ;

            case KeyEvent.KEYCODE_DPAD_UP:
                logKey("up--->");
                break ;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                // Action 0 is KeyEvent.ACTION_DOWN, so only the press of DPAD_DOWN is logged, not
                // its release.
                if(event.getAction() == 0){
                    logKey("down--->");
                }
                break ;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                logKey("left--->");
                break ;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                logKey("right--->");
                break ;

            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                logKey("page down--->");
                break ;

            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                logKey("page up--->");
                break ;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                logKey("voice down--->");
                break ;

            case KeyEvent.KEYCODE_VOLUME_UP:
                logKey("voice up--->");
                break ;

            case KeyEvent.KEYCODE_0:
                logKey("0--->");
                // Key 0 asks the controller to go back, as the back icon does.
                MainFragmentController.getInstance().chgFragment("back");
                break ;

            case KeyEvent.KEYCODE_1:
                logKey("1--->");
                if(deviceTypes.size() > 0){
                    // Stores the first row, as a tap on it would, before switching to the device
                    // list.
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur", deviceTypes.get(0));
                    MainFragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
                }
                break ;

            case KeyEvent.KEYCODE_2:
                logKey("2--->");
                if(deviceTypes.size() > 1){
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur", deviceTypes.get(1));
                    MainFragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
                }
                break ;

            case KeyEvent.KEYCODE_3:
                logKey("3--->");
                if(deviceTypes.size() > 2){
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur", deviceTypes.get(2));
                    MainFragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
                }
                break ;

            case KeyEvent.KEYCODE_4:
                logKey("4--->");
                if(deviceTypes.size() > 3){
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur", deviceTypes.get(3));
                    MainFragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
                }
                break ;

            case KeyEvent.KEYCODE_5:
                logKey("5--->");
                if(deviceTypes.size() > 4){
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur", deviceTypes.get(4));
                    MainFragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
                }
                break ;

            case KeyEvent.KEYCODE_6:
                logKey("6--->");
                if(deviceTypes.size() > 5){
                    SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("w_d_cur", deviceTypes.get(5));
                    MainFragmentController.getInstance().chgFragment(WirelessDeviceListFragment.class.getName());
                }
                break ;

            case KeyEvent.KEYCODE_7:
                logKey("7--->");
                break ;

            case KeyEvent.KEYCODE_8:
                logKey("8--->");
                break ;

            case KeyEvent.KEYCODE_9:
                logKey("9--->");
                break ;

        }
        // Every key except back reaches the base class, including digits that already triggered
        // navigation.
        return super.onKeyDown(keyCode, event);
    }

    private void logKey(String key){
    }

}
