/*
 * Applies a remote-setting notification to local storage and builds one back from it.
 * setRemoteSetting makes a short-lived instance bound to the database named after the current
 * identity. It then prunes old download_cache files, empties the remind table, inserts the
 * notification's timers, stores the exception period and stores the auto-answer and ring flags in
 * SdkPreferenceUtil, in that order. getRemoteSetting reads those same preferences, plus the timers
 * from DBOperate, into a fresh notification.
 */
package com.jalnevo.qmsdk.remotesetting;

import android.os.Environment;

import com.obmevo.common.c2c.ExceptionRemind;
import com.obmevo.common.c2c.RemoteSettingNotification;
import com.obmevo.common.c2c.RemoteTimer;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.util.NumberUtil;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.database.DBOperate;
import com.jalnevo.qmsdk.database.DBService;

import java.io.File;
import java.util.Date;
import java.util.List;

public class RemotesettingOpt {

    RemoteSettingNotification notification;

    DBService dbService;

    public static void setRemoteSetting(RemoteSettingNotification remotesetObj) {

        RemotesettingOpt remotesetImp = new RemotesettingOpt();
        remotesetImp.dbService = new DBService(HostInterfaceManager.getHostApplicationItf().getApplication(), SdkPreferenceUtil.getInstance().getIdentity()+".db");
        // The notification must be set before cleanOldRemind runs, because delAllFile reads its
        // timer list to decide which files to spare.
        remotesetImp.notification = remotesetObj;

        //删除定时消息
        remotesetImp.cleanOldRemind();
        //设置远程定时消息
        remotesetImp.remoteRemind();
        //设置放假
        remotesetImp.exceptionActivityRemind();
        //设置远程设置

        remotesetImp.resRemoteSetting();

    }

    private void exceptionActivityRemind(){
        // Without an exception object, the previously stored exception preferences stay as they
        // were.
        if(notification.getExceptionObj()==null){
            return;
        }
        SdkPreferenceUtil.getInstance().setExceptionStartTime(notification.getExceptionObj().getStartTime());
        SdkPreferenceUtil.getInstance().setExceptionEndTime(notification.getExceptionObj().getEndTime());
        SdkPreferenceUtil.getInstance().setExceptionTimesNum(notification.getExceptionObj().getTimesNum());
        SdkPreferenceUtil.getInstance().setExceptionIsOpen(NumberUtil.numberToBoolean(notification.getExceptionObj().getIsOpen()));

    }

    private void resRemoteSetting() {
        SdkPreferenceUtil.getInstance().setAutoanswer(NumberUtil.numberToBoolean(notification.isbAutoAnswer()));
        SdkPreferenceUtil.getInstance().setAutoanswernum(notification.getiAutoAnswerNum());
        SdkPreferenceUtil.getInstance().setCallringring(NumberUtil.numberToBoolean(notification.isbCallringring()));
    }


    private void remoteRemind() {
        if(notification == null){
            return;
        }
        List<RemoteTimer> remoteTimers = notification.getTimerlst();
        // Runs after the remind table was emptied, so a null or empty list leaves the table empty.
        if(remoteTimers!=null && !remoteTimers.isEmpty()){
            for (RemoteTimer remoteTimer : remoteTimers) {
                // Values are positional, so their order must match the remind table's eight
                // columns; the last one is always stored as null.
                dbService.execSQL("INSERT INTO remind VALUES(?,?,?,?,?,?,?,?)",
                        new Object[]{remoteTimer.getType(), remoteTimer.getMms(), remoteTimer.getPeriod(), remoteTimer.getDelay(), remoteTimer.getWeeks(), remoteTimer.getEnable(), remoteTimer.getName(), null});
            }
        }

    }


    private void cleanOldRemind() {
        String fileName = "";
        // Uses the download_cache folder on external storage when it is mounted, otherwise the one
        // under the app's files directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            fileName = Environment.getExternalStorageDirectory() + "/download_cache";
        } else {
            File file = HostInterfaceManager.getHostApplicationItf().getApplication().getFilesDir();
            fileName = file.getAbsolutePath() + "/download_cache";
        }
        delAllFile(fileName);

        // The table is cleared whatever the file pruning did, including when it failed.
        dbService.execSQL("DELETE FROM remind");
    }

    /**
     * 删除文件夹里超过3天的文件（放假文件除外）
     *
     * @param path 文件夹完整绝对路径
     * @return 文件夹里是否有子文件夹
     */
    public boolean delAllFile(String path) {
        boolean flag = false;

        try {
            File file = new File(path);
            if (!file.exists()) {
                return flag;
            }
            if (!file.isDirectory()) {
                return flag;
            }
            String[] tempList = file.list();
            File temp = null;
            for (int i = 0; i < tempList.length; i++) {
                // Joins folder and entry name with exactly one separator, so "dir/" and "dir" both
                // give "dir/name".
                if (path.endsWith(File.separator)) {
                    temp = new File(path + tempList[i]);
                } else {
                    temp = new File(path + File.separator + tempList[i]);
                }
                if (temp.isFile()) {
                    //判断是不是放假文件
                    boolean isF = false;
                    if (notification.getTimerlst() != null) {
                        for (RemoteTimer remoteTimer : notification.getTimerlst()) {
                            // Type 4 timers name a protected file. The part of mms after the last
                            // slash is compared with the file name ignoring case, so
                            // "a/b/Tone.mp3" spares "tone.mp3". With no slash, lastIndexOf returns
                            // -1 and the whole string is compared.
                            if (remoteTimer.getType() == 4) {
                                String mmstmp = remoteTimer.getMms();
                                int index = mmstmp.lastIndexOf("/");
                                mmstmp = mmstmp.substring(index + 1);
                                if (temp.getName().equalsIgnoreCase(mmstmp)) {
                                    isF = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isF) {
                        continue;
                    }

                    long localTime = temp.lastModified();
                    Date data = new Date();
                    long times = data.getTime() - localTime;
                    // 3 days = 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms; only files whose age in
                    // ms exceeds this are deleted, and a failed delete is ignored.
                    long daytime = 3 * 24 * 60 * 60 * 1000L;
                    //大于3天
                    if (times > daytime) {
                        temp.delete();
                    }

                }
                // Subdirectories are neither entered nor deleted; they only set the return flag.
                if (temp.isDirectory()) {
                    flag = true;

                }
            }
        } catch (Exception e) {
            // Any exception stops the scan, and the flag found so far is returned.
            HostInterfaceManager.getHostApplicationItf().addlog("delAllFile:"+(e == null ? "null":e.getMessage()));

        }
        return flag;
    }

    public static RemoteSettingNotification getRemoteSetting() {
        DBOperate dbOperate = new DBOperate();
        // Timers are read through DBOperate, while every other field comes from SdkPreferenceUtil.
        List<RemoteTimer> remoteTimerList = dbOperate.getRemoteTimer(HostInterfaceManager.getHostApplicationItf().getApplication());

        RemoteSettingNotification remoteSettingNotification = new RemoteSettingNotification();
        remoteSettingNotification.setbAutoAnswer(NumberUtil.booleanToNumber(SdkPreferenceUtil.getInstance().getAutoanswer()));
        remoteSettingNotification.setiAutoAnswerNum(SdkPreferenceUtil.getInstance().getAutoanswernum());
        remoteSettingNotification.setbCallringring(NumberUtil.booleanToNumber(SdkPreferenceUtil.getInstance().getCallringring()));

        remoteSettingNotification.setTimerlst(remoteTimerList);

        // An exception object is always attached, filled from the stored preferences even if no
        // exception was ever applied.
        ExceptionRemind exceptionRemind = new ExceptionRemind();
        exceptionRemind.setStartTime(SdkPreferenceUtil.getInstance().getExceptionStartTime());
        exceptionRemind.setEndTime(SdkPreferenceUtil.getInstance().getExceptionEndTime());
        exceptionRemind.setTimesNum(SdkPreferenceUtil.getInstance().getExceptionTimesNum());
        exceptionRemind.setIsOpen(NumberUtil.booleanToNumber(SdkPreferenceUtil.getInstance().getExceptionIsOpen()));

        remoteSettingNotification.setExceptionObj(exceptionRemind);
        return remoteSettingNotification;
    }

 
}
