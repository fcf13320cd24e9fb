/*
 * Measures network throughput by sampling TrafficStats byte counters in KB. Once per second, on
 * the Timer's background thread, it turns the change since the previous sample into KB/s for
 * receiving and sending. Each result is posted to the given Handler as a what=100 message, which
 * moves it to the handler's thread. The last totals and timestamp form a shared baseline: the
 * start and ShowNetSpeed methods reset it, each sample advances it, and stopShowNetSpeed zeroes it
 * and drops the timer.
 */
package com.jalnevo.qmsdk.common;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import com.jalnevo.qmsdk.apprtc.CallUtils;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * * 获取当前的网络速度并通过Handler发送 * 
 *
 */
public class NetWorkSpeedUtils {
	
	private Context context; 
	
	private Handler mHandler;
	
	private long lastTotalRxBytes = 0;
	private long lastTotalTxBytes = 0;
	
	private long lastTimeStamp = 0;
	private Timer timer;
	
	public NetWorkSpeedUtils(Context context,Handler mHandler) {
		super();
		this.context = context;
		this.mHandler=mHandler;
	}
	
	public void startShowNetSpeed(){ 
		lastTotalRxBytes = getTotalRxBytes(); 
		lastTotalTxBytes = getTotalTxBytes(); 	 
		lastTimeStamp = System.currentTimeMillis(); 
		if(timer==null){
			timer=new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					showNetSpeed();
				}
			};
		}
		// A new TimerTask is created together with each new Timer, since a TimerTask can be
		// scheduled only once.
		timer.schedule(task, 1000, 1000); // 1s后启动任务，每1s执行一次	
		
	}
	/**
	 * This resets only the baseline and leaves the timer as it is.
	 */
	public void ShowNetSpeed(){ 
		lastTotalRxBytes = getTotalRxBytes(); 
		lastTotalTxBytes = getTotalTxBytes(); 	 
		lastTimeStamp = System.currentTimeMillis(); 
	}
	/**
	 * Once the timer is cancelled and set to null, the next start builds a fresh Timer and
	 * TimerTask.
	 */
	public void stopShowNetSpeed(){
		if(timer!=null){
			lastTotalRxBytes=0;
			lastTotalTxBytes=0;
			lastTimeStamp=0;
			timer.cancel();
			timer=null;
		}
		
	}
	TimerTask task;

	private long getTotalRxBytes() {
		// Bytes are integer-divided to KB, so 2047 bytes count as 1; an unsupported counter reads
		// as 0.
		return TrafficStats.getUidRxBytes(context.getApplicationInfo().uid) == TrafficStats.UNSUPPORTED ?
				0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
	}

	private long getTotalTxBytes() {
		return TrafficStats.getTotalTxBytes() == TrafficStats.UNSUPPORTED ? 0
				: (TrafficStats.getTotalTxBytes() / 1024);
	}

	public String showNetSpeed() {
		// During a monitoring call nothing is posted and the baseline is not advanced, so the next
		// speed is averaged over the whole skipped span.
		if (CallUtils.getInst().isMonitoringCall()) {
			return "";
		}
		long nowTotalRxBytes = getTotalRxBytes();
		long nowTotalTxBytes = getTotalTxBytes();
		long nowTimeStamp = System.currentTimeMillis();
		// KB per second is the KB difference * 1000 / elapsed ms. For example, 250 KB over 1200 ms
		// gives 208 with remainder 400, whose fraction 400/1200 is shown as "208.333".
		long speedRx = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));// 毫秒转换
		long remainderRx=((nowTotalRxBytes - lastTotalRxBytes) * 1000 % (nowTimeStamp - lastTimeStamp)) * 1000 / (nowTimeStamp - lastTimeStamp);
		long speedTx = (((nowTotalTxBytes - lastTotalTxBytes) * 1000) / (nowTimeStamp - lastTimeStamp));// 毫秒转换
		long remainderTx=((nowTotalTxBytes - lastTotalTxBytes) * 1000 % (nowTimeStamp - lastTimeStamp)) * 1000 / (nowTimeStamp - lastTimeStamp);
		

		// The baseline advances only after both speeds are computed, so the next tick measures
		// only the latest interval.
		lastTimeStamp = nowTimeStamp;
		lastTotalRxBytes = nowTotalRxBytes;
		lastTotalTxBytes = nowTotalTxBytes;
		
		Message msg=mHandler.obtainMessage();
		msg.what=100;
		// %03d pads the thousandths, so a remainder of 5 shows as "12.005 kb/s" rather than
		// "12.5".
		msg.obj="Rx:"+String.valueOf(speedRx)+"."+String.format(Locale.US, "%03d", remainderRx)+" kb/s"+",Tx:"+String.valueOf(speedTx)+"."+String.format(Locale.US, "%03d", remainderTx)+" kb/s";
		mHandler.sendMessage(msg);
		return (String) msg.obj; 
			
	}
	
	
}
