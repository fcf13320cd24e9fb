/*
 * Integer codes identifying notification kinds, split into server-to-client codes 1 to 11 and
 * client-to-client codes from 1001 upward. The ranges do not overlap, so one int can carry either
 * kind without ambiguity. The class holds only constants.
 */
package com.obmevo.common;

public class NotificationTypeDef
{
	/**
	 * Server-to-client codes are written in hex and run without gaps from 0x01 to 0x0B, that is 1
	 * to 11.
	 */
	public final static int S2C_NOTIFY_TYPE_NOMAL = 0x00000001; 
	public final static int S2C_NOTIFY_TYPE_KICKOFF = 0x00000002;
	public final static int S2C_NOTIFY_TYPE_USERSTATUS_CHANGED = 0x00000003;
	public final static int S2C_NOTIFY_TYPE_ADDFRIEND_REQ = 0x00000004;
	public final static int S2C_NOTIFY_TYPE_ADDFRIEND_CONFIRM = 0x00000005;
	public final static int S2C_NOTIFY_TYPE_CHECK_ONLINE = 0x00000006;
	public final static int S2C_NOTIFY_TYPE_DELETE_FRIEND = 0x00000007;
	public final static int S2C_NOTIFY_TYPE_USERTOPIC_CHANGED = 0x00000008;
	public static final int S2C_NOTIFY_TYPE_NEW_MESSAGE = 0x00000009; 
	public static final int S2C_NOTIFY_TYPE_BIND_OK = 0x0000000A; 
	public static final int S2C_NOTIFY_TYPE_UPUSH = 0x0000000B; 
	
	
	/**
	 * Client-to-client codes run in decimal from 1001 to 1031 without gaps, then jump to 1043,
	 * 1141 and 1142.
	 */
	public static final int C2C_NOTIFY_TYPE_CALL = 1001;
	public static final int C2C_NOTIFY_TYPE_CALL_RSP_OK = 1002;
	public static final int C2C_NOTIFY_TYPE_CALL_RSP_REJECT = 1003;
	public static final int C2C_NOTIFY_TYPE_CALL_HUNGUP = 1004;
	public static final int C2C_NOTIFY_TYPE_CALL_BUSY = 1005;
	public static final int C2C_NOTIFY_TYPE_CALL_WEBRTC = 1006;
	public static final int C2C_NOTIFY_TYPE_BIND_REQ = 1007;
	public static final int C2C_NOTIFY_TYPE_SHARE_FILE = 1008;
	public static final int C2C_NOTIFY_TYPE_BIND_RSP_SECCUSS = 1009;
	public static final int C2C_NOTIFY_TYPE_BIND_RSP_ERROR = 1010;
	public static final int C2C_NOTIFY_TYPE_WEBRTC_DATA = 1011;
	/**
	 * Not the same code as S2C_NOTIFY_TYPE_CHECK_ONLINE, which is 6, so a handler must test the
	 * value from the range it expects.
	 */
	public static final int C2C_NOTIFY_TYPE_CHECK_ONLINE = 1012;
	public static final int C2C_NOTIFY_TYPE_CHECK_ONLINE_RSP = 1013;
	public static final int C2C_NOTIFY_TYPE_CHECK_ME = 1014;               //组件->远程设备端（检查信息中心是否和远程设备自身有P2P通道，如果有则说明远程可以操作，组件可以监视）
	
	public static final int C2C_NOTIFY_TYPE_CALL_STUCK_HEARTBEAT = 1015; //webrtc心跳请求 
	
	/**
	 * The force-relay request and its two replies take consecutive codes 1016, 1017 and 1018. The
	 * OK reply is the request plus one and the error reply is the request plus two.
	 */
	public static final int C2C_NOTIFY_TYPE_CALL_FORCE_RELAY = 1016;  					//设备向信息中心要求强制走relay通道
	public static final int C2C_NOTIFY_TYPE_CALL_FORCE_RELAY_OK = 1017;  				//信息中心向设备回复强制走relay通道OK
	public static final int C2C_NOTIFY_TYPE_CALL_FORCE_RELAY_ERROR = 1018;  			//信息中心向设备回复强制走relay通道Error
	
	public static final int C2C_NOTIFY_TYPE_REMOTE_SETTING_REQ = 1019;  				//远程设备向信息中心请求远程设置结构体
	public static final int C2C_NOTIFY_TYPE_REMOTE_SETTING_RSP = 1020;    				//组件->远程设备端（获取远程设备端的远程设置参数结构体）
	public static final int C2C_NOTIFY_TYPE_REMOTE_SETTING_SET = 1021;    				//组件->远程设备端（远程设一些设置参数，例如应急联系人，一键拨号等）
	 
	/**
	 * The remote-setting results follow the set request 1021 as 1022 for success and 1023 for
	 * failure.
	 */
	public static final int C2C_NOTIFY_TYPE_REMOTE_SETTING_SET_OK = 1022;    			//远程设置结果：成功
	public static final int C2C_NOTIFY_TYPE_REMOTE_SETTING_SET_ERROR = 1023;    		//远程设置结果：失败
	
	public static final int C2C_NOTIFY_TYPE_NEW_MESSAGE = 1024;                 	//新消息(用于替身端，当通过激光推送收到该类消息时，如果屏幕亮就直接弹出弹窗，如果屏幕不亮就记录,等解锁后弹窗或如果已经在应用内则直接弹窗)
	public static final int C2C_NOTIFY_TYPE_MANAGE_FRIEND_ADD = 1025; 
	public static final int C2C_NOTIFY_TYPE_MANAGE_FRIEND_DEL = 1026; 
	public static final int C2C_NOTIFY_TYPE_MANAGE_FRIEND_MOD = 1027; 
	
	public static final int C2C_NOTIFY_TYPE_MANAGE_FRIEND_RSP_OK = 1028; 
	public static final int C2C_NOTIFY_TYPE_MANAGE_FRIEND_RSP_ERROR = 1029; 
	public static final int C2C_NOTIFY_TYPE_MANAGE_FRIEND_GET = 1030; 
	
	public static final int C2C_NOTIFY_TYPE_MANAGE_FRIEND_GET_OK = 1031;
	public static final int C2C_NOTIFY_TYPE_OPEN_UPLOAD_MONITOR = 1043;//周边设备视频开启回来上传的开关
	
	
	public static final int C2C_NOTIFY_TYPE_Signalling = 1141; //信令统计
	
	public static final int C2C_NOTIFY_TYPE_Performance = 1142; //PC端性能统计
	
	// webrtc
	public static final int C2C_NOTIFY_TYPE_II_CALL = 2001;
	/**
	 * WebRTC codes form their own block starting at 2001, with video control at 2002.
	 */
	public static final int C2C_NOTIFY_TYPE_VIDEO_CTRL = 2002;  
	
	
	/**
	 * The log upload request 3000 and its reply 3001 differ by one.
	 */
	public static final int C2C_NOTIFY_TYPE_UPLOAD_LOG = 3000;
	public static final int C2C_NOTIFY_TYPE_UPLOAD_LOG_RSP = 3001;
	
	/**
	 * This is the highest code defined here, 10005, far outside the other blocks.
	 */
	public static final int C2C_NOTIFY_TYPE_RESTART = 10005;
}
