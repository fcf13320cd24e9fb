/*
 * Keeps one shared SDK state object. It prefers the instance and map stored in the host
 * application's global map, so host and plugin see the same data, and falls back to local fields
 * when no host interface is present. It holds the session, a heartbeat flag, the current user, the
 * selected friend and a lock-guarded contact list that is persisted through SdkPreferenceUtil.
 * Status events go to the host's global Handler as message codes, and contact changes are pushed
 * to the "contactview" entry of the global map. Contacts waiting to go offline are collected in a
 * separate set and applied by a debounced main-thread timer.
 */
package com.jalnevo.qmsdk.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.IceServer;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.plugincommon.ContactListUIItf;
import com.obmevo.util.AESUtil;
import com.obmevo.util.Tea;
import com.jalnevo.qmsdk.apprtc.RTCConnection;
import com.jalnevo.qmsdk.listener.VideoCallListener;
import com.jalnevo.qmsdk.listener.XJBVideoCallListener;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class App {


    /**
     * Cached singleton. getInst may replace it on any call with the instance found under "app" in
     * the host map.
     */
    private static App inst;
    private Context context;
    /**
     * IV and key are generated only when getInst builds a new instance and are not regenerated
     * afterwards.
     */
    private String iv;
    private String key;
    private String sessionid;
    /**
     * Becomes true only after two consecutive true calls to setHeartbeat; see heartCount.
     */
    private boolean heartbeat = false;

    private Map<String, Object> globalMap = new ConcurrentHashMap<>();
    /**
     * Tasks from submitTask run on at most five threads at once; extra tasks wait in the pool's
     * queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Zero-length array used only as a monitor object for submitTask.
     */
    private int[] taskLock = new int[0];

    private int heartCount = 0;

    /**
     * Host-provided handler. It receives code 1 from bekickoff, 2 from userNotExist, 3 from
     * invalidpwd and G_ACTION_MSG from actionChanged.
     */
    private Handler global_message;
    private static final int G_ACTION_MSG = 4;
    private static final int G_SHOWMSG_MSG = 5;
    private UserInfo userMe = null;
    private FriendInfo selFriend = null;

    /**
     * Shared contact list. Every access goes through userListLock, and the public readers hand out
     * clones.
     */
    private List<FriendInfo> userListResult = new ArrayList<>();
    private Lock userListLock = new ReentrantLock();
    /**
     * Ids, as decimal strings, of contacts waiting to be marked offline. The set is guarded by
     * offlineLock and drained by the offline timer.
     */
    private Set<String> offlineList = new HashSet<>();
    /**
     * Sequence number of the latest offline timer. It stays -1 until setOfflineTimer first runs,
     * and a posted message acts only while its what still equals this value.
     */
    int offlineTimercount = -1;
    private Handler offlinetimer;
    private Lock offlineLock = new ReentrantLock();



    /**
     * Looks in the host global map under "app" first, so host and plugin share one object, and
     * attaches the host's global handler if that object has none. Only when no instance exists
     * does it build a new one with a fresh IV and key and register it under "app". Without a host
     * interface, the static field alone serves as the singleton.
     */
    public static App getInst(){
        if(SdkInterfaceManager.getHostApplicationItf()!=null&&SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("app")!=null){
            inst = (App) SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("app");
            if(inst.global_message==null){
                inst.global_message=SdkInterfaceManager.getHostApplicationItf().getGlobalMessage();
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("app",inst);
            }
        }
        if(inst == null) {
            inst = new App();
            inst.iv = AESUtil.generateIV();
            inst.key = AESUtil.generateKey();
            if(SdkInterfaceManager.getHostApplicationItf()!=null) {
                inst.global_message=SdkInterfaceManager.getHostApplicationItf().getGlobalMessage();
                SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("app",inst);
            }
        }

        return inst;

    }


    /**
     * When the host map holds "sdkUser" equal to "1", the context set through setContext wins.
     * Otherwise the host Application is returned if a host exists, and the stored context is used
     * only as a last resort.
     */
    public Context getContext() {
        Object obj=SdkInterfaceManager.getHostApplicationItf()==null?null:SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("sdkUser");
        if(obj!=null&&((String)obj).equals("1")){
            return context;
        }
        if(SdkInterfaceManager.getHostApplicationItf()!=null){
            return SdkInterfaceManager.getHostApplicationItf().getApplication();
        }
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    public String getIv() {
        return iv;
    }

    public String getKey() {
        return key;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        Log.d("main", "setSessionid");
        this.sessionid = sessionid;
    }

    /**
     * Submission is serialized on taskLock, but the tasks themselves still run in parallel on the
     * pool.
     */
    public void submitTask(Runnable task){
        synchronized (taskLock){
            executorService.submit(task);
        }
    }

    /**
     * Reads versionName of the host application's package. It returns "unknow" when there is no
     * host interface or the package lookup fails.
     */
    public String getVersionName(){

            if(SdkInterfaceManager.getHostApplicationItf()!=null){
                PackageManager packageManager =SdkInterfaceManager.getHostApplicationItf().getApplication().getPackageManager();
                try {
                    PackageInfo packageInfo = packageManager.getPackageInfo(SdkInterfaceManager.getHostApplicationItf().getApplication().getPackageName(), 0);
                    return packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                return "unknow";
            }
        return "unknow";
    }

    public boolean isHeartbeat() {
        return heartbeat;
    }

    /**
     * A true call takes effect only on the second consecutive true: the first raises heartCount
     * from 0 to 1 and returns without touching the flag. For example, true then true sets
     * heartbeat and resets the count to 0, while true then false leaves it false and resets the
     * count. A false call applies at once.
     */
    public void setHeartbeat(boolean heartbeat) {
        if(heartbeat){
            if(heartCount<1){
                heartCount++;
                return;
            }
        }
        this.heartbeat = heartbeat;
        heartCount = 0;
    }

    /**
     * These helpers and getMainLooper read the context field directly rather than going through
     * getContext, so setContext must have been called first.
     */
    public PackageManager getPackageManager(){
        return context.getPackageManager();
    }
    public String getPackageName(){
        return context.getPackageName();
    }

    /**
     * Returns the host's map when one is available, so keys like "RTCConnection", "callback" and
     * "contactview" are shared with the host. The local ConcurrentHashMap is used only when there
     * is no host.
     */
    public Map<String, Object> getGlobalMap() {
        if(SdkInterfaceManager.getHostApplicationItf()!=null&&SdkInterfaceManager.getHostApplicationItf().getGlobalMap()!=null){
            return SdkInterfaceManager.getHostApplicationItf().getGlobalMap();
        }
        return globalMap;
    }

    public Looper getMainLooper(){
        return context.getMainLooper();
    }

    /**
     * A null client removes the entry, after which getPeerConnectionClient returns null.
     */
    public void setPeerConnectionClient(RTCConnection client){
        if(client==null){
            getGlobalMap().remove("RTCConnection");
        }else{
            getGlobalMap().put("RTCConnection",client);
        }

    }

    public RTCConnection getPeerConnectionClient(){
        return (RTCConnection) getGlobalMap().get("RTCConnection");
    }

    /**
     * The action is boxed into message.obj as an Integer. Nothing is sent when no host handler is
     * attached.
     */
    public void actionChanged(int action){
        if(global_message!=null){
            Message message= new Message();
            message.what=G_ACTION_MSG;
            message.obj=action;
            global_message.sendMessage(message);
        }
    }

    public void invalidpwd() {
        if(global_message!=null){
            global_message.sendEmptyMessage(3);
        }    }

    /**
     * Besides notifying the host with code 2, this clears the in-memory contact list and persists
     * the empty list.
     */
    public void userNotExist() {
        if(global_message!=null){
            global_message.sendEmptyMessage(2);
        }        setFriendList(new ArrayList<FriendInfo>());

    }

    public void bekickoff() {
        if(global_message!=null){
            global_message.sendEmptyMessage(1);
        }    }


    /**
     * Both refresh methods do nothing unless "contactview" holds a ContactListUIItf.
     */
    public void refreshMystatusforce(){
        if(getGlobalMap().get("contactview")==null||(!(getGlobalMap().get("contactview") instanceof ContactListUIItf))){
            return;
        }
        ContactListUIItf contactListCB= (ContactListUIItf) getGlobalMap().get("contactview");
        contactListCB.refreshMystatusforce();
    }

    public void refreshMystatus(){
        if(getGlobalMap().get("contactview")==null||(!(getGlobalMap().get("contactview") instanceof ContactListUIItf))){
            return;
        }
        ContactListUIItf contactListCB= (ContactListUIItf) getGlobalMap().get("contactview");
        contactListCB.refreshMystatus();
    }

    /**
     * Posts a host restart(true) on the main looper after delay milliseconds. It needs the context
     * field to be set, because getMainLooper reads it.
     */
    public void reStartForce(int delay){
        Handler handler = new Handler(getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SdkInterfaceManager.getHostApplicationItf().restart(true);
            }
        },delay);

    }


    public void setCallBack(VideoCallListener callBack){
        if(callBack==null){
            getGlobalMap().remove("callback");
        }else {
            getGlobalMap().put("callback",callBack);
        }
    }

    /**
     * Returns a no-op listener when none is registered, so callers can invoke it without a null
     * check. The no-op is not stored, so each such call creates a new one.
     */
    public VideoCallListener getCallBack(){
        VideoCallListener callBack =(VideoCallListener) getGlobalMap().get("callback");
        if(callBack==null){
            callBack= new VideoCallListener() {
                @Override
                public void onInvite(String cid, List<String> ids) {

                }

                @Override
                public void onAccept(String cid) {

                }

                @Override
                public void connected(String cid) {

                }

                @Override
                public void onBye(String cid) {

                }

                @Override
                public void onBusy(String cid) {

                }
            };
        }
        return callBack;
    }

    public void setXJBCallBack(XJBVideoCallListener callBack){
        if(callBack==null){
            getGlobalMap().remove("xjbcallback");
        }else {
            getGlobalMap().put("xjbcallback",callBack);
        }
    }

    /**
     * Same fallback as getCallBack, for the listener stored under "xjbcallback".
     */
    public XJBVideoCallListener getXJBCallBack(){
        XJBVideoCallListener callBack = (XJBVideoCallListener) getGlobalMap().get("xjbcallback");
        if(callBack==null){
            callBack = new XJBVideoCallListener() {
                @Override
                public void onInvite(String cid, List<FriendInfo> ids) {

                }

                @Override
                public void onAccept(String cid) {

                }

                @Override
                public void connected(FriendInfo cid) {

                }

                @Override
                public void onBye(String cid) {

                }

                @Override
                public void onBusy(String cid) {

                }
            };
        }
        return callBack;
    }

    /**
     * Reads the version string the host stores under "plugin_verion_str", or returns "unknow" if
     * it is absent.
     */
    public String getPluginVersionName(){
        if(SdkInterfaceManager.getHostApplicationItf()!=null&&SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion_str")!=null){

            return SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("plugin_verion_str").toString();
        }
        return "unknow";
    }

    /**
     * Replaces the list contents with the given elements, which are the same objects and not
     * clones. It writes the whole list as JSON to preferences while still holding the lock, so the
     * stored copy matches memory. A null list is ignored, and an empty one clears both copies.
     */
    public void setFriendList(List<FriendInfo> list) {

        if(list==null){
            return;
        }
        userListLock.lock();
        try {
            userListResult.clear();
            for (FriendInfo person : list) {
                userListResult.add(person);
            }
            SdkPreferenceUtil.getInstance().setFriendlst( FriendListConverter.ContactList2String(userListResult));
        }finally {
            userListLock.unlock();
        }

    }

    /**
     * Each element is cloned under the lock, so callers can edit the result without touching the
     * shared list.
     */
    public List<FriendInfo> getUserListResultClone(){

        List<FriendInfo>list = new ArrayList<>();

        userListLock.lock();
        try {
            for (FriendInfo fi : userListResult) {
                list.add(fi.clone());
            }
        }finally {
            userListLock.unlock();
        }
        return list;
    }


    /**
     * 获取当前选中的好友
     */
    public FriendInfo getSelFriend() {
        // Lazily loaded from preferences. If nothing is stored, the field stays null and the load
        // is retried on the next call.
        if(selFriend ==null){
            selFriend = SdkPreferenceUtil.getInstance().getSelFriend();
        }
        return selFriend;
    }

    /**
     * Persists first and then caches, so the stored and cached selection agree.
     */
    public void setSelFriend(FriendInfo selFriend) {
        SdkPreferenceUtil.getInstance().saveSelFriend(selFriend);
        this.selFriend = selFriend;
    }


    /**
     * Marks the first contact with this id with flag 50 instead of removing it. Unknown ids are
     * ignored.
     */
    public void deleteFriend(long friendid){
        userListLock.lock();
        try {
            for (FriendInfo fi : userListResult) {
                if (fi.getFriend_id() == friendid) {
                    fi.setFriend_flag(50);
                    break;
                }
            }
        }finally {
            userListLock.unlock();
        }
    }

    /**
     * Upserts by friend id: an existing entry takes the alias, flag and client version from org;
     * otherwise org itself is appended.
     */
    public void addFriend(FriendInfo org){
        userListLock.lock();
        boolean bhave=false;
        try {
            for (FriendInfo fi : userListResult) {
                if (fi.getFriend_id() == org.getFriend_id()) {
                    fi.setFriend_alias_name(org.getFriend_alias_name());
                    // Topics are kept only for raw flag values 10 or 11, and any other flag clears
                    // both topics. Here the flag is compared unmasked, unlike in
                    // modifyFriendInfoByid.
                    if (org.getFriend_flag() == 11 || org.getFriend_flag() == 10) {
                        fi.setTopic_tome(org.getTopic_tome());
                        fi.setTopic_aboutme(org.getTopic_aboutme());
                    }else{
                        fi.setTopic_aboutme(null);
                        fi.setTopic_tome(null);
                    }
                    fi.setFriend_flag(org.getFriend_flag());
                    fi.setClient_version(org.getClient_version());
                    bhave=true;
                    break;
                }
            }
            if(!bhave){
                userListResult.add(org);
            }
        }finally {
            userListLock.unlock();
        }
    }

    /**
     * The long id is turned into its decimal string so that it matches ids added through
     * addOfflineList.
     */
    public void removeOffline(long friend_id) {
        offlineLock.lock();
        try{
            offlineList.remove(friend_id+"");
        }finally {
            offlineLock.unlock();
        }

    }

    public void addOfflineList(String friend_id) {
        offlineLock.lock();
        try{
            offlineList.add(friend_id);
        }finally {
            offlineLock.unlock();
        }

    }
    /**
     * Merges fields of obj into the contact with the same id and returns true if that id exists,
     * false otherwise. Only changes to flag, alias, dev status, online state or client version set
     * bravechange. When set, it triggers changeListOnly on the contact view, which runs while
     * userListLock is still held.
     */
    public boolean modifyFriendInfoByid(FriendInfo obj){

        userListLock.lock();
        try {
            for (FriendInfo fi : userListResult) {
                if (fi.getFriend_id() == obj.getFriend_id()) {

                    boolean bravechange=false;
                    // A flag of 0 means no flag update. Only the low six bits decide whether
                    // topics survive. For flag 0x4B, 0x4B & 0x3f = 11, so topics are kept. For
                    // 0x45 the result is 5, so topics are cleared on both fi and obj, which also
                    // stops the topic steps below from restoring them.
                    if(obj.getFriend_flag()!=0){
                        if(obj.getFriend_flag() != 0){
                            fi.setFriend_flag(obj.getFriend_flag());
                            bravechange=true;
                            if((obj.getFriend_flag()&0x3f) == 11 ||(obj.getFriend_flag()&0x3f) == 10){
                            }else{
                                fi.setTopic_aboutme(null);
                                fi.setTopic_tome(null);
                                obj.setTopic_tome(null);
                                obj.setTopic_aboutme(null);
                            }
                        }
                    }
                    if(obj.getFriend_alias_name()!=null){
                        fi.setFriend_alias_name(obj.getFriend_alias_name());
                        bravechange=true;
                    }
                    // A topic is replaced only when the stored one is non-null and differs. A null
                    // stored topic is not filled from obj, and these updates do not set
                    // bravechange.
                    if(obj.getTopic_aboutme()!=null){
                        if(fi.getTopic_aboutme()!=null&&!fi.getTopic_aboutme().equals(obj.getTopic_aboutme()))
                            fi.setTopic_aboutme(obj.getTopic_aboutme());
                    }
                    if(obj.getTopic_tome()!=null){
                        if(fi.getTopic_tome()!=null&&!fi.getTopic_tome().equals(obj.getTopic_tome()))
                            fi.setTopic_tome(obj.getTopic_tome());
                    }
                    // Dev status only switches between null and non-null. It is set when fi has
                    // none and obj has one, and cleared when obj has none; one non-null value
                    // never replaces another.
                    if(fi.getDev_status()==null){
                        if(obj.getDev_status()!=null){
                            fi.setDev_status(obj.getDev_status());
                            bravechange=true;
                        }
                    }else{
                        if(obj.getDev_status()==null){
                            fi.setDev_status(obj.getDev_status());
                            bravechange=true;
                        }
                    }
                    // Online state moves only between 1 and 2. A contact at 1 goes to 2 when obj
                    // says 2, any other contact goes to 1 when obj says 1, and other obj values
                    // are ignored. The value 1 is also what setAllContactOffline writes.
                    if(fi.getUser_online()==1){
                        if((obj.getUser_online())==2){
                            fi.setUser_online(2);
                            bravechange=true;
                        }
                    }else{
                        if((obj.getUser_online())==1){
                            fi.setUser_online(1);
                            bravechange=true;
                        }
                    }
                    if(obj.getClient_version()!=null){
                        fi.setClient_version(obj.getClient_version());
                        bravechange=true;
                    }
                    if(bravechange&&getGlobalMap().get("contactview")!=null&&getGlobalMap().get("contactview") instanceof ContactListUIItf){
                        ContactListUIItf contactListCB= (ContactListUIItf) getGlobalMap().get("contactview");
                        contactListCB.changeListOnly();
                    }
                    return true;
                }
            }
        }finally {
            userListLock.unlock();
        }

        return false;
    }

    /**
     * Sets every contact's user_online to 1 under the lock. The contact view is not notified here.
     */
    public void setAllContactOffline(){
        userListLock.lock();
        try {
            for (int i = 0; i < userListResult.size(); i++) {
                userListResult.get(i).setUser_online(1);
            }
        }finally {
            userListLock.unlock();
        }

    }

    /**
     * Each call raises offlineTimercount and posts a message whose what is the new count, delayed
     * by time milliseconds. For example, calls at 0 ms and 1000 ms with time 3000 post what 1 and
     * 2. The first message fires at 3000 ms and is ignored; the second fires at 4000 ms and
     * applies. The handler is created once on the main looper, so the context must be set.
     */
    public void setOfflineTimer(int time){
        if(offlinetimer ==null){

            offlineTimercount=0;
            offlinetimer=new Handler(getMainLooper()){
                @Override
                public void handleMessage(Message msg) {
                    // only the most recently scheduled timer marks the pending contacts offline
                    if(msg.what==offlineTimercount){
                        // offlineLock is taken before userListLock and released in reverse order.
                        offlineLock.lock();
                        userListLock.lock();
                        try {
                            if(offlineList.size()>0){
                                for (String id : offlineList) {
                                    for (FriendInfo fi : userListResult) {
                                        // Ids were stored as strings, so each is parsed back to a
                                        // long to compare with friend_id. Ids with no matching
                                        // contact are dropped when the set is cleared.
                                        if (fi.getFriend_id() == Long.parseLong(id)) {
                                            fi.setUser_online(1);
                                        }
                                    }
                                }
                                offlineList.clear();
                            }
                        } finally {
                            userListLock.unlock();
                            offlineLock.unlock();
                        }
                        // The contact view is notified only after both locks are released.
                        if(getGlobalMap().get("contactview")!=null&&getGlobalMap().get("contactview") instanceof ContactListUIItf){
                            ContactListUIItf contactListCB= (ContactListUIItf) getGlobalMap().get("contactview");
                            contactListCB.changeListOnly();
                        }
                    }
                }
            };
        }
        offlineTimercount++;
        offlinetimer.sendEmptyMessageDelayed(offlineTimercount,time);
    }

    private void set_friendList(ArrayList<FriendInfo> friendList) {
    }

    /**
     * Loads the saved user once. Preferences hold plaintext ICE credentials, so the in-memory copy
     * gets them Tea-encrypted, matching what setUserMe leaves in memory.
     */
    public UserInfo getUserMe() {

        if(userMe==null){
            userMe= SdkPreferenceUtil.getInstance().getUserMe();
            if(userMe!=null){
                LinkedList<IceServer> iceServers = userMe.getIceServers();
                LinkedList<IceServer> iceServers1=new LinkedList<>();
                for (IceServer is : iceServers) {
                    IceServer ice= new IceServer(is.getUri(), Tea.encrypt(is.getUsername()), Tea.encrypt(is.password));
                    iceServers1.add(ice) ;
                }
                userMe.setIceServers(iceServers1);
            }
        }

        return userMe;
    }


    public void setMe(UserInfo userMe) {
        this.setUserMe(userMe);
    }

    /**
     * Saves the user with decrypted ICE credentials and keeps an encrypted copy in memory.
     */
    public void setUserMe(UserInfo me){
        if(me!=null){
            LinkedList<IceServer> iceServers = me.getIceServers();

            LinkedList<IceServer> iceServers1=new LinkedList<>();
            for (IceServer is : iceServers) {
                // Usernames longer than 12 characters are treated as encrypted and decrypted. The
                // result is kept only if the decrypted username is null or at most 12 characters;
                // otherwise that server is dropped. Shorter usernames pass through unchanged.
                if(is.getUsername()!=null&&is.getUsername().length()>12){

                    IceServer ice= new IceServer(is.getUri(), Tea.decrypt(is.getUsername()), Tea.decrypt(is.password));
                    if(ice.getUsername()==null||ice.getUsername().length()<=12){
                        iceServers1.add(ice) ;
                    }
                }else{
                    iceServers1.add(is) ;
                }
            }
            me.setIceServers(iceServers1);

            // Saved while the credentials are in decrypted form, before the in-memory
            // re-encryption below.
            SdkPreferenceUtil.getInstance().saveUserMe(me);

            iceServers1=new LinkedList<>();
            iceServers=me.getIceServers();
            for (IceServer is : iceServers) {
                iceServers1.add(new IceServer(is.getUri(),
                        Tea.encrypt(is.getUsername()),
                        Tea.encrypt(is.password))) ;
            }
            // The caller's UserInfo object itself is modified, so after this call it carries
            // encrypted credentials.
            me.setIceServers(iceServers1);
        }
        this.userMe = me;

    }

    /**
     * Returns a clone of the first contact whose user_type is not 2 and whose user_tel equals the
     * current user's. It reads the userMe field directly, without the lazy load of getUserMe.
     */
    public FriendInfo getOwner(){
        userListLock.lock();
        try {
            for (int i = 0; i < userListResult.size(); i++) {
                FriendInfo info = userListResult.get(i);
                if(info.getUser_type()!=2){
                    if(info.getUser_tel().equals(userMe.getUser_tel())){
                        return info.clone();
                    }
                }
            }
        }finally {
            userListLock.unlock();
        }

        return null;
    }

    /**
     * Linear search by id that returns a clone, or null if no contact matches.
     */
    public FriendInfo getFriendById(long friend_id){
        userListLock.lock();
        try {
            for (FriendInfo fi : userListResult) {
                if (fi.getFriend_id() == friend_id) {
                    return fi.clone();
                }
            }
        }finally {
            userListLock.unlock();
        }
        return null;
    }




}
