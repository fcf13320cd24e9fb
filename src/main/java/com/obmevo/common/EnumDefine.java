/*
 * Shared integer and string constants for user types and statuses, relationship flags, login and
 * QR-code options, remote timer kinds, message kinds and platform tags. The class holds no state
 * and no methods, so callers compare raw values against these static fields.
 */
package com.obmevo.common;

public class EnumDefine
{
	/**
	 * Same value 1 as USER_STATUS_OFFLINE below, so a status check by number alone cannot tell
	 * these two apart.
	 */
	public final static int USER_STATUS_NORMAL = 1;								//用户状态（正常）
	
	public final static int USER_TYPE_UNDEFINE = 0;								//用户类型（未定义）
	public final static int USER_TYPE_NORMAL   = 1;								//用户类型（普通用户）
	public final static int USER_TYPE_YUNJIAHU = 2;								//用户类型（云家护设备）
	public final static int USER_TYPE_SUBSTITUTE_DEV = 3;						//用户类型（替身设备）
	public final static int USER_TYPE_SUBSTITUTE_PHONE = 4;						//用户类型（替身APP）
	public final static int USER_TYPE_SDK_USER = 5;								//用户类型（SDK用户）
	public final static int USER_TYPE_SERVICE_APP = 6;							//用户类型（服务终端）
	public final static int USER_TYPE_MIXING_APP = 7;							//用户类型（混合型手机终端）
	
	public final static int USER_STATUS_OFFLINE = 1;    						//用户状态，离线  1 
	public final static int USER_STATUS_ONLINE = 2;     						//用户状态，在线（进入Topic）  2 
	/**
	 * Shares value 2 with USER_STATUS_ONLINE, so a comparison against either constant matches
	 * both.
	 */
	public final static int USER_STATUS_JPUSH_NOT_REGIST = 2; 					//用户状态，未注册激光推送ID

	/**
	 * Base relation flags are spaced in steps of ten: 0x0A is 10, 0x14 is 20, 0x1E is 30, 0x28 is
	 * 40 and 0x32 is 50.
	 */
	public final static int RELATION_FLAG_INVALID = 0X00;						//无效关系定义
	public final static int RELATION_FLAG_DOUBLE_WAY = 0X0A;					//双向关系定义
	public final static int RELATION_FLAG_ONE_WAY = 0X14;						//单向关系定义
	/**
	 * Each manual variant is its base flag plus one: 0x0B is 11 beside 10, and
	 * RELATION_FLAG_ONE_WAY_MANUAL, 0x15, is 21 beside 20.
	 */
	public final static int RELATION_FLAG_DOUBLE_WAY_MANUAL = 0X0B;				//双向关系定义
	public final static int RELATION_FLAG_ONE_WAY_MANUAL = 0X15;				//单向关系定义
	public final static int RELATION_FLAG_NEED_CONFIRM = 0X1E;					//等待确认定义
	public final static int RELATION_FLAG_REJECT = 0X28;						//拒绝关系定义
	public final static int RELATION_FLAG_BLACK_LIST = 0X32;					//黑名单关系定义
	
	public final static int USER_MSG_TYPE_IOS_CALL = 0X01;						//用户消息类型定义（IOS视频请求）
	
	/**
	 * ICE type values are plain lowercase strings, so any string comparison against them must
	 * match spelling and case exactly.
	 */
	public final static String ICE_TYPE_RELAY = "relay";              			//ICE通道类型，值=relay
	public final static String ICE_TYPE_ALL = "all";                  			//ICE通道类型，值=all
	
	public final static int VIDEO_SERVER_TYPE_WRTC = 1;             			//视频后台类型
	
	/**
	 * Signalling transport names are upper-case strings, compared by value rather than by number.
	 */
	public final static String CALL_SIGNAL_MSG_WAY_MQTT = "MQTT";  				//呼叫信令传送类型=MQTT
	public final static String CALL_SIGNAL_MSG_WAY_UPUSH = "QMUPUSH";  			//呼叫信令传送类型=UPUSH
	
	public final static String DEV_XJB_CONNECT = "xjb"; 
	
	public static final String ENABLE_STRING = "enable";
	public static final String DISABLE_STRING = "disable";
	public static final int PHONENUM_EXIST = 1;
	public static final int PHONENUM_NOT_EXIST = 0;
	/**
	 * webrtc视频控制类型定义
	 */
	public static final int VIDEO_CTRL_REVERSAL_CAMERAR = 1;
	public static final int VIDEO_CTRL_OPEN_LIGHT = 2;
	public static final int VIDEO_CTRL_CLOSE_LIGHT = 3;
	
	/**
	 * 用户类型：普通
	 */
	public static final int USER_BIND_TYPE_PERSON = 0;
	/**
	 * 用户类型：操作员
	 */
	public static final int USER_BIND_TYPE_OPERATOR = 1;
	
	/**
	 * LOGIN_TYPE_* and USER_LOGIN_TYPE_* below carry the same values 1 and 2, so either pair
	 * yields the same number.
	 */
	public final static int LOGIN_TYPE_NORMAL = 0x01;           
	public final static int LOGIN_TYPE_AUTO = 0x02;
	/**
	 * Same value 1 as QR_INFO_TYPE_BIND_OPERATOR and FUNCTION_CODE_TYPE_BIND_OPTION_DEFAULT, which
	 * are separate fields.
	 */
	public final static int FUNCTION_CODE_TYPE_BIND = 0x01;  //二维码扫描分类
	/**
	 * iOS platform tags join a product prefix to a distribution channel suffix, either appstore or
	 * enterprise.
	 */
	public static final String IOS_APP_PLATFROMTYPE_NB_APPSTORE = "neibei_appstore";
	public static final String IOS_APP_PLATFROMTYPE_NB_ENT = "neibei_enterprise";
	
	public static final String IOS_APP_PLATFROMTYPE_XJB_APPSTORE = "xiangjiabao_appstore";
	
	public static final String IOS_APP_PLATFROMTYPE_YXB_APPSTORE = "yixiangban_appstore";
	public static final String IOS_APP_PLATFROMTYPE_YXB_ENT = "yixiangban_enterprise";
	
	public static final int QR_INFO_TYPE_BIND_OPERATOR = 1;
	/**
	 * Option values under the bind function code: 1 is the default QR-scan path and 2 fetches a
	 * topic.
	 */
	public static final int FUNCTION_CODE_TYPE_BIND_OPTION_DEFAULT = 1;    //默认是二维码扫描
	public static final int FUNCTION_CODE_TYPE_BIND_OPTION_GET_TOPIC = 2;  //获取topic
	
	public static final int USER_LOGIN_TYPE_NORMAL = 0x01;           
	public static final int USER_LOGIN_TYPE_AUTO = 0x02;	
    
	
	public static final int QRCODE_SUBMIT_INFOTYPE_BIND_AGED_PEOPLE = 0x01;
	
	
//	**************************替身认证的app类型**********************************************
	public static final int APP_TYPE_YUNJIAHU = 0x01;
	/**
	 * The upper-case 0X prefix is the same hex literal form as 0x, so this is simply 2.
	 */
	public static final int APP_TYPE_SUBSTITUTE = 0X02;
	
//	**************************webrtc操作呼叫服务器的远程定时器的几种类型*************************************	
	public final static int REMOTE_TIMER_TYPE_TXT_DELAY = 0x01;
	public final static int REMOTE_TIMER_TYPE_VOICE_DELAY = 0x02;
	public final static int REMOTE_TIMER_TYPE_TXT_PERIOD = 0x03;
	public final static int REMOTE_TIMER_TYPE_VOICE_PERIOD = 0x04;
	public final static int REMOTE_TIMER_TYPE_TXT_NOW = 0x05;
	public final static int REMOTE_TIMER_TYPE_VOICE_NOW = 0x06;
	
	
	/**
	 * Only one file kind is defined, photo, with value 1.
	 */
	public final static int FILE_TYPE_PHOTO = 0x01;
	
	
	/**
	 * Message kinds run from 1 to 7. The timer entries reverse the parity of the remote timer
	 * kinds, with voice at 6 and text at 7, so the two sets of numbers are not interchangeable.
	 */
	public final static int MSG_TYPE_TEXT = 0x01;
	public final static int MSG_TYPE_VOICE = 0x02;
	public final static int MSG_TYPE_PIC = 0x03;
	public final static int MSG_TYPE_ABNORMAL = 0x04;  //异常消息
	public final static int MSG_TYPE_NOTIFY = 0x05;    //信息通知
	public final static int MSG_TYPE_TIMER_VOICE = 0x06;    //定时器语音消息
	public final static int MSG_TYPE_TIMER_TXT = 0x07;      //定时器文字消息
}
