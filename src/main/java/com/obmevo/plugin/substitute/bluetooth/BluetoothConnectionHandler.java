/*
 * Turns numbered Bluetooth connection events, carried in Message.what, into status text, toasts,
 * scans and adapter resets on a registered BluetoothStatusCallback. A single handler is kept in
 * the host application's global map under "BluetoothConHandler". bindCallback creates that
 * handler, or swaps in a new callback and replays the last event to it. handleMessage tracks
 * pairing attempts through pairingInProgress and retryCount and stores the connected flag in the
 * global map. On code 10 it may ask the user whether to forget the saved device.
 */
package com.obmevo.plugin.substitute.bluetooth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jh.R;
import com.obmevo.plugin.substitute.common.HostMethodUtils;
import com.obmevo.plugin.substitute.common.PhoneSensorManager;
import com.obmevo.plugin.substitute.image.BluetoothSensor;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

public class BluetoothConnectionHandler extends Handler {
	/**
	 * May be null; every use in this class checks for null first.
	 */
	private BluetoothStatusCallback callback;
	/**
	 * Set by code 11 and cleared by either dialog button; together with a non-empty saved MAC it
	 * makes code 10 open the confirm dialog.
	 */
	private boolean pendingOtherDevice = false;
	private AlertDialog confirmDialog = null;
	/**
	 * True from a code 2 that started a scan until the next 7, 10 or 11; a second code 2 inside
	 * that window disables the adapter and restarts the host instead of scanning again.
	 */
	private boolean pairingInProgress = false;
	/**
	 * Counts scans started by code 2; codes 7 and 11 reset it, and code 10 resets it after
	 * disabling the adapter once it exceeds 2.
	 */
	private int retryCount = 0;
	/**
	 * Static, so the value survives a callback swap; -1 means no message yet, and bindCallback
	 * then replays nothing.
	 */
	private static int lastWhat=-1;
	
	public static Handler bindCallback(BluetoothStatusCallback callback) {
		Log.d("sub", "getInst:itf:"+callback);
		BluetoothConnectionHandler handler = (BluetoothConnectionHandler) SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
				.get("BluetoothConHandler");
		if (handler == null) {
			handler = new BluetoothConnectionHandler();
			handler.callback = callback;
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothConHandler",
					handler);
		} else {
			// Rebinding the same callback changes nothing and replays nothing.
			if (handler.callback != callback) {
				handler.callback = callback;
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothConHandler",
						handler);
				// Brings the new callback up to date with the last event, whether or not that
				// event was acted on.
				if(callback!=null && lastWhat>=0) {
					switch(lastWhat) {
					case 0:
						Boolean isConnected = (Boolean) SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
								.get("BluetoothMsgHandler:isConnected");
						// Shows the checking status only while the stored flag is missing or
						// false.
						if(isConnected==null || !isConnected)
							callback.showStatus(StringResolver.resolve(R.string.checking)+HostMethodUtils.get_app_name()+StringResolver.resolve(R.string.mainframe));
						break;
					case 2:
						callback.startScan();
						break;
					// These disconnect and failure codes are re-sent so that handleMessage runs
					// their full handling again for the new callback.
					case 9:
					case 6:
					case 12:
					case 13:
					case 10:
						handler.sendEmptyMessage(lastWhat);
						break;
					// Codes not listed above both start a scan and are re-sent through
					// handleMessage.
					default:
						callback.startScan();
						handler.sendEmptyMessage(lastWhat);
						break;
					}
				}
			}
		}
		
		// Read back from the map so the caller gets the stored instance.
		return (Handler) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("BluetoothConHandler");
	}
	
	@Override
	public void handleMessage(Message msg) {
		Log.d("sub", "handleMessage:"+msg.what+",itf:"+callback);
		SdkInterfaceManager.getHostApplicationItf().addlog("bl con:"+msg.what);
		
		// Stored before the screen check, so an event skipped during a call can still be replayed
		// by bindCallback.
		lastWhat=msg.what;
		//当前界面为 call_in 或 call_out 时不处理连接状态回调
		if(MainFragmentController.getInstance().currentTag!=null && (MainFragmentController.getInstance().currentTag.equals("call_in") || MainFragmentController.getInstance().currentTag.equals("call_out")))
			return;
		
		if (msg.what == 0) {
			if (callback != null) {
				callback.showStatus(StringResolver.resolve(R.string.checking)+HostMethodUtils.get_app_name()+StringResolver.resolve(R.string.mainframe));
			}
			SdkInterfaceManager.getHostApplicationItf().addlog(StringResolver.resolve(R.string.request_serial_number));
			// Marks the next serial number request as the first one.
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("isFirstGetSN",true);
		} else if (msg.what == 1) {
		} else if (msg.what == 2) {
			// A repeated code 2 with no 7, 10 or 11 in between is treated as a stuck pairing and
			// escalates to a Bluetooth off plus host restart.
			if (pairingInProgress) {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
				if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())  
					mBluetoothAdapter.disable(); 		
				SdkInterfaceManager.getHostApplicationItf().restart(true); 
			} else {
				pairingInProgress = true;
				retryCount++;
				if (callback != null) {
					callback.startScan();
				}
				// Closes any dialog still open from an earlier code 10 once a new scan has
				// started.
				if (confirmDialog != null && confirmDialog.isShowing()) {
					confirmDialog.dismiss();
					confirmDialog = null;
				}
			}
		} else if (msg.what == 14) {
			if (callback != null) {
				callback.showStatus(StringResolver.resolve(R.string.conn_) + HostMethodUtils.get_app_name()+"...");
			}
		} else if (msg.what == 9) {
			// Clearing this flag lets a later bindCallback replay of code 0 show the checking
			// status again.
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
			if (callback != null) {
				callback.onDisconnected();
				callback.clearDeviceInfo();
				callback.showStatus(null);
			}
			SdkInterfaceManager.getHostApplicationItf()
					.toast(StringResolver.resolve(R.string.conn_) + HostMethodUtils.get_app_name()+StringResolver.resolve(R.string.fail)+"10"+StringResolver.resolve(R.string.re_conn));
		} else if (msg.what == 5) {

		} else if (msg.what == 6) {
			// Same reset as code 9, but without clearing the status text and without a toast.
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
			if (callback != null) {
				callback.onDisconnected();
				callback.clearDeviceInfo();
			}
		} else if (msg.what == 7) {
			if (callback != null) {
				callback.showStatus(StringResolver.resolve(R.string.search_) + HostMethodUtils.get_app_name()+"！");
			}
			pairingInProgress = false;
			retryCount = 0;
		} else if (msg.what == 11) {
			if (callback != null) {
				callback.showStatus(StringResolver.resolve(R.string.search_other)+HostMethodUtils.get_app_name()+ "！");
			}
			// Remembered so that a later code 10 can offer to drop the saved device.
			pendingOtherDevice = true;
			pairingInProgress = false;
			retryCount = 0;
		} else if (msg.what == 8) {
			if (callback != null) {
				callback.showStatus(StringResolver.resolve(R.string.pair) + HostMethodUtils.get_app_name()+"...");
			}
		} else if (msg.what == 11) {
			if (callback != null) {
				callback.showStatus(StringResolver.resolve(R.string.pair) + HostMethodUtils.get_app_name()+StringResolver.resolve(R.string.success));
			}
		} else if (msg.what == 12) {
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
			if (callback != null) {
				callback.onDisconnected();
				callback.clearDeviceInfo();
				callback.showStatus(null);
			}
			SdkInterfaceManager.getHostApplicationItf()
					.toast(StringResolver.resolve(R.string.pair) + HostMethodUtils.get_app_name()+StringResolver.resolve(R.string.fail)+"10"+StringResolver.resolve(R.string.re_conn));
		} else if (msg.what == 13) {
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
			if (callback != null) {
				callback.onDisconnected();
				callback.clearDeviceInfo();
				callback.showStatus(null);
			}
			SdkInterfaceManager.getHostApplicationItf()
					.toast(StringResolver.resolve(R.string.bluetooth_disconn)+"10"+StringResolver.resolve(R.string.re_conn));
			// Besides the common reset, also unregisters the BluetoothSensor with argument 5.
			PhoneSensorManager.unRegSensor(BluetoothSensor.class, 5);
		} else if (msg.what == 10) { 
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("BluetoothMsgHandler:isConnected", false);
			if (callback != null) {
				callback.onDisconnected();
				callback.clearDeviceInfo();
			}
			pairingInProgress = false;
			// For example, three code 2 / code 10 rounds raise retryCount to 3, so the third code
			// 10 disables the adapter and sets the count back to 0.
			if (retryCount > 2) {
				BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter(); 
				if(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())  
					mBluetoothAdapter.disable(); 	
				retryCount = 0;
			}
			// The dialog needs a saved MAC, a pending code 11 and a callback to supply its
			// context.
			if (!SdkPreferenceUtil.getInstance().getBluetoothMac().isEmpty() && pendingOtherDevice && callback != null) {
				if (confirmDialog != null && confirmDialog.isShowing()) {
					confirmDialog.dismiss();
					confirmDialog = null;
				}
				confirmDialog = new AlertDialog.Builder(callback.getContext()) 
				.setTitle(StringResolver.resolve(R.string.warning))
				.setMessage(StringResolver.resolve(R.string.not_find_old)+HostMethodUtils.get_app_name()+ "，\n" +StringResolver.resolve(R.string.agree_conn_disconn_other)+HostMethodUtils.get_app_name()+"?")
                .setPositiveButton(StringResolver.resolve(R.string.agree), new DialogInterface.OnClickListener() {
                	@Override
                	@SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int which) {
                		// Each button checks confirmDialog first, so only a click on a dialog that
                		// is still current does anything.
                		if(confirmDialog!=null) {
                			// Forgets the saved device, then resets the callback and starts a new
                			// scan.
                			SdkPreferenceUtil.getInstance().removeBluetoothMac();
		                	pendingOtherDevice = false;
		                	confirmDialog.dismiss();
		                	confirmDialog = null;
		                	if (callback != null) {
		                		callback.onDisconnected();
		                		callback.clearDeviceInfo();
		                		callback.startScan();
		                	}
                		}
                	}
                })
                .setNegativeButton(StringResolver.resolve(R.string.refuse), new DialogInterface.OnClickListener() {
                	@Override
                	public void onClick(DialogInterface dialog, int which) {
                		// Refusing keeps the saved MAC and clears the pending flag, so the next
                		// code 10 shows no dialog.
                		if(confirmDialog!=null) {
                			confirmDialog.dismiss();
		                	confirmDialog = null;
		                	pendingOtherDevice = false;
                		}
                	}
                })
        		.show();
			}
		}
	}
}
