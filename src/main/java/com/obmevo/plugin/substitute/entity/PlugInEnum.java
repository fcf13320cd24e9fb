/*
 * Groups shared constants in one class: string keys, service type codes, provider category codes,
 * message and event codes, and media setting keys. Every member is public static final and a
 * compile-time constant, so the compiler copies each value into the code that uses it, and a
 * changed value only takes effect there once that code is recompiled.
 */
package com.obmevo.plugin.substitute.entity;

public class PlugInEnum {

    /**
     * Using_external and QZZF are string keys; QZZF's value is the lower-case text qzzf, which
     * differs from the constant's own name.
     */
    public static final String Using_external = "Using_external"; // 说明用外部库
    public static final String QZZF = "qzzf";
    public static final int OTHER = 1000;

    /**
     * 健康助手类型代码
     */
    public static final int NUITRITION_FOOD_SERVICE = 35;
    public static final int DIET_THERAPY_SERVICE = 36;
    public static final int FAMILY_COOK_SERVICE = 37;
    public static final int FAMILY_MAID = 38;
    public static final int PATIENTS_ACCMPANY_SERVCIE = 39;

    /**
     * NUITRITION_FOOD_THERAPY and MSG_GROUP_CALLOUT both equal 13, and HEALTH_ASSISTANT and
     * WD_DEV_BL_HAVEPERSON both equal 7, so one switch cannot use both names of a pair as case
     * labels, and a stored code alone does not show which name was meant.
     */
    public static final int NUITRITION_FOOD_THERAPY = 13;
    public static final int HOME_CLEANING_SERVICES = 40;

    public static final int ELECTRICAL_APPLIANCE_REPAIR = 43;
    public static final int ELECTRICAL_APPLIANCE_CLEANING = 45;
    public static final int MOVER_SERVICE = 47;
    public static final int PIPELINE_CHOKING_SERVICE = 46;
    public static final int MEDICAL_CONSULTATION = 51;
    public static final int REHAB_CENTRE = 52;
    public static final int TCM = 50;
    public static final int NOURISHING_FOOD_SERVICE = 49;
    public static final int WHOLE_BODY_MASSAGE=68;
    public static final int FACE_MASSAGE = 69;
    public static final int FULL_BACK_MASSAGE =70;
    public static final int CHEST_MASSAGE =71;
    public static final int PROSTATE_MASSAGE =72;
    public static final int FOOT_MASSAGE =73;
    public static final int LEG_MASSAGE =74;


    public static final int HEALTH_ASSISTANT = 7;
    public static final int DAILY_MEALS_SERVICE = 17;
    public static final int REHAB_AND_NURSING_SERVICE = 18;
    public static final int CLEANING_SERVICES = 66;
    public static final int TRANSPORT_AND_DELIVERY = 67;

    public static final int HEALTH_PRODUCT = 56;
    public static final int MEDICAL_APPLIANCE = 57;
    public static final int ELDERLY_CARE_PRODUCT = 61;
    public static final int DOMESTIC_TOUR = 63;
    public static final int SHORT_TRIP = 64;
    public static final int FROZEN_FOODS = 65;

    /*
    服务包提供者类别
    */
    public static final int SERVER_CATEGORY_DOCTOR = 1;
    public static final int SERVER_CATEGORY_NURSE = 2;
    public static final int SERVER_CATEGORY_HOSEKEEPING = 3;
    public static final int SERVER_CATEGORY_SHOP = 4;
    public static final int SERVER_CATEGORY_DELIVER_MEALS = 5;

    public static final int EMERGENCY_HELP = 8;
    public static final int MEDICAL_VISIT_ACCOMPANY = 9;                             // 就医陪诊  "9"
    public static final int FINE_FOODS_SUPPLY = 11;                                  // 精品食材供应  "11"
    public static final int HOME_APPLIANCES_SERVICE = 12;                             // 家用电器服务  "12"
    public static final int MSG_GROUP_CALLOUT = 13;                                  // 群呼推送  "13"
    public static final int MSG_GROUP_CALLIN = 14;                                   // 小程序一键呼叫  "14"
    public static final int UPLOAD_ANY_FILE_FAIL = 33;                               // 文件上传失败  "33"

    /**
     * Each of these keys is its own name as text, so any lookup by key must use that exact,
     * case-sensitive spelling.
     */
    public static final String HARDWARE_ACCELERATION = "HARDWARE_ACCELERATION";  // 是否硬件加速
    public static final String CODED_FORMAT = "CODED_FORMAT";                    // 解码格式
    public static final String AUDIO_QUALITY = "AUDIO_QUALITY";                  // 音频质量
    public static final String ACOUSTIC_CODE = "ACOUSTIC_CODE";                  // 音频编码

    public static final int WD_DEV_BL_HAVEPERSON=7;//设备联动类型

}
