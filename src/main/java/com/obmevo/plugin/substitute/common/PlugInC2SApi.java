/*
 * Holds the shared constants for the plugin's client-to-server calls: request paths under
 * /app/user, each usually paired with a parameter-name constant, plus numeric response codes and
 * order status values. A path and its parameter name travel together, in the shape used by the
 * c2s_cmd call in SendSmsUtils, which takes a path, a parameter name, a payload object and a
 * callback. Several parameter constants alias ORDER_URL_PARAMETER while others repeat the same
 * literal, so a rename reaches some endpoints automatically and others only by editing each line.
 * PUSH_MSG_ANDROID is the only mutable field; every other member is a compile-time constant.
 */
package com.obmevo.plugin.substitute.common;

public class PlugInC2SApi {
	/**
	 * Not final, so any code can reassign it at run time and every later reader sees the new
	 * value; the value ends in a query key, so the topic value has to be appended directly after
	 * it.
	 */
	public static String PUSH_MSG_ANDROID = "http://push.example:8080/upush?topic=";

	/**
	 * Response codes here and below share no single range: 12, 16, 17, 111, 120, 141 to 147 and
	 * 151 are all distinct, so a switch over them has no duplicate cases. Being static final, they
	 * are inlined into calling classes at compile time, so changing a value needs those callers
	 * rebuilt.
	 */
	public final static int RESPONSE_PASSWORD_INVALID = 12;
	public final static int RESPONSE_CARDBALANCE_ERROR = 16;
	public final static int RESPONSE_ORDERSTATUS_CHANGE_ERROR = 17;

	public final static int RESPONSE_PORTION_SUCCESS = 120;

	/**
	 * Order status values form the contiguous range 1 to 4, and none of them equals a response
	 * code in this class; a status outside 1 to 4 matches none of these constants.
	 */
	public final static int ORDER_STATUS_NEW = 1;        //1-新建
	public final static int ORDER_STATUS_ASSIGNED = 2;   //2-已指派
	public final static int ORDER_STATUS_COMPLETED = 3;  //3-已完成
	public final static int ORDER_STATUS_CANCELLED = 4;  //4-已取消

	public final static int RESPONSE_PARAM_CARD_NOT_EXIST = 111;


	//订单接口
	public final static String ORDER_URL_PARAMETER = "orderInfo";

	//接单
	public final static String ACCEPT_ORDER_URL = "/app/user/acceptorder";
	/**
	 * Aliases ORDER_URL_PARAMETER instead of repeating the literal, so renaming that one constant
	 * changes this key too; the alias is itself a constant expression and is inlined into callers
	 * like a literal.
	 */
	public final static String ACCEPT_ORDER_URL_PARAMETER = ORDER_URL_PARAMETER;

	//结单
	public final static String COMPLETE_ORDER_URL = "/app/user/completeorder";
	public final static String COMPLETE_ORDER_URL_PARAMETER = ORDER_URL_PARAMETER;



	//家人关爱接口
	//家人关爱是否可用
	public final static String GET_PEOPLE_VIP_INFO_URL = "/app/user/getpeoplevipinfo";
	/**
	 * The literal encodeInfo is written out separately here and for the staff list, NFC card,
	 * payment verification code, long-care and staff order endpoints, so renaming it on the server
	 * means editing each of those constants one by one.
	 */
	public final static String GET_PEOPLE_VIP_INFO_URL_PARAMETER = "encodeInfo";

	/**
	 * Has no matching parameter-name constant in this class, unlike the update call below.
	 */
	public final static String GET_SERVICE_STAFFMEMBER_BUSY_STATUS_URL = "/app/user/getStatus";

	//修改busyFlag状态
	public final static String UPDATE_SERVICE_STAFFMEMBER_BUSY_STATUS_URL = "/app/user/updateStatus";
	public final static String UPDATE_SERVICE_STAFFMEMBER_BUSY_STATUS_PARAMETER = "statusParam";


	//uuid
	public final static String GET_USER_SELF_UUID_URL = "/app/user/getuuid";


	//获取自己的用户信息
	public final static String GET_PEOPLE_INFO_URL = "/app/user/getselfpeopleinfo";

	//个人用户上门服务中，获取服务人员列表
	public final static String GET_AVAILABLE_STAFF_LIST_URL  = "/app/user/getavailablestafflist";
	public final static String GET_AVAILABLE_STAFF_LIST_URL_PARAMETER = "encodeInfo";

	//获取好友列表
	public final static String GET_FRIEND_PEOPLE_LIST_URL  = "/app/user/getFriendPeopleList";

	//上报定位信息
	public final static String UPLOAD_LOCATION_URL  = "/app/user/uploadlocationinfo";
	public final static String UPLOAD_LOCATION_URL_PARAMETER = "locationinfo";

	//上报视频录制history信息
	public final static String UPLOAD_VIDEO_HISTORY_LIST_URL  = "/app/user/uploadvideohistory";
	public final static String UPLOAD_VIDEO_HISTORY_LIST_URL_PARAMETER = "videohistoryinfo";

	//上报无线设备录制history信息
	public final static String UPLOAD_WIRELESSDEVICE_LIST_URL  = "/app/user/uploadwdrecordlist";
	public final static String UPLOAD_WIRELESSDEVICE_LIST_URL_PARAMETER = "wdrecordinfo";

	//上报无线设备列表
	public final static String UPLOAD_WD_LIST_URL  = "/app/user/uploadwdlist";
	public final static String UPLOAD_WD_LIST_PARAMETER = "wdinfo";


	//上报设备alarm信息列表数据
	public final static String UPLOAD_DEVICE_ALARM_RECORD_LIST_URL = "/app/user/uploadDeviceAlarms";
	public final static String UPLOAD_DEVICE_ALARM_RECORD_LIST_URL_PARAMETER = "alarmList";

	//用户订单列表
	public final static String GET_USER_ORDER_LIST_URL = "/app/user/getorderlist";

	//获取自己的订单列表
	public final static String GET_USER_SELF_ORDER_LIST_URL = "/app/user/getselforderlist";

	//网点用户支撑，获取新订单列表
	public final static String GET_MERCHANT_USER_NEW_ORDER_LIST_URL = "/app/user/getneworderlist";

	//获取名片夹列表
	public final static String GET_PEOPLE_CARD_URL = "/app/user/getPeopleCard";
	public final static String GET_PEOPLE_CARD_URL_PARAMETER = "cardInfo";

	//二维码认证
	public final static String QR_CODE_SUBMIT_URL = "/app/user/QRcodesubmit";
	public final static String QR_CODE_SUBMIT_URL_PARAMETER = "submitinfo";
	
	//二维码认证，获取用户基本信息
	public final static String GET_PEOPLE_INFO_BY_QR_URL = "/app/user/getPeopleInfoByQR";
	public final static String GET_PEOPLE_INFO_BY_QR_PARAMETER = "submitQRInfo";

	//上报通话未接信息
	public final static String UPLOAD_MISSED_CALL_RECORD_URL = "/app/user/uploadmissedcall";
	public final static String UPLOAD_MISSED_CALL_RECORD_URL_PARAMETER = "callInfo";

	//上报通话信息 单个录播信息
	public final static String UPLOAD_VIDEO_CALL_RECORD_URL = "/app/user/uploadVideoCall";
	public final static String UPLOAD_VIDEO_CALL_RECORD_URL_PARAMETER = "videoCallRecordInfo";


	//上报信息 多个录播信息
	public final static String UPLOAD_VIDEO_CALL_RECORD_LIST_URL  = "/app/user/uploadVideoCallList";
	public final static String UPLOAD_VIDEO_CALL_RECORD_LIST_URL_PARAMETER = "videoCallRecordInfoList";

	//更改好友类型
	public final static String UPDATE_USER_FRIEND_FLAG_URL = "/app/user/updateFlag";
	public final static String UPDATE_USER_FRIEND_FLAG_PARAMETER = "friendInfo";

	//获取用药提醒信息
	public final static String GET_MEDICATION_REMIND_URL = "/app/user/getMedication";
	
	//关闭用药提醒信息
	public final static String CLOSE_MEDICATION_REMIND_URL = "/app/user/closeMedication";

	//支付宝签名
	public final static String GET_ALIPAY_SIGN_URL = "/app/user/alipaySign";
	/**
	 * This key and the prepay key below are both record, and payment and NFC pay both use payInfo,
	 * so a payload key alone does not identify an endpoint; only the path does.
	 */
	public final static String GET_ALIPAY_SIGN_PARAMETER = "record";


	//微信预支付
	public final static String GET_WECHAT_REPAY_INFO_URL = "/app/user/wechatprepay";
	public final static String GET_WECHAT_REPAY_INFO_PARAMETER = "record";


	//支付信息
	public final static String PAY_ORDER_URL = "/app/user/payorder";
	public final static String PAY_ORDER_URL_PARAMETER = "payInfo";


	//上门代人服务结束，评价
	public final static String  EVALUATE_ORDER_URL = "/app/user/evaluateOrder";
	public final static String EVALUATE_ORDER_URL_PARAMETER = ORDER_URL_PARAMETER;

	//服务套餐列表
	public final static String GET_PRODUCT_RECORD_LIST_URL = "/app/user/getProductList";
	public final static String GET_PRODUCT_RECORD_LIST_URL_PARAMETER = "productInfo";

	//服务套餐订单列表
	public final static String GET_SERVICE_PACKAGE_ORDER_LIST_URL = "/app/user/getServicePackageOrderList";
	public final static String GET_SERVICE_PACKAGE_ORDER_LIST_URL_PARAMETER = "servicePackageInfo";

	//服务套餐待支付订单列表
	public final static String GET_SERVICE_PACKAGE_PURCHASE_LIST_URL = "/app/user/getPurchaseList";
	/**
	 * Same servicePackageInfo key as the order list above; the two lists differ only by path.
	 */
	public final static String GET_SERVICE_PACKAGE_PURCHASE_LIST_URL_PARAMETER = "servicePackageInfo";

	/**
	 * No parameter-name constant exists for this path.
	 */
	public final static String GET_OPERATOR_LIST_URL = "/app/user/getoperatorlist";

	//NFC CARD BINDING
	public final static String NFC_CARD_BIND_URL = "/app/user/nfccardbind";
	public final static String NFC_CARD_BIND_URL_PARAMETER = "encodeInfo";

	//INFO --> NFC CARD
	public final static String NFC_CARD_INFO_QUERY_URL = "/app/user/nfccardinfoquery";
	public final static String NFC_CARD_INFO_QUERY_URL_PARAMETER = "encodeInfo";

	//NFC PAY
	public final static String NFC_PAY_URL = "/app/user/nfcpay";
	public final static String NFC_PAY_URL_PARAMETER = "payInfo";

	//NFC PEOPLE CARD QUERY
	public final static String NFC_PEOPLE_CARD_QUERY_URL = "/app/user/nfcpeoplecardquery";
	public final static String NFC_PEOPLE_CARD_QUERY_URL_PARAMETER = "nfccardInfo";

	//INFO pay verification code request
	public final static String PAYMENT_VERI_CODE_REQUEST_URL = "/app/user/paymentvericoderequest";
	public final static String PAYMENT_VERI_CODE_REQUEST_URL_PARAMETER = "encodeInfo";

	//PAYMENT_VERI_CODE_NOT_MATCH
	public final static int RESPONSE_PAYMENT_VERI_CODE_NOT_MATCH = 145;

	//PAYMENT REQUEST PHONE NUMBER NOT MATCH WITH SELF PHONE NUMBER
	public final static int RESPONSE_PAYMENT_REQUEST_PHONE_NUM_NOT_MATCH = 146;

	//PAYMENT VERIFICATION CODE ORDER ID NOT MATCH
	public final static int RESPONSE_PAYMENT_VERI_CONDE_ORDER_ID_NOT_MATCH = 147;

	//NFC password not set
	public final static int RESPONSE_NFC_PASSWORD_NOT_SET = 141;

	//NFC password does not match
	public final static int RESPONSE_NFC_PASSWORD_WRONG = 151;

	//QR code invalid
	public final static int RESPONSE_QRCODE_INVALID = 143;

	//record abnormal
	public final static int RESPONSE_RECORD_ABNORMAL = 142;

	//QR code does not match
	public final static int RESPONSE_QRCODE_NOT_MATCH = 144;

	//Fetch Care Worker Info
	public final static String LONG_CARE_GET_AVAILABLE_CARE_WORKER_LIST_URL = "/app/user/longcare/getcareworkerlist";
	public final static String LONG_CARE_GET_AVAILABLE_CARE_WORKER_LIST_URL_PARAMETER = "encodeInfo";

	//Fetch Plan Info
	public final static String LONG_CARE_GET_PEOPLE_PLAN_INFO_URL = "/app/user/longcare/getpeoplelongcareplaninfot";
	/**
	 * Referenced by the name exactly as spelled; its value is the same encodeInfo literal as the
	 * other long-care calls.
	 */
	public final static String LONG_CARE_GET_PEOPLE_PLAN_INFO_URL_URL_PARAMETER = "encodeInfo";

	//Fetch Sservice Item List Info
	public final static String LONG_CARE_GET_SERVICE_ITEM_LIST_URL = "/app/user/longcare/getserviceitemlist";

	//long care completeorder
	public final static String LONG_CARE_COMPLETE_NURSE_ORDER_URL  = "/app/user/longcare/completenurseorder";
	public final static String LONG_CARE_COMPLETE_NURSE_ORDER_URL_PARAMETER = "encodeInfo";


	//service staff operation
	//redispatch order
	public final static String SERVICE_STAFF_REDISPATCH_ORDER_URL = "/app/user/redispatchorder";
	public final static String SERVICE_STAFF_REDISPATCH_ORDER_URL_PARAMETER = "encodeInfo";

	//update order info
	public final static String SERVICE_STAFF_UPDATE_ORDER_URL = "/app/user/updateorder";
	public final static String SERVICE_STAFF_UPDATE_ORDER_URL_PARAMETER = "encodeInfo";

	//query order current status
	public final static String SERVICE_STAFF_QUERY_ORDER_CURRENT_STATUS_URL = "/app/user/queryeordercurrentstatus";
	public final static String SERVICE_STAFF_QUERY_ORDER_CURRENT_STATUS_URL_PARAMETER = "encodeInfo";

	//service personnel add order
	public final static String SERVICE_PERSONNEL_ADD_ORDER_URL = "/app/user/addOrder";
	/**
	 * Reuses ORDER_URL_PARAMETER, so add, accept, complete and evaluate share one payload key,
	 * while update and redispatch of an order send encodeInfo instead.
	 */
	public final static String SERVICE_PERSONNEL_ADD_ORDER_URL_PARAMETER = ORDER_URL_PARAMETER;
}
