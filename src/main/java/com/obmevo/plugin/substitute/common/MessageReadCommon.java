/*
 * Decodes frames read from the serial port and turns them into Handler messages, stored settings
 * and uploaded records, through the single instance from getInst. readMsg parses each buffer into
 * str_fm_t, forwards the raw bytes to msgHandler as message 1, and then acts on fm.head. Allowed
 * 433M ids are matched against the "etlist" kept in the "emergencytools" preferences, serial
 * frames update SdkPreferenceUtil, key frames drive a two-second hold timer, and board frames set
 * a global flag. uploadWDRecord keeps pending records in the same preferences until the server
 * accepts them. readMsg shares press state with the Timer thread that initTimer starts.
 */
package com.obmevo.plugin.substitute.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.entity.EmergencyToolBean;
import com.obmevo.plugin.substitute.entity.WDRecordBean;
import com.obmevo.plugin.substitute.entity.WDRecordInfo;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 这里为处理串口过来的消息及事项，使用单例
 *
 */
public class MessageReadCommon {
    //这里是实现单例 模式
    private static MessageReadCommon inst = null;
    /**
     * Press tracking: set when a press starts, read on release to tell a short press (under 2000
     * ms) from a hold, and cleared by the timer when a hold completes.
     */
    private long lastKeyDownTime;
    private boolean lastKeyStatus = false;
    private Timer timerForKeyStatus;
    private Handler msgHandler;
    private Handler emergencyHandler;
    /**
     * Creates the instance on the first call and returns it afterwards. Construction runs the
     * field initializers below, which open the host application's SharedPreferences.
     */
    public static MessageReadCommon getInst(){
        if(inst == null){

            inst = new MessageReadCommon();
        }
        return inst;
    }
    public Handler getMsgHandler() {
        return msgHandler;
    }

    public void setMsgHandler(Handler msgHandler) {
        this.msgHandler = msgHandler;
    }

	private Gson gson = new Gson();
	/**
	 * Replaced with the list read from "etlist" each time a 433M frame reaches local handling.
	 */
	private List<EmergencyToolBean> elist = new ArrayList<EmergencyToolBean>();
	public Handler getEmergencyHandler() {
		return emergencyHandler;
	}

	public void setEmergencyHandler(Handler emergencyHandler) {
		this.emergencyHandler = emergencyHandler;
	}

	/**
	 * Codes sent to msgHandler: 1 is the raw buffer of every frame, 2 means the serial was stored,
	 * 3 and 4 mean the body sensor is on or off, 5 is emergency type "1" or a completed 2 s hold,
	 * 6 is a short key press and 7 is emergency type "2". Nothing is sent while msgHandler is
	 * null.
	 */
	private void sendMessage(int msgid,Object obj){
		if(msgHandler != null) {
			Message msg = new Message();
			msg.what = msgid;
			msg.obj = obj;
			msgHandler.sendMessage(msg);
		}
	}

	private void sendMessage(int msgid){
		if(msgHandler != null) {
			msgHandler.sendEmptyMessage(msgid);
		}
	}
	/**
	 * Holds the keys "etlist", "wdlist" and "uploaded_wdlist". One editor is shared by every
	 * write, and each write ends with commit().
	 */
	SharedPreferences ETcache = SdkInterfaceManager.getHostApplicationItf().getApplication().getSharedPreferences("emergencytools", Context.MODE_PRIVATE);
	SharedPreferences.Editor ETeditor = ETcache.edit();
    public void readMsg(byte[] buffer,int readtype){
		// readtype only affects this log line.
		if(readtype == 1){
			Log.e("sub", "readtype=" + readtype);
		}
    	str_fm_t fm = str_fm_t.parse(buffer);
    	// Every frame goes out as message 1 before its head is examined, including heads that the
    	// switch ignores.
    	sendMessage(1,buffer);
		Log.e("debug","packet.head=" + fm.head+";data=" + new String(buffer));
    	switch(fm.head)
    	{
		    case InteractionWithFirmware.F2A_433M:
                    int major=SdkPreferenceUtil.getInstance().getVersionNum1();
                    int minor=SdkPreferenceUtil.getInstance().getVersionNum2();
                    Object tvdev = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("usbDeviceTypeFlag");
                    // Joins major and minor into a decimal number, with minor padded to two
                    // digits. Major 4 and minor 6 give "406", which is below 460; major 4 and
                    // minor 60 give "460".
                    int version=Integer.valueOf(String.valueOf(major)+(minor<10?"0":"")+String.valueOf(minor));
                // The frame is handled when the version reaches 460, when a MAIN_BOARD frame has
                // put the board flag into the global map, or when the "tvdev" function check
                // passes.
                if(version>=460||tvdev!=null||CommonUtils.judgeFunction("tvdev")) {//如果版本小于460，不处理
                    byte[] emergencyBytes = new byte[16];

                    for (int f = 0; f < 16; f++) {
                        emergencyBytes[f] = fm.body[f];
                    }

                    // The 16 bytes become a 32-character lowercase hex id, which is compared with
                    // the stored ids.
                    String id = bytes2hex(emergencyBytes);
                    //应急医疗
                    if (emergencyHandler != null) {
                        // With emergencyHandler set, the id goes only to it as message 0, and the
                        // throttling, matching and uploads in the else branch do not run.
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = id;
                        emergencyHandler.sendMessage(msg);
                    } else {
                        // Drops a frame that comes within 10 s of the last accepted one by
                        // returning from readMsg without updating lastBtTime. The > 0 test lets a
                        // frame through if the clock has gone backwards.
                        if (System.currentTimeMillis() - lastBtTime < 10000 && System.currentTimeMillis() - lastBtTime > 0) {
                            return;
                        }
                        SdkInterfaceManager.getHostApplicationItf().addlog("Emergency msg:" + id);
                        lastBtTime = System.currentTimeMillis();
                        Type historytype = new TypeToken<ArrayList<EmergencyToolBean>>() {
                        }.getType();

                        // If "etlist" holds no list, nothing below runs.
                        elist = gson.fromJson(ETcache.getString("etlist", ""), historytype);
                        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        if (elist != null && elist.size() > 0) {
                            // Every entry with a matching id is handled, not only the first one.
                            for (int i = 0; i < elist.size(); i++) {
                                if (elist.get(i).getId().equals(id)) {
                                    // During a call the whole frame is dropped, including the save
                                    // below.
                                    if (isCall())   //如果正在呼叫或者来电，则不处理设备
                                        return;

                                    // An entry stored without a type gets type "1", a non-null
                                    // name and the current time, and the save below keeps that
                                    // default.
                                    if (elist.get(i).getType() == null) {
                                        elist.get(i).setName(elist.get(i).getName() == null ? "" : elist.get(i).getName());
                                        elist.get(i).setType("1");
                                        elist.get(i).setTime(df.format(new Date()));
                                    }
                                    // Type "3" and any unlisted type send nothing, but each still
                                    // produces an uploaded record.
                                    switch (elist.get(i).getType()) {
                                        case "1":
                                            sendMessage(5);
                                            break;
                                        case "2":
                                            SdkInterfaceManager.getHostApplicationItf().addlog("HB");
                                            sendMessage(7);
                                            break;
                                        case "3":
                                            break;
                                        case "4":
                                            SendSmsUtils.sendRQSms(elist.get(i).getName());
                                            break;
                                        case "5":
                                            SendSmsUtils.sendYWSms(elist.get(i).getName());
                                            break;
                                        case "6":
                                            SendSmsUtils.sendLMSms(elist.get(i).getName());
                                            break;
                                    }
                                    uploadWDRecord(new WDRecordBean(
                                            elist.get(i).getId()
                                            , elist.get(i).getName()
                                            , elist.get(i).getType()
                                            , df.format(new Date())
                                    ));

                                }
                            }

                            // Rewrites the list whenever it is non-empty, even if no id matched.
                            ETeditor.putString("etlist", gson.toJson(elist)).commit();
                        }
                    }
            }

		    	break;
    	    case InteractionWithFirmware.F2A_SendSerial:
                Log.w("sub","接收到序列号");
                SdkInterfaceManager.getHostApplicationItf().addlog("rbl:sn");

                // body[0..11] hold the ASCII serial, and body[14] and body[15] hold the version
                // bytes read by the 433M gate above.
                byte[] bytes=new byte[InteractionWithFirmware.MAX_SERIAL_LEN];
				for (int i = 0; i < InteractionWithFirmware.MAX_SERIAL_LEN; i++) {
					bytes[i]=fm.body[i];
				}
				String sn=new String(bytes);
				Log.e("debug", "sn="+sn);
                byte versionNum1   = fm.body[14];
                byte versionNum2   = fm.body[15];
                // The version bytes are written only when they differ from the stored ones; the
                // serial is always written.
                if(versionNum1!=SdkPreferenceUtil.getInstance().getVersionNum1()||versionNum2!=SdkPreferenceUtil.getInstance().getVersionNum2()){
                    SdkPreferenceUtil.getInstance().setVersionNum1(versionNum1);
                    SdkPreferenceUtil.getInstance().setVersionNum2(versionNum2);
                }
                SdkPreferenceUtil.getInstance().setDevSN(sn);
    			sendMessage(2);
        		break;
    		case InteractionWithFirmware.F2A_AdjAngAck:
      		    Log.w("sub","调准角度倾角完成！");
      		    SdkInterfaceManager.getHostApplicationItf().addlog("adjang ok");
      		    break;
            case InteractionWithFirmware.F2A_SendKeyStatus:
				byte keyStatus = fm.body[0];
				// A body byte of '0' means released, and any other value means pressed.
				if(keyStatus == '0'){
					keyStatus = 0;
				}else{
					keyStatus = 1;
				}

                if(keyStatus == 0){//如果处于放开状态
					Log.w("按钮", "放开");
					SdkInterfaceManager.getHostApplicationItf().addlog("btn up");
			    	lastKeyStatus = false;
					// A release within 2000 ms of the press comes before the timer fires, so the
					// timer is cancelled and message 6 reports a short press. A release with no
					// tracked press sees an old or zero lastKeyDownTime and skips this step.
					if(System.currentTimeMillis() - lastKeyDownTime < 2000){
			    		timerForKeyStatus.cancel();
			    		timerForKeyStatus = null;
			    		sendMessage(6);
			    	}
					//处于后台且未安装桌面时回到前台
					if(SdkInterfaceManager.getHostApplicationItf().isBackground()) {
						if (!CommonUtils.deskIsInstalled(MainFragmentController.getInstance().getOwner())) {
							SdkInterfaceManager.getHostApplicationItf().toForegrand();
						}
					}
				}else{
					Log.w("main", "按下");
					SdkInterfaceManager.getHostApplicationItf().addlog("btn down");
			    	// Press reports that repeat while the key is held are ignored, so only the
			    	// first one starts the timer.
			    	if(!lastKeyStatus){//如果原来按钮不是按下的,开计时器判断是否按住2秒
			    		lastKeyDownTime = System.currentTimeMillis();
			    		lastKeyStatus = true;
			    		initTimer();
			    	}
				}
		        break;
    		case InteractionWithFirmware.F2A_SendManIrStatus:
    			byte status = fm.body[0];
    			// Any byte other than '0' counts as the body sensor being active.
    			if(status != '0') {
                    SdkInterfaceManager.getHostApplicationItf().addlog("HB");
                    sendMessage(3);
                }
    			else{
                    SdkInterfaceManager.getHostApplicationItf().addlog("NB");
					sendMessage(4);
				}

				break;
    		case InteractionWithFirmware.MAIN_BOARD:
				try{
					// body[15] is stored as the global "usbDeviceTypeFlag" that the 433M gate
					// checks. Any exception in this case is swallowed, and the steps after it are
					// skipped.
					byte boardFlag=fm.body[15];
					SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("usbDeviceTypeFlag",Integer.valueOf(boardFlag));
					SdkInterfaceManager.getHostApplicationItf().addlog("usbDeviceTypeFlag"+Integer.valueOf(boardFlag));
                    if(MainFragmentController.getInstance()!=null&&MainFragmentController.getInstance().currentTag.equals(SubContactFragment.class.getName())){
                        ((SubContactFragment) MainFragmentController.getInstance().getFragmentByTag(SubContactFragment.class.getName())).refresh();
                    }
                    // Sets the device state to 8 only if it is not 8 already.
                    if(DeviceStateManager.getInstance().getState()!=8)
                    DeviceStateManager.getInstance().setState(8);
					Log.e("debug", "boardFlag=" + boardFlag);
				}catch(Exception e){

                }

    			break;
    	    default:
    	    	break;
    	}	    	    
    }

	/**
	 * True when the current fragment tag is "call_in" or "call_out"; a null tag counts as no call.
	 */
	private boolean isCall() {
		return MainFragmentController.getInstance().currentTag!=null&&(MainFragmentController.getInstance().currentTag.equals("call_in")||MainFragmentController.getInstance().currentTag.equals("call_out"));
	}

	/**
	 * Time of the last 433M frame accepted for local handling, used by the 10 s throttle.
	 */
	long lastBtTime=0;

	/**
	 * Runs only when there is a current user with bind type 1; otherwise the record is dropped.
	 * The record is appended to the pending "wdlist", and the whole pending list is sent, so
	 * records from failed uploads go again with the next one.
	 */
	private void uploadWDRecord(final WDRecordBean wdRecordBean) {
		if(SdkInterfaceManager.getHostApplicationItf().get_me()!=null&&SdkInterfaceManager.getHostApplicationItf().get_me().getBind_type() == 1) {
			Type historytype = new TypeToken<ArrayList<WDRecordBean>>() {
			}.getType();
			List<WDRecordBean> wdlist = gson.fromJson(ETcache.getString("wdlist", ""), historytype);

			if (wdlist == null) {
				wdlist = new ArrayList<>();
			}
			wdlist.add(wdRecordBean);
			ETeditor.putString("wdlist", gson.toJson(wdlist)).commit();
			WDRecordInfo recordInfo = new WDRecordInfo();
			recordInfo.setWdRecordList(wdlist);
			ResultCallback resultCallback = new ResultCallback() {
				@Override
				public void processMessage(String msg) {
					Log.e("sub", "uploadsuc=" + msg);
					try{
						Type historytype = new TypeToken<ArrayList<WDRecordBean>>() {
						}.getType();
						List<WDRecordBean> uploadedlist = gson.fromJson(ETcache.getString("uploaded_wdlist", ""), historytype);

						if (uploadedlist == null) {
							uploadedlist = new ArrayList<>();
						}
						List<WDRecordBean> wdlist = gson.fromJson(ETcache.getString("wdlist", ""), historytype);
						// On success "wdlist" is read again from preferences, so records added
						// after the request was sent are also moved into "uploaded_wdlist".
						uploadedlist.addAll(wdlist);
						ETeditor.putString("uploaded_wdlist", gson.toJson(uploadedlist)).commit();
						// An empty string reads back as no list, which the null check in this
						// method turns into a new empty list.
						ETeditor.putString("wdlist", "").commit();
					}catch (
							Exception e)
					{
						e.printStackTrace();
					}
					SdkPreferenceUtil.getInstance().setString("ignoreCode","");
				}
				@Override
				public void onError(int errorcode) {
					Log.e("sub", "error=" + errorcode);
					SdkPreferenceUtil.getInstance().setString("ignoreCode","");
				}
			};
			resultCallback.setIsFaultTolerant(true);
			// "ignoreCode" is "1" while the request is outstanding, and both callbacks reset it to
			// "".
			SdkPreferenceUtil.getInstance().setString("ignoreCode","1");
			SdkInterfaceManager.getHostNetItf().c2s_cmd("/app/user/uploadwdrecordlist", "wdrecordinfo", recordInfo, resultCallback);
		}
	}

	/**
	 * 按键按下后开始2秒计时，到时仍未放开则上传记录并发送消息5
	 */
	private void initTimer(){
		// Fires once after 2000 ms on the Timer's own thread, and sendMessage hands its result to
		// msgHandler's thread.
		timerForKeyStatus = new Timer();
		timerForKeyStatus.schedule(new TimerTask() {
			@Override
			public void run() {
		        // A null timer means the release path has already cancelled it, so the hold is not
		        // reported.
		        if(timerForKeyStatus != null){
		        	lastKeyStatus = false;
		        	timerForKeyStatus.cancel();
		        	timerForKeyStatus = null;
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// The device serial serves as both id and name, and type "7" marks a completed
					// key hold.
					WDRecordBean wdRecordBean = new WDRecordBean(SdkPreferenceUtil.getInstance().getDevSN()
							,SdkPreferenceUtil.getInstance().getDevSN()
							,"7"
							,df.format(new Date())
					);
					uploadWDRecord(wdRecordBean);
					sendMessage(5);

		        }			
			}

		}, 2000);
	}	
	
	final protected static char[] hexArray = "0123456789abcdef".toCharArray();
	/**
	 * Writes each byte as two lowercase hex digits, high nibble first: 0x3A gives "3a", and an
	 * empty array gives "".
	 */
	public static String bytes2hex(byte[] bytes) {
	    char[] hexChars = new char[bytes.length * 2];
	    for ( int j = 0; j < bytes.length; j++ ) {
	        int v = bytes[j] & 0xFF;
	        hexChars[j * 2] = hexArray[v >>> 4];
	        hexChars[j * 2 + 1] = hexArray[v & 0x0F];
	    }
	    return new String(hexChars);
	}
}
