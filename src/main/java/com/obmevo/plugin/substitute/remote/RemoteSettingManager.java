package com.obmevo.plugin.substitute.remote;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.obmevo.common.RemoteEcpNotification;
import com.obmevo.common.bean.VoiceInfo;
import com.obmevo.common.c2c.ExceptionRemind;
import com.obmevo.common.c2c.RemoteTimer;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.NumberUtil;
import com.obmevo.util.TimeUtil;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RemoteSettingManager {
	private ExceptionSmsHandler smsHandler = new ExceptionSmsHandler();
	List<String> voicePaths = new ArrayList<String>();

	Handler downloadHandler = null;
	boolean finished = false;
	boolean deferredRefresh = false;
	Handler refreshHandler = null;

	static RemoteSettingManager instance;
	static Lock lock = new ReentrantLock();
	RemoteEcpNotification notification;

	private void applyExceptionRemind(ExceptionRemind exconfig) {
		if (exconfig == null) {
			return;
		}
		if (!NumberUtil.numberToBoolean(exconfig.getIsOpen())) {
			cancelExceptionSms();
		} else {
			scheduleExceptionSms();
		}
	}

	private void scheduleExceptionSms() {
		long starttime = SdkPreferenceUtil.getInstance()
				.getExceptionEndTime() * 1000l;
		long currenttime = new Date().getTime();
		long delay = starttime - currenttime;
		if (delay < 0) {
			int startmin = TimeUtil.getMuniteForDay(starttime);
			int currentmin = TimeUtil.getMuniteForDay(currenttime);
			delay = (60 * 24 - (currentmin - startmin))
					* 60
					* 1000;
		}
		cancelExceptionSms();
		smsHandler.sendEmptyMessageDelayed(0, delay);
	}

	private void cancelExceptionSms() {
		smsHandler.removeMessages(0);
	}

	private void refreshPage() {
		if (MainFragmentController.getInstance().currentTag != null
				&& MainFragmentController.getInstance().currentTag
						.equals(SubContactFragment.class.getName())) {
			SubContactFragment lf = (SubContactFragment) MainFragmentController
					.getInstance().getFragmentByTag(
							SubContactFragment.class.getName());
			lf.refresh();
		}
		if (finished) {
			refreshHandler.sendEmptyMessage(1);
		} else {
			deferredRefresh = true;
		}
	}

	private void storeTimers(RemoteEcpNotification not) {
		if (not == null) {
			return;
		}
		List<RemoteTimer> timers = not.getTimerlst();
		if (timers != null && timers.size() > 0) {
			SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
					.put("remotetimerlst", timers);
		}
	}

	private void cleanDownloadCacheDir() {
		String downloadCachePath = null;
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			downloadCachePath = Environment.getExternalStorageDirectory()
					+ "/download_cache";
		} else {
			downloadCachePath = SdkInterfaceManager.getHostApplicationItf()
					.getApplication().getFilesDir().getAbsolutePath()
					+ "/download_cache";
		}
		deleteStaleFiles(downloadCachePath);
	}

	public static synchronized void initRemoteSetting(
			final RemoteEcpNotification rfp) {
		lock.lock();
		try {
			if (instance == null) {
				instance = new RemoteSettingManager();
			}
			instance.loadNotification(rfp);
			instance.cleanDownloadCacheDir();
			instance.storeTimers(rfp);
			instance.applyExceptionRemind(rfp.getExceptionObj());
			instance.refreshPage();
		} catch (Exception ex) {
			SdkInterfaceManager
					.getHostApplicationItf()
					.addlog(
							"initRemotesetting error:"
									+ (ex == null ? "null" : ex.getMessage()));
		} finally {
			lock.unlock();
		}
	}

	public void deleteStaleFiles(final String folderPath) {
		try {
			File f = new File(folderPath);
			if (!f.exists()) {
				return;
			}
			if (!f.isDirectory()) {
				return;
			}
			String[] tempList = f.list();
			File temp = null;
			for (int i = 0; i < tempList.length; i++) {
				if (folderPath.endsWith(File.separator)) {
					temp = new File(folderPath + tempList[i]);
				} else {
					temp = new File(folderPath + File.separator + tempList[i]);
				}
				if (temp.isFile()) {
					boolean match = false;
					Iterator<String> it = voicePaths.iterator();
					while (it.hasNext()) {
						String path = it.next();
						String filename = path.substring(path
								.lastIndexOf("/") + 1);
						if (temp.getName().equalsIgnoreCase(filename)) {
							voicePaths.remove(path);
							match = true;
							break;
						}
					}
					if (!match) {
						long temptime = temp.lastModified();
						Date date = new Date();
						if ((date.getTime() - temptime) > 889032704L) {
							temp.delete();
						}
					}
				}
			}
			if (voicePaths.size() > 0) {
				String path = voicePaths.get(0);
				FileDownloader td = new FileDownloader(downloadHandler, 0);
				voicePaths.remove(path);
				td.download(path, downloadHandler);
			} else {
				if (deferredRefresh) {
					refreshHandler.sendEmptyMessage(1);
				} else {
					finished = true;
				}
			}
		} catch (Exception ex) {
			SdkInterfaceManager.getHostApplicationItf().addlog(
					"delAllFile:" + (ex == null ? "null" : ex.getMessage()));
		}
	}

	public void loadNotification(final RemoteEcpNotification rtr) {
		notification = rtr;
		voicePaths.clear();
		List<RemoteTimer> timers = rtr.getTimerlst();
		for (RemoteTimer timer : timers) {
			if (timer.getType() == 4
					|| timer.getType() == 2) {
				String mms = timer.getMms();
				try {
					VoiceInfo vi = JsonUtils.jsonToBean(mms,
							VoiceInfo.class);
					voicePaths.add(vi.getPath());
				} catch (Exception ex) {
					SdkInterfaceManager.getHostApplicationItf().addlog(
							"RemotesettingOpt:init error:"
									+ (ex == null ? "null" : ex.getMessage()));
				}

			}
		}
		final RemoteSettingManager mts = this;
		refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				equals(mts.refreshHandler);
			}
		};

		downloadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (equals(mts.downloadHandler)) {
					lock.lock();
					try {
						if (msg.what == 11011) {
							if (voicePaths.size() > 0) {
								String path = voicePaths.get(0);
								FileDownloader td = new FileDownloader(
										downloadHandler, 0);
								voicePaths.remove(path);
								td.download(path, downloadHandler);
							} else {
								if (deferredRefresh) {
									refreshHandler.sendEmptyMessage(1);
								} else {
									finished = true;
								}
							}
						} else {
							refreshHandler.sendEmptyMessage(msg.what);
						}
					} finally {
						lock.unlock();
					}
				}
			}
		};
	}

}
