/*
 * Each accessor calls PreferenceUtil.getInstance() with a key and a default. This class holds no
 * preference values itself, only its own lazily created instance. Most values pass through
 * unchanged, but a few are transformed. Switch time is stored in milliseconds but read and written
 * in seconds. The logged-in user and the selected friend are stored as JSON and removed when set
 * to null. The two version numbers are rewritten as ints when found stored in another form.
 */
package com.jalnevo.qmsdk.common.util;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.PreferenceUtil;

/**
 * Typed accessors for the SDK's stored preferences.
 */
public class SdkPreferenceUtil {
    private static SdkPreferenceUtil preferenceSdk;
    /**
     * Saved values are found by these key strings, so changing a string orphans the data already
     * stored under it.
     */
    private static final String SWITCHTIME = "switchTime";
    private static final String USER_NOTIFY = "usernotify";
    private static final String IS_LOGIN = "loginstaus";
    private static final String IS_GOTOTEST = "isgototest";
    private static final String IS_SAVE_PWD = "isSavePwd";
    private static final String PASSWORD = "password";

    private static final String SOMNEONE_COUNT = "someoneCount";

    private static final String EXCEPTION_STARTTIME = "startTime";
    private static final String EXCEPTION_ENDTIME = "endTime";
    private static final String EXCEPTION_TIMENUM = "timesNum";
    private static final String EXCEPTION_ISOPEN = "exceptionIsOpen";

    /**
     * Returned by getExceptionTimesNum when nothing has been stored.
     */
    private static final int MONITORING_NUMBER = 2;

    /**
     * Creates the single instance on the first call, with no locking.
     */
    public static SdkPreferenceUtil getInstance() {
        if (preferenceSdk == null) {
            preferenceSdk = new SdkPreferenceUtil();
        }
        return preferenceSdk;
    }

    public void setSomneoneCount(int count){
        PreferenceUtil.getInstance().setInt(SOMNEONE_COUNT,count);
    }

    /**
     * Returns 0 until a count has been set.
     */
    public int getSomneoneCount(){
        return PreferenceUtil.getInstance().getInt(SOMNEONE_COUNT,0);
    }

    public void clearSharePreference(){
        PreferenceUtil.getInstance().clearSharePreference();
    }

    public void setExceptionStartTime(long time){
        PreferenceUtil.getInstance().setLong(EXCEPTION_STARTTIME,time);
    }

    public void setExceptionIsOpen(boolean isOpen){
        PreferenceUtil.getInstance().setBoolean(EXCEPTION_ISOPEN,isOpen);
    }

    public boolean getExceptionIsOpen(){
        return PreferenceUtil.getInstance().getBoolean(EXCEPTION_ISOPEN,false);
    }

    public long getExceptionStartTime(){
        return PreferenceUtil.getInstance().getLong(EXCEPTION_STARTTIME,0);
    }

    public void setExceptionEndTime(long time){
        PreferenceUtil.getInstance().setLong(EXCEPTION_ENDTIME,time);
    }

    public long getExceptionEndTime(){
        return  PreferenceUtil.getInstance().getLong(EXCEPTION_ENDTIME,0);
    }

    public int getExceptionTimesNum(){
        return  PreferenceUtil.getInstance().getInt(EXCEPTION_TIMENUM,MONITORING_NUMBER);
    }

    public void setExceptionTimesNum(int num){
        PreferenceUtil.getInstance().setInt(EXCEPTION_TIMENUM,num);
    }

    public boolean getIsGotoTest(){
        return PreferenceUtil.getInstance().getBoolean(IS_GOTOTEST, false);
    }

    public void setIsGotoTest(boolean test){
        PreferenceUtil.getInstance().setBoolean(IS_GOTOTEST, test);
    }

    public boolean getIsLogin(){
        return PreferenceUtil.getInstance().getBoolean(IS_LOGIN, false);
    }

    /**
     * Setting false also removes the stored user, so getUserMe returns null afterwards.
     */
    public void setIsLogin(boolean test){
        PreferenceUtil.getInstance().setBoolean(IS_LOGIN, test);
        if (!test){
            saveUserMe(null);
        }
    }

    /**
     * Stored in ms and returned in whole seconds by integer division: the default 5000 gives 5,
     * and a stored 2500 gives 2.
     */
    public int getSwitchTime(){
        return PreferenceUtil.getInstance().getInt(SWITCHTIME, 5000)/1000;
    }

    /**
     * Takes seconds: 3 is stored as 3000.
     */
    public void setSwitchTime(int ms){
        PreferenceUtil.getInstance().setInt(SWITCHTIME, 1000*ms);
    }

    /**
     * getPassword, SetPassword and setPassword all share the "password" key.
     */
    public String getPassword(){
        return PreferenceUtil.getInstance().getString(PASSWORD, "");
    }

    public void SetPassword(String str){
        PreferenceUtil.getInstance().setString(PASSWORD, str);
    }

    public boolean IsSavePwd(){
        return PreferenceUtil.getInstance().getBoolean(IS_SAVE_PWD, false);
    }

    public void SetIsSavePwd(Boolean val){
        PreferenceUtil.getInstance().setBoolean(IS_SAVE_PWD, val);
    }

    /**
     * get time
     */
    public String getTime(String key) {
        // Reads any key as a string and returns "" when it is absent.
        return PreferenceUtil.getInstance().getString(key, "");
    }

    public String getDevID() {
        return PreferenceUtil.getInstance().getString("devid", "");
    }

    public void setDevID(String val) {
        PreferenceUtil.getInstance().setString("devid", val);
    }

    public String getIdentity() {
        return PreferenceUtil.getInstance().getString("identity", "");
    }
    public int getType() {
        return PreferenceUtil.getInstance().getInt("type", 0);
    }

    public void setType(int val) {
        PreferenceUtil.getInstance().setInt("type", val);
    }

    /**
     * Auto-answer is on by default; the answer count defaults to 3 and ringing defaults to true.
     */
    public boolean getAutoanswer() {
        return PreferenceUtil.getInstance().getBoolean("autoanswer", true);
    }
    public int getAutoanswernum() {
        return PreferenceUtil.getInstance().getInt("autoanswernum", 3);
    }
    public boolean getCallringring() {
        return PreferenceUtil.getInstance().getBoolean("callringing", true);
    }
    /**
     * Writes the "identity" key that getIdentity reads.
     */
    public void setIdentify(String str) {
        PreferenceUtil.getInstance().setString("identity", str);
    }

    public void setPassword(String str) {
        PreferenceUtil.getInstance().setString("password", str);
    }

    public String getManagerCode() {
        return PreferenceUtil.getInstance().getString("managercode", "");
    }

    public void setManagerCode(String str) {
        PreferenceUtil.getInstance().setString("managercode", str);
    }

    public void setAutoanswernum(int num) {
        PreferenceUtil.getInstance().setInt("autoanswernum", num);
    }

    public void setCallringring(boolean val) {
        PreferenceUtil.getInstance().setBoolean("callringing", val);
    }

    public void setAutoanswer(boolean val) {
        PreferenceUtil.getInstance().setBoolean("autoanswer", val);
    }

    public String getFriendlist() {
        return PreferenceUtil.getInstance().getString("friendlst", "");
    }

    public void setFriendlst(String str) {
        PreferenceUtil.getInstance().setString("friendlst", str);
    }

    /**
     * null removes the key, so getSelFriend then reads "" and returns null.
     */
    public void saveSelFriend(FriendInfo TriendBean) {
        if (TriendBean==null){
            PreferenceUtil.getInstance().remove("selfriend");
        }else {
            PreferenceUtil.getInstance().setString("selfriend", JsonUtils.objectToJson(TriendBean));
        }
    }

    /**
     * Unlike getUserMe, this does not catch a parse failure, so it reaches the caller.
     */
    public FriendInfo getSelFriend() {
        String ret = PreferenceUtil.getInstance().getString("selfriend", "");
        if (ret.isEmpty()) return null;

        return JsonUtils.jsonToBean(ret,FriendInfo.class);
    }

    public void saveUserMe(UserInfo bean) {
        if (bean==null){
            PreferenceUtil.getInstance().remove("userme");
        }else {
            PreferenceUtil.getInstance().setString("userme", JsonUtils.objectToJson(bean));
        }
    }

    /**
     * Logs the raw stored JSON on every call.
     */
    public UserInfo getUserMe() {
        String ret = PreferenceUtil.getInstance().getString("userme", "");
        Log.e("sub","getUserMe="+ret);
        if (!ret.isEmpty() && !ret.equals("")) {
            try {
                // Malformed stored JSON gives null instead of an exception.
                return JsonUtils.jsonToBean(ret, UserInfo.class);
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    public boolean getIsFirstStart() {
        return PreferenceUtil.getInstance().getBoolean("firststart", true);
    }

    public void setFirstStart(boolean val) {
        PreferenceUtil.getInstance().setBoolean("firststart", val);
    }

    public void removeBluetoothMac(){
        PreferenceUtil.getInstance().remove("bluetoothMac");
    }

    /**
     * If getInt throws, the value is read as a string, parsed, removed and written back as an int,
     * so later reads succeed directly: a stored "12" returns 12 and is saved as int 12. A
     * non-numeric string makes Integer.valueOf throw NumberFormatException to the caller.
     */
    public int getVersionNum1(){
        try{
            return PreferenceUtil.getInstance().getInt("VersionNum1", 0);
        }catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
            //值可能以string类型保存，需要一个转型过程
            int ret = Integer.valueOf(PreferenceUtil.getInstance().getString("VersionNum1", "0"));
            PreferenceUtil.getInstance().remove("VersionNum1");
            PreferenceUtil.getInstance().setInt("VersionNum1",ret);
            return ret;
        }
    }

    /**
     * Same recovery as getVersionNum1, for "VersionNum2".
     */
    public int getVersionNum2(){
       try{
           return PreferenceUtil.getInstance().getInt("VersionNum2", 0);
       }catch (Exception ex){
           ThrowableExtension.printStackTrace(ex);
           //值可能以string类型保存，需要一个转型过程
           int ret = Integer.valueOf(PreferenceUtil.getInstance().getString("VersionNum2","0"));
           PreferenceUtil.getInstance().remove("VersionNum2");
           PreferenceUtil.getInstance().setInt("VersionNum2",ret);
           return ret;
       }
    }

    public void setVersionNum1(int val){
        PreferenceUtil.getInstance().setInt("VersionNum1",val);
    }

    public void setVersionNum2(int val){
        PreferenceUtil.getInstance().setInt("VersionNum2",val);
    }

    public void setExitNomal(boolean isnomal){
        PreferenceUtil.getInstance().setBoolean("exitNormal", isnomal);
    }

    /**
     * Returns true unless setExitNomal(false) has been recorded.
     */
    public boolean getExitNormal(){
        return PreferenceUtil.getInstance().getBoolean("exitNormal", true);
    }

    public String getBluetoothMac() {
        return PreferenceUtil.getInstance().getString("bluetoothMac", "");
    }

    public void setBluetoothMac(String mac){
        PreferenceUtil.getInstance().setString("bluetoothMac",mac);
    }




/**
 * Stores the serial under "sn", which getDevSN reads with a default of "".
 */
public void setDevSN(String sn){
    PreferenceUtil.getInstance().setString("sn",sn);
}

    public String getDevSN(){
      return   PreferenceUtil.getInstance().getString("sn","");
    }

    /**
     * Generic access to any key, used by PingUtil for "qzzf"; on reads the second argument is the
     * default.
     */
    public String getString(String key, String val) {
        return  PreferenceUtil.getInstance().getString(key, val);
    }

    public void remove(String key) {
        PreferenceUtil.getInstance().remove(key);
    }

    public void setString(String key,String value){
        PreferenceUtil.getInstance().setString(key, value);
    }

    public boolean getBoolean(String key, boolean defaultVal) {
        return PreferenceUtil.getInstance().getBoolean(key, defaultVal);
    }

    /**
     * The second argument is the value written.
     */
    public void setBoolean(String key, boolean defaultVal) {
        PreferenceUtil.getInstance().setBoolean(key, defaultVal);
    }

}
