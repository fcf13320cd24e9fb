/*
 * Wraps the partner health service. Each static method builds a string map of parameters, fills in
 * the path, and hands both to NetWork.doGet or NetWork.doPost with the caller's NetCallBack, which
 * receives the reply. getUserInfo looks a person up by ID card number and stores WDUUID and
 * WDCUSTOMERID in SdkPreferenceUtil. Most other methods read WDUUID back at call time, either into
 * the path through changeUUID or as a uuid-style parameter, and sendText reads WDCUSTOMERID.
 * getUserInfo's reply must therefore be handled before those calls, or they go out with whatever
 * was stored earlier, possibly an empty string.
 */
package com.obmevo.wdmj.net;

import android.util.Log;

import com.google.gson.Gson;
import com.obmevo.plugin.substitute.common.PeopleBase;
import com.obmevo.util.JsonUtils;
import com.obmevo.wdmj.common.AssessmentMethod;
import com.obmevo.wdmj.common.IdcardUtils;
import com.obmevo.wdmj.entity.TCMAnswerBean;
import com.obmevo.wdmj.entity.WDUserInfo;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InterfaceMethodManager {
    /** Base address of the health partner services (all paths below hang off it); a setting. */
    public static String PARTNER_SERVER = "http://127.0.0.1:28058";

    //用WDUUID替换url中的%s
    private static String changeUUID(String url){
        // WDUUID is read on every call, with an empty string as the default. Example: with WDUUID
        // stored as abc, ".../health/%s/certificate" becomes ".../health/abc/certificate". With
        // nothing stored it becomes ".../health//certificate". A template with no %s comes back
        // unchanged.
        return  String.format(url,SdkPreferenceUtil.getInstance().getString("WDUUID",""));
    }

    /**
     * 按身份证号获取健康平台用户(WDUserInfo)，保存WDUUID、WDCUSTOMERID
     *
     * @param idNumber 身份证号码
     */
    public static void getUserInfo(String idNumber) {
        Map<String, String> map = new HashMap<>();
        // Prefixing an empty string sends a null idNumber as the text null rather than as a
        // missing value.
        map.put("idCardNum", "" + idNumber);
        // No file is attached. The anonymous callback uses the no-argument NetCallBack
        // constructor, so both of its methods run on the host application's main looper.
        NetWork.doPost(PARTNER_SERVER + "/partner-member-api/member/info", map, null, new NetCallBack() {
            @Override
            public void processMessage(int what, String msg) {
                // 平台上没有此人时两项都清除，不再沿用上一位老人的
                WDUserInfo info = what == 200 ? JsonUtils.jsonToBean(msg, WDUserInfo.class) : new WDUserInfo();
                // Both keys are overwritten on every reply. The values come from the parsed bean
                // when what is 200, and otherwise from a new WDUserInfo with whatever its getters
                // return by default.
                SdkPreferenceUtil.getInstance().setString("WDUUID", info.getWduuid());
                SdkPreferenceUtil.getInstance().setString("WDCUSTOMERID", info.getCustomerId());
            }

            @Override
            public void onError(int errCode) {
                // After a failed request both keys are empty, so changeUUID then yields paths with
                // an empty segment and every uuid-style parameter below is sent empty.
                SdkPreferenceUtil.getInstance().setString("WDUUID", "");
                SdkPreferenceUtil.getInstance().setString("WDCUSTOMERID", "");
            }
        });
    }

    /**
     * 实名认证
     *
     * @param name        名字
     * @param certificate 身份证号码
     * @param file        上传的文件
     * @param callBack    回调
     */
    public static void certificate(String name, String certificate, File file, NetCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", name);
        params.put("idCardNum", certificate);
        // Uploads the file together with name and idCardNum to the path of the current WDUUID. The
        // path is fixed when this call is made, not when the reply arrives.
        NetWork.doPost(changeUUID(PARTNER_SERVER + "/business-facade-partner/health/%s/certificate"), params, file, callBack);
    }

    /**
     * 实名认证状态查询
     *
     * @param callBack
     */
    public static void certificateStatus(NetCallBack callBack) {
        // Same WDUUID path scheme as certificate, read with GET and with no parameters of its own.
        NetWork.doGet(changeUUID(PARTNER_SERVER + "/business-facade-partner/health/%s/certificate/status"), null, callBack);
    }

    /**
     * 获取检查报告列表
     *
     * @param callBack
     */
    public static void getInspectionReportList(NetCallBack callBack) {
        // Returns the report summaries for the current WDUUID; a docId for
        // getInspectionReportDetail is presumably taken from this reply.
        NetWork.doGet(changeUUID(PARTNER_SERVER + "/business-facade-partner/health/%s/document/report/summary"), null, callBack);
    }

    /**
     * 获取检查报告详情
     *
     * @param docId    报告ID
     * @param callBack 回调
     */
    public static void getInspectionReportDetail(String docId, NetCallBack callBack) {
        // docId is appended after formatting, so a % inside it is never read as a format sequence.
        // Example: WDUUID abc and docId 7 give ".../health/abc/document/report/detail/7".
        NetWork.doGet(changeUUID(PARTNER_SERVER + "/business-facade-partner/health/%s/document/report/detail") + "/" + docId, null, callBack);
    }

    /**
     * 获取诊疗记录列表
     *
     * @param callBack
     */
    public static void getMedicalRecordList(NetCallBack callBack) {
        // Same shape as the report summary, under the diagnosis segment of the path.
        NetWork.doGet(changeUUID(PARTNER_SERVER + "/business-facade-partner/health/%s/document/diagnosis/summary"), null, callBack);
    }

    /**
     * 获取诊疗记录详情
     *
     * @param docId    病历ID
     * @param callBack 回调
     */
    public static void getMedicalRecordDetail(String docId, NetCallBack callBack) {
        // Built like getInspectionReportDetail: docId goes after the formatted path, separated by
        // a slash.
        NetWork.doGet(changeUUID(PARTNER_SERVER + "/business-facade-partner/health/%s/document/diagnosis/detail") + "/" + docId, null, callBack);
    }

    /**
     * 获取处方列表
     *
     * @param callBack
     */
    public static void getHealthDrugList(NetCallBack callBack) {
        // Only a summary path is offered for prescriptions; no detail call is built here.
        NetWork.doGet(changeUUID(PARTNER_SERVER + "/business-facade-partner/health/%s/document/prescription/summary"), null, callBack);
    }

    /**
     * 获取预约科室列表
     *
     * @param hospitalCode 医院编码
     * @param callBack
     */
    public static void getsubscribeDepartmentList(String hospitalCode, NetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("hospitalCode", hospitalCode);
        // The hospital, department, doctor and schedule lookups carry no WDUUID; each is keyed
        // only by the code passed in.
        NetWork.doPost(PARTNER_SERVER + "/partner-member-api/vipClinic/department/list", map, null, callBack);
    }

    /**
     * 获取预约医院列表
     *
     * @param callBack
     */
    public static void getSubscribeHospitalList(NetCallBack callBack) {
        // null is passed for both the parameter map and the file, so nothing but the path
        // identifies the request.
        NetWork.doPost(PARTNER_SERVER + "/partner-member-api/vipClinic/hospital/list", null, null, callBack);
    }

    /**
     * 获取预约医生列表
     *
     * @param code     科室编码
     * @param callBack
     */
    public static void getSubscribeDoctorList(String code, NetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("departmentCode", code);
        // code is sent under departmentCode; the department list above is keyed by hospitalCode,
        // so the lookups chain hospital, then department, then doctor.
        NetWork.doPost(PARTNER_SERVER + "/partner-member-api/vipClinic/doctor/list", map, null, callBack);
    }

    /**
     * 预约医生排班列表
     *
     * @param code      医生编码
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @param callBack
     */
    public static void getScheduleList(String code, String startDate, String endDate, NetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("doctorCode", code);
        map.put("startDate", startDate);
        map.put("endDate", endDate);
        // startDate and endDate are passed through as given; no format or order is checked here.
        NetWork.doPost(PARTNER_SERVER + "/partner-member-api/vipClinic/schedule/list", map, null, callBack);
    }

    /**
     * 获取保健知识
     *
     * @param callBack
     */
    public static void getHealthTips(NetCallBack callBack) {
        // Sent to an anon path with no user identity or parameters.
        NetWork.doGet(PARTNER_SERVER + "/backend/anon/knowledge/healthtips", null, callBack);
    }

    /**
     * 获取健康处方
     *
     * @param callBack
     */
    public static void getHealthSugest(NetCallBack callBack) {
        // oldmenInfo holds a PeopleBase as JSON. When it is missing, empty or the text null, the
        // method returns without sending anything, and callBack is never invoked.
        String selfInfo = SdkPreferenceUtil.getInstance().getString("oldmenInfo", "");
        if (selfInfo == null || selfInfo.equals("") || selfInfo.equals("null")) {
            return;
        }

        PeopleBase people = JsonUtils.jsonToBean(selfInfo, PeopleBase.class);
        Map<String, String> params = new HashMap<>();


        // Age is taken from the birth date in the ID number via IdcardUtils, then mapped to a
        // bucket whose upper bound is inclusive. Examples: 1 gives 0-1, 2 gives 1-3, 7 gives 3-7,
        // 45 gives 40-60, and anything above 80 gives 80-100, as does any age the earlier branches
        // miss.
        int age = IdcardUtils.getAgeByBirthDay(IdcardUtils.getBirthByIdCard(people.getPpl_IDnumber()));
        String ages = "";
        if (age <= 1) {
            ages = "0-1";
        } else if (age > 1 && age <= 3) {
            ages = "1-3";
        } else if (age > 3 && age <= 7) {
            ages = "3-7";
        } else if (age > 7 && age <= 16) {
            ages = "7-16";
        } else if (age > 16 && age <= 20) {
            ages = "16-20";
        } else if (age > 20 && age <= 40) {
            ages = "20-40";
        } else if (age > 40 && age <= 60) {
            ages = "40-60";
        } else if (age > 60 && age <= 80) {
            ages = "60-80";
        } else {
            ages = "80-100";
        }
        params.put("age", ages);
        // A gender of 0 is sent as 1. Any other value is sent as its decimal text, so 2 stays 2.
        if (people.getPpl_gender() == 0) {
            params.put("gender", "1");
        } else {
            params.put("gender", people.getPpl_gender() + "");
        }
        // The chronic flag is not derived from the person's data; every request sends 0.
        params.put("ischronic", "0");
        Log.e("sub", "param=" + JsonUtils.objectToJson(params));
        NetWork.doPost(PARTNER_SERVER + "/backend/anon/knowledge/healthsugest", params, null, callBack);
    }

    /**
     * 获取干预计划列表
     *
     * @param callBack
     */
    public static void getHealthIntervention(NetCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        // WDUUID is read at call time, defaulting to an empty string when none has been saved.
        params.put("uuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        NetWork.doPost(PARTNER_SERVER + "/partner-member-api/monitor/intervention/list", params, null, callBack);
    }

    //*********************************以下时监测项数据  begin***************************//

    /**
     * 获取血压列表
     *
     * @param callBack
     */
    public static void getBloodpressure(String startTime, String endTime, NetCallBack callBack) {
        // startTime and endTime must be non-null, because equals is called on them. Pass an empty
        // string to leave out a bound. residentUuid is always included.
        Map<String, String> params = new HashMap<>();
        params.put("residentUuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        if (!startTime.equals("")) {
            params.put("beginTime", startTime);
        }
        if (!endTime.equals("")) {
            params.put("endTime", endTime);
        }
        // The query string is built by hand: the first entry gets ? and every later entry gets &.
        // Entries follow HashMap iteration order, so their order in the URL is not fixed. Example:
        // with only residentUuid set to abc the suffix is ?residentUuid=abc. Values are appended
        // as they stand.
        String end_url = "";
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                if (end_url.equals("")) {
                    end_url = end_url + "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    end_url = end_url + "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        // Here the parameters travel only in the URL; the map passed to doPost is null.
        NetWork.doPost(PARTNER_SERVER + "/base-api/bloodPressure/v1_0/list" + end_url, null, null, callBack);
    }

    /**
     * Same request shape as getBloodpressure, including the non-null rule for both time arguments,
     * against the blood glucose list path.
     */
    public static void getBloodglucose(String startTime, String endTime, NetCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("residentUuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        if (!startTime.equals("")) {
            params.put("beginTime", startTime);
        }
        if (!endTime.equals("")) {
            params.put("endTime", endTime);
        }
        String end_url = "";
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                if (end_url.equals("")) {
                    end_url = end_url + "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    end_url = end_url + "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        // As in getBloodpressure, the body map is null and the parameters exist only in the query
        // string.
        NetWork.doPost(PARTNER_SERVER + "/base-api/bloodGlucose/v1_0/list" + end_url, null, null, callBack);
    }

    /**
     * Same query building as getBloodpressure, against the blood oxygen list path.
     */
    public static void getBloodoxygen(String startTime, String endTime, NetCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("residentUuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        if (!startTime.equals("")) {
            params.put("beginTime", startTime);
        }
        if (!endTime.equals("")) {
            params.put("endTime", endTime);
        }
        String end_url = "";
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                if (end_url.equals("")) {
                    end_url = end_url + "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    end_url = end_url + "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        // Unlike the two calls above, params is passed to doPost as well as encoded into the URL.
        NetWork.doPost(PARTNER_SERVER + "/base-api/bloodOxygen/v1_0/list" + end_url, params, null, callBack);
    }

    /**
     * Same as getBloodoxygen, for the body mass index list: parameters in the URL and also passed
     * as the map.
     */
    public static void getBodymassindex(String startTime, String endTime, NetCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("residentUuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        if (!startTime.equals("")) {
            params.put("beginTime", startTime);
        }
        if (!endTime.equals("")) {
            params.put("endTime", endTime);
        }
        String end_url = "";
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                if (end_url.equals("")) {
                    end_url = end_url + "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    end_url = end_url + "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        NetWork.doPost(PARTNER_SERVER + "/base-api/bodyMassIndex/v1_0/list" + end_url, params, null, callBack);
    }

    /**
     * Same as getBloodoxygen, for the blood lipid list.
     */
    public static void getBloodlipid(String startTime, String endTime, NetCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("residentUuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        if (!startTime.equals("")) {
            params.put("beginTime", startTime);
        }
        if (!endTime.equals("")) {
            params.put("endTime", endTime);
        }
        String end_url = "";
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                if (end_url.equals("")) {
                    end_url = end_url + "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    end_url = end_url + "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        NetWork.doPost(PARTNER_SERVER + "/base-api/bloodLipid/v1_0/list" + end_url, params, null, callBack);
    }

    /**
     * Same as getBloodoxygen, for the body fat list.
     */
    public static void getBodyfat(String startTime, String endTime, NetCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("residentUuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        if (!startTime.equals("")) {
            params.put("beginTime", startTime);
        }
        if (!endTime.equals("")) {
            params.put("endTime", endTime);
        }
        String end_url = "";
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                if (end_url.equals("")) {
                    end_url = end_url + "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    end_url = end_url + "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        NetWork.doPost(PARTNER_SERVER + "/base-api/bodyFat/v1_0/list" + end_url, params, null, callBack);
    }

    /**
     * Same as getBloodoxygen, for the ECG list.
     */
    public static void getECG(String startTime, String endTime, NetCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("residentUuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        if (!startTime.equals("")) {
            params.put("beginTime", startTime);
        }
        if (!endTime.equals("")) {
            params.put("endTime", endTime);
        }
        String end_url = "";
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                if (end_url.equals("")) {
                    end_url = end_url + "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    end_url = end_url + "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        NetWork.doPost(PARTNER_SERVER + "/base-api/ecg/v1_0/list" + end_url, params, null, callBack);
    }

    /**
     * Same as getBloodoxygen, for the uric acid list.
     */
    public static void getUricAcid(String startTime, String endTime, NetCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("residentUuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        if (!startTime.equals("")) {
            params.put("beginTime", startTime);
        }
        if (!endTime.equals("")) {
            params.put("endTime", endTime);
        }
        String end_url = "";
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                if (end_url.equals("")) {
                    end_url = end_url + "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    end_url = end_url + "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        NetWork.doPost(PARTNER_SERVER + "/base-api/uricAcid/v1_0/list" + end_url, params, null, callBack);
    }

    /**
     * Same as getBloodoxygen, for the temperature list.
     */
    public static void getTemperature(String startTime, String endTime, NetCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("residentUuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        if (!startTime.equals("")) {
            params.put("beginTime", startTime);
        }
        if (!endTime.equals("")) {
            params.put("endTime", endTime);
        }
        String end_url = "";
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                if (end_url.equals("")) {
                    end_url = end_url + "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    end_url = end_url + "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        NetWork.doPost(PARTNER_SERVER + "/base-api/temperature/v1_0/list" + end_url, params, null, callBack);
    }

    /**
     * Same as getBloodoxygen, for the whr list; empty startTime and endTime leave only
     * residentUuid in the query.
     */
    public static void getWhr(String startTime, String endTime, NetCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("residentUuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        if (!startTime.equals("")) {
            params.put("beginTime", startTime);
        }
        if (!endTime.equals("")) {
            params.put("endTime", endTime);
        }
        String end_url = "";
        if (params != null) {
            Set<Map.Entry<String, String>> set = params.entrySet();
            for (Map.Entry<String, String> entry : set) {
                if (end_url.equals("")) {
                    end_url = end_url + "?" + entry.getKey() + "=" + entry.getValue();
                } else {
                    end_url = end_url + "&" + entry.getKey() + "=" + entry.getValue();
                }
            }
        }
        NetWork.doPost(PARTNER_SERVER + "/base-api/whr/v1_0/list" + end_url, params, null, callBack);
    }

    //*********************************以上时监测项数据  end***************************//

    /**
     * 预约医生
     *
     * @param hosCode       医院编码
     * @param departCode    科室编码
     * @param doctorCode    医生编码
     * @param scheduleIds   排班id
     * @param serviceDate   排班日期
     * @param callBack
     */
    public static void makeAnAppointment(String hosCode, String departCode, String doctorCode,
                                         int scheduleIds, String serviceDate, NetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        // Prefixing an empty string turns null codes into the text null instead of a missing
        // value.
        map.put("hospitalCode", "" + hosCode);
        map.put("departmentCode", "" + departCode);
        map.put("doctorCode", "" + doctorCode);
        map.put("uuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        // scheduleIds is an int and is sent as its decimal text.
        map.put("scheduleId", scheduleIds + "");
        map.put("serviceDate", serviceDate + "");
        // serviceHour and serviceMinute are fixed at 4 and 0 for every booking, whatever schedule
        // is chosen.
        map.put("serviceHour", "4");
        map.put("serviceMinute", "0");
        // The full parameter map, uuid included, is logged as JSON through Gson before sending.
        Log.e("sub", "param=" + new Gson().toJson(map));
        NetWork.doPost(PARTNER_SERVER + "/partner-member-api/vipClinic/appointment/create", map, null, callBack);
    }

    public static void getAppointmentList(NetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        // The appointment list is keyed by memberUuid, not uuid, though the value is the same
        // WDUUID.
        map.put("memberUuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        NetWork.doPost(PARTNER_SERVER + "/partner-member-api/vipClinic/appointment/list", map, null, callBack);
    }

    /**
     * 新增-更新老人生活方式
     *
     * @param callBack
     */
    public static void lifewayCreate(int stand, int sit, int walkTime, int eat, int smoke, int drink, int isHi, int catapedesis
            , int sleep, int slow, int stroke, int sleepTime, int fight, int behaviour, int calmDown, NetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("uuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        // Each of the fifteen answers goes to AssessmentMethod.changLifeWayCode with its own run
        // of three consecutive numbers and two zeros. The runs start at 1-3 for stand and step by
        // three up to 43-45 for calmDown. The returned int is what gets sent.
        int index0 = AssessmentMethod.changLifeWayCode(stand, 1, 2, 3, 0, 0);
        int index1 = AssessmentMethod.changLifeWayCode(sit, 4, 5, 6, 0, 0);
        int index2 = AssessmentMethod.changLifeWayCode(walkTime, 7, 8, 9, 0, 0);
        int index3 = AssessmentMethod.changLifeWayCode(eat, 10, 11, 12, 0, 0);
        int index4 = AssessmentMethod.changLifeWayCode(smoke, 13, 14, 15, 0, 0);
        int index5 = AssessmentMethod.changLifeWayCode(drink, 16, 17, 18, 0, 0);
        int index6 = AssessmentMethod.changLifeWayCode(isHi, 19, 20, 21, 0, 0);
        int index7 = AssessmentMethod.changLifeWayCode(catapedesis, 22, 23, 24, 0, 0);
        int index8 = AssessmentMethod.changLifeWayCode(sleep, 25, 26, 27, 0, 0);
        int index9 = AssessmentMethod.changLifeWayCode(slow, 28, 29, 30, 0, 0);
        int index10 = AssessmentMethod.changLifeWayCode(stroke, 31, 32, 33, 0, 0);
        int index11 = AssessmentMethod.changLifeWayCode(sleepTime, 34, 35, 36, 0, 0);
        int index12 = AssessmentMethod.changLifeWayCode(fight, 37, 38, 39, 0, 0);
        int index13 = AssessmentMethod.changLifeWayCode(behaviour, 40, 41, 42, 0, 0);
        int index14 = AssessmentMethod.changLifeWayCode(calmDown, 43, 44, 45, 0, 0);
        // Keys pair with results in order: index0 from stand goes under smztSmsj, and so on
        // through index14 from calmDown under ydxgYdsj. Each is sent as decimal text.
        map.put("smztSmsj", index0 + "");
        map.put("smztRssk", index1 + "");
        map.put("smztSmzl", index2 + "");
        map.put("ysxgYsph", index3 + "");
        map.put("ysxgSszl", index4 + "");
        map.put("ysxgYccs", index5 + "");
        map.put("shxwXy", index6 + "");
        map.put("shxwBdxy", index7 + "");
        map.put("shxwYjl", index8 + "");
        map.put("xlztQxzt", index9 + "");
        map.put("xlztRjjw", index10 + "");
        map.put("xlztShmz", index11 + "");
        map.put("ydxgYdqd", index12 + "");
        map.put("ydxgYdpd", index13 + "");
        map.put("ydxgYdsj", index14 + "");
        // Create and update share this one path; which one happens is not chosen here.
        NetWork.doPost(PARTNER_SERVER + "/partner-member-api/evaluate/lifeway/create", map, null, callBack);
    }

    public static void getLifeWayList(NetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("memberUuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        // Keyed by memberUuid from WDUUID, like the appointment list.
        NetWork.doPost(PARTNER_SERVER + "/partner-member-api/evaluate/lifeway/list", map, null, callBack);
    }

    /**
     * 新增-更新老人中医体质
     *
     * @param answerBean
     * @param callBack
     */
    public static void TCMSystemCreate(List<TCMAnswerBean> answerBean, NetCallBack callBack) {
        // The map holds Objects because answerList is the TCMAnswerBean list itself, not a string.
        Map<String, Object> map = new HashMap<>();
        map.put("uuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        map.put("answerList", answerBean);
        // Logs the whole map, answer list included, as JSON.
        Log.e("sub","params="+ JsonUtils.objectToJson(map));
        // Uses the doPost overload that takes only a map and a callback, with no file argument.
        NetWork.doPost(PARTNER_SERVER + "/partner-member-api/evaluate/constitution/create",map,callBack);
    }

    public static void getTCMSystemList(NetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("memberUuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        // Keyed by memberUuid from WDUUID, matching the other evaluation lists.
        NetWork.doPost(PARTNER_SERVER + "/partner-member-api/evaluate/constitution/list", map, null, callBack);
    }

    public static void getVideoDepartMentList(NetCallBack callBack) {
        // Read with GET, sending no identity or parameters.
        NetWork.doGet(PARTNER_SERVER + "/onlinedoc/integ/custConsP/base/office", null, callBack);
    }

    /**
     * 发送文本信息
     *
     * @param itQuestion 是否新建咨询
     * @param quesId     当itQuestion=2时，此传
     * @param content    消息
     * @param callBack
     */
    public static void sendText(String itQuestion, String quesId, String content, NetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("isNewQuestion", itQuestion);
        // itQuestion must be non-null. questionId is added only when itQuestion is exactly "2";
        // otherwise quesId is ignored.
        if (itQuestion.equals("2")) {
            map.put("questionId", quesId);
        }
        // officeId comes from the host application's global map. When it is absent, the method
        // returns without a request and callBack never fires. A present value must be a String, or
        // the cast below throws ClassCastException.
        Object obj = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("officeId");
        if (obj == null) {
            return;
        }
        String officeId = (String) obj;
        map.put("officeId", officeId);
        // msgType is fixed at 0. customerId comes from WDCUSTOMERID, which getUserInfo stores, so
        // it is empty until that reply is handled.
        map.put("msgType", "0");
        map.put("msgText", content);
        map.put("customerId", SdkPreferenceUtil.getInstance().getString("WDCUSTOMERID", ""));
        NetWork.doPost(PARTNER_SERVER + "/onlinedoc/integ/custConsP/msg/send", map, null, callBack);
    }

    /**
     * 获取文本信息列表
     *
     * @param questionId 问题ID
     * @param callBack
     */
    public static void getTextList(String questionId, NetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        map.put("questionId", questionId);
        // Only the first page, holding up to 50 messages, is requested.
        map.put("pageNo", "1");
        map.put("pageSize", "50");
        // The parameter map is logged as JSON before sending.
        Log.e("sub", "param=" + JsonUtils.objectToJson(map));
        NetWork.doPost(PARTNER_SERVER + "/onlinedoc/integ/custConsP/msg/list", map, null, callBack);
    }

    //获取-读取监测计划
    public static void getMonitorPlan(NetCallBack callBack) {
        Map<String, String> map = new HashMap<>();
        // uuid comes from WDUUID, read at call time.
        map.put("uuid", SdkPreferenceUtil.getInstance().getString("WDUUID", ""));
        NetWork.doPost(PARTNER_SERVER + "/partner-member-api/plan/monitorPlan/list", map, null, callBack);
    }

}
