/*
 * HTTP plumbing for the SDK: a configurable base address, two OkHttp clients, a shared cookie
 * store, image upload and download, and session and encrypted-form requests whose outcomes go to
 * Android Handlers. init must run first to give the clients timeouts and cookie jars. Both jars
 * read and write one list kept in the host's global map under "PREF_COOKIES". initSession clears
 * that list and posts to /app/init, and its decrypted reply sets the session id. After that,
 * doPost AES-encrypts payloads with App's key and iv, records the call on the ResultHandler and
 * passes it to exeute or exeute2, which report the HTTP status, or 1000 on failure, in the
 * message's what.
 */
package com.jalnevo.qmsdk.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.bean.UserInfo;
import com.obmevo.common.c2s.InitSessionResult;
import com.obmevo.common.c2s.LoginResult;
import com.obmevo.common.c2s.Result;
import com.obmevo.plugincommon.CommonDefine;
import com.obmevo.plugincommon.FileDeliver;
import com.obmevo.util.CipherUtil;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.handler.InitSessionBaseHandler;
import com.jalnevo.qmsdk.handler.ResultHandler;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Utilities {
    private static String errorMsg = "";
    /** 网络接口前缀 */
    private static String ipAddress = "http://127.0.0.1:28057";
    /** 用于防止短时间内连续点击 */
    private static long lastClickTime;
    /** 网络操作Lock */
    private static Lock lock = new ReentrantLock();
    private static Lock filelock = new ReentrantLock();

    /**
     * Changes only the prefix used for relative paths; unlike init, it leaves the clients and
     * CommonDefine.MASTERSERVER_IP as they are.
     */
    public static void setIPAddress(String _ipAddress){
        Utilities.ipAddress = _ipAddress;
    }
    public static String getIPAddress(){
        return Utilities.ipAddress;
    }

    /** 短链接请求时长 */
    public static final int CONNECT_TIMEOUT = 10;
    /** 读操作时长 */
    public static final int READ_TIMEOUT = 60;
    /** 写操作时长 */
    public static final int WRITE_TIMEOUT = 60;
    /** 使用OkHttp进行网络请求 */
    static OkHttpClient mOkHttpClient = new OkHttpClient();

    //! 短连接 http client
    static OkHttpClient mOkHttpClient1 = new OkHttpClient();
    
    /**
     * Rebuilds both clients, so calls made before init run on default clients with no cookie jar
     * and OkHttp's default timeouts. Both jars go through saveCookies and loadCookies, so a cookie
     * set on a response from one client is sent on requests from the other. Calls already enqueued
     * keep the client they started on.
     */
    public static void init(String ipAddress, String masterServerIp) {
        Utilities.ipAddress = ipAddress;
        CommonDefine.MASTERSERVER_IP = masterServerIp;

        mOkHttpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {

                    // OkHttp calls this when a response sets cookies. They replace stored cookies
                    // of the same name, domain and path; other stored cookies are kept.
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        saveCookies(cookies);
                    }

                    // OkHttp needs a non-null list, so an empty one is returned when nothing is
                    // stored or nothing matches url.
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return loadCookies(url);
                    }
                })
                .build();


        // A second client used only by exeute2, with 5-second connect, read and write limits, so
        // ICE server lookups give up after 5 seconds instead of 60.
        mOkHttpClient1 = new OkHttpClient()
                .newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {

                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        saveCookies(cookies);
                    }

                    public List<Cookie> loadForRequest(HttpUrl url) {
                        return loadCookies(url);
                    }
                })
                .build();
    }

    /**
     * Builds a new list rather than editing the stored one. Stored cookies whose name, domain and
     * path all equal an incoming cookie are dropped, the rest keep their order, and every incoming
     * cookie is appended. Example: stored [sid(d,/), lang(d,/)] plus incoming [sid(d,/)] gives
     * [lang, new sid]. Expired cookies are not pruned here; loadCookies filters them out.
     */
    private static void saveCookies(List<Cookie> cookies) {
        Object o = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("PREF_COOKIES");
        List<Cookie> merged = new ArrayList<>();
        if (o != null) {
            for (Cookie old : (List<Cookie>) o) {
                boolean replaced = false;
                for (Cookie c : cookies) {
                    if (c.name().equals(old.name()) && c.domain().equals(old.domain()) && c.path().equals(old.path())) {
                        replaced = true;
                    }
                }
                if (!replaced) {
                    merged.add(old);
                }
            }
        }
        merged.addAll(cookies);
        SdkInterfaceManager.getHostApplicationItf().getGlobalMap().put("PREF_COOKIES", merged);
    }

    private static List<Cookie> loadCookies(HttpUrl url) {
        Object o = SdkInterfaceManager.getHostApplicationItf().getGlobalMap().get("PREF_COOKIES");
        List<Cookie> cookies = new ArrayList<>();
        if (o != null) {
            for (Cookie c : (List<Cookie>) o) {
                // matches applies OkHttp's domain, path and secure-scheme rules. The expiry test
                // skips cookies whose time has passed, but they stay in the store.
                if (c.matches(url) && c.expiresAt() > System.currentTimeMillis()) {
                    cookies.add(c);
                }
            }
        }
        return cookies;
    }

    /** 标识-上传任意文件 */
    public static final String FLAG_UPLOAD_ANY_FILE = "upload_any";
    /** 标识-上传BMP图片*/
    public static final String FLAG_UPLOAD_BMP_FILE = "upload_bmp";

    /** 获取cookie */
    public static final String COOKIE = "Cookie";
    public static final String JSESSION = "JSESSIONID=";


    /**
     * lastClickTime moves only when a click is accepted. Taps every 300 ms starting at t=0 give
     * false, true, false at 0, 300 and 600 ms, because the window is measured from the last
     * accepted tap, not the last tap.
     */
    public static boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        if (timeD < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Writes the bitmap as a quality-100 JPEG under external storage/parentFileName/uploadtemp and
     * returns the timestamp name without ".jpg". Two saves in the same second share a name, and
     * the later one overwrites the earlier. The name is returned even when writing failed.
     */
    public static String saveBitmapFile(Bitmap bitmap){
        String name ="";
        SimpleDateFormat simpl = new SimpleDateFormat("yyyyMMddHHmmss");
        name = simpl.format(new Date());
        File file = new File(Environment.getExternalStorageDirectory() + "/" +QMCoreApi.parentFileName+"/uploadtemp/"+name+".jpg");
        // The mkdirs result is not checked, so a folder that could not be created shows up as the
        // IOException below.
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
        }
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return name;
    }

    /**
     * Rebuilds the exact path saveBitmapFile used, so the two path expressions must stay
     * identical. The multipart filename is the bare timestamp with no extension. A network failure
     * sends obj "" with what left at 0, unlike the 1000 used by exeute.
     */
    public static void uploadFile(Bitmap bitmap, final Handler handler, String url) {
        String name = saveBitmapFile(bitmap);
        File file = new File(Environment.getExternalStorageDirectory() + "/" +QMCoreApi.parentFileName+"/uploadtemp/"+name+".jpg");
        RequestBody media = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", name, media)
                .build();
        Request request = new Request.Builder()
                .url(ipAddress+url)
                .post(requestBody)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SdkInterfaceManager.getHostApplicationItf().addlog("uploadFile:"+(e==null?"null":e.getMessage()));
                Message msg = new Message();
                msg.obj = "";
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Message msg = new Message();
                // Parsed whatever the HTTP status, with the status code in what. An unreadable
                // body is reported as 1000.
                try {
                    msg.obj = JsonUtils.jsonToBean(response.body().string() , Result.class);
                    msg.what = response.code();
                } catch (Exception e) {
                    msg.what = 1000;
                }
                handler.sendMessage(msg);
            }
        });
    }

    public static void getBitmapFromURL(final String src, final Handler handler,BitmapFactory.Options options){


        Request request = new Request.Builder()
                .get()
                .url("http://"+SdkInterfaceManager.getHostApplicationItf().get_me().getImage_server_ip()+src)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ThrowableExtension.printStackTrace(e);
                Message msg = new Message();
                msg.obj = null;
                handler.sendMessage(msg);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // bytes() reads and closes the body; the error branch closes it explicitly because
                // nothing else reads it.
                if (response.isSuccessful()){
                    Bitmap bit =Utilities.Bytes2Bimap(response.body().bytes());
                    Message msg = new Message();
                    FileDeliver deliver = new FileDeliver();
                    deliver.setUrl(src);
                    deliver.setFile(bit);
                    msg.obj = deliver;
                    handler.sendMessage(msg);
                }else{
                    response.close();
                    Message msg = new Message();
                    msg.obj = null;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * An empty array gives null, and BitmapFactory also returns null for bytes it cannot decode,
     * so callers get null in both cases.
     */
    public static Bitmap Bytes2Bimap(byte[] b) {
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        }
        return null;
    }

    /**
     * 请求初始化连接
     */
    public static void initSession(String initInfo, final InitSessionBaseHandler baseHandler) {
        try {
            RequestBody formBody = new FormBody.Builder()
                    .add("init_info",
                            initInfo)
                    .build();
            // Stored cookies are cleared first, so the init request carries no earlier session
            // cookie and the reply's cookies start a fresh store.
            SdkInterfaceManager.getHostApplicationItf().getGlobalMap().remove("PREF_COOKIES");
            // isInitSession true makes exeute decrypt the reply and store the session id before
            // baseHandler is messaged.
            exeute(true, ipAddress + "/app/init", formBody, baseHandler);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
    /**
     * GET when requestBody is null, otherwise POST. The handler gets what 1000 and obj null on
     * network failure or an unreadable response, or the HTTP code and parsed Result. The session id is stored before the
     * handler is messaged.
     */
    private static void exeute(final boolean isInitSession, String url, RequestBody requestBody, final ResultHandler resultHandler) {
        try {
            final Request request;
            // A null body means GET; doPost passes null when key or obj is null or when encryption
            // failed.
            if(requestBody == null)
                request = new Request.Builder()
                        .url(url)
                        .build();
            else
                request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
            SdkInterfaceManager.getHostApplicationItf().addlog("enter exeute:"+url);
            // enqueue returns at once and the callback runs later on an OkHttp worker thread, so
            // "exeute finish" below is logged before any response arrives.
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("sub", "mOkHttpClient Fail" + e.getMessage());
                    //请求失败
                    sendMessage(1000, null, resultHandler);
                }
                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        // string() reads and closes the body. A missing body or JSON that cannot
                        // be parsed falls into the catch and reports 1000.
                        String responseData = response.body().string();
                        Log.i("main", call.request().url().uri().toString());
                        Result result = JsonUtils.jsonToBean(responseData, Result.class);
                        // Init reply: the data field is AES-decrypted with App's key and iv when
                        // non-empty, then parsed into InitSessionResult, whose session id replaces
                        // App's. Any exception here means the handler gets 1000 and a null obj
                        // instead of the HTTP code.
                        if (isInitSession) {
                            String dataStr = result.getData();
                            if (!TextUtils.isEmpty(dataStr)) {
                                dataStr = CipherUtil.getDataFromAES(dataStr,
                                        App.getInst().getKey(), App.getInst().getIv());
                            }
                            InitSessionResult initSessionResult = JsonUtils.jsonToBean(dataStr, InitSessionResult.class);
                            App.getInst().setSessionid(initSessionResult.getSessionId());//存Sessionid
                        } else if (resultHandler != null && resultHandler
                                .getUrl().equals("/app/login")) {
                            // Only retCode 1 counts as a successful login: the decrypted
                            // LoginResult supplies the new session id, and its first user becomes
                            // the host's current user.
                            if (result.getRetCode() == 1) {
                                try {
                                    String dataStr = result.getData();
                                    if (!TextUtils.isEmpty(dataStr)) {
                                        dataStr = CipherUtil.getDataFromAES(dataStr,
                                                App.getInst().getKey(), App.getInst().getIv());
                                    }
                                    LoginResult loginResult = JsonUtils
                                            .jsonToBean(dataStr, LoginResult.class);
                                    App.getInst().setSessionid(loginResult.getSessionid());//存Sessionid
                                    SdkInterfaceManager.getHostApplicationItf().set_me(loginResult.getUser().get(0));
                                } catch (Exception e) {
                                    // A decrypt or parse failure does not fail the request. It
                                    // only stamps retryLoginEndTime, and the handler still
                                    // receives the HTTP code and the undecoded Result.
                                    ResultHandler.retryLoginEndTime = System.currentTimeMillis();
                                }
                            }
                        }
                        sendMessage(response.code(), result, resultHandler);
                    }catch (Exception e){
                        ThrowableExtension.printStackTrace(e);
                        sendMessage(1000, null, resultHandler);
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        SdkInterfaceManager.getHostApplicationItf().addlog("exeute finish");
    }


    /**
     * A null handler is skipped, so requests can be made with no callback at all. what carries the
     * HTTP status or 1000, and obj the Result or null.
     */
    private static void sendMessage(int retCode, Result result, Handler handler) {
        if (null == handler) return;
        Message msg = new Message();
        msg.obj = result;
        msg.what = retCode;
        handler.sendMessage(msg);
    }
    /**
     * A zero-length array used only as a monitor. It serialises building, handler bookkeeping and
     * enqueueing in doPost, but not the responses, which can arrive in any order.
     */
    private static final int[] postLock = new int[0];
    public static void doPost(final String url, String key, Object obj, final ResultHandler resultHandler) {
        synchronized (postLock) {
            RequestBody formBody = null;
            // A body is built only when both key and obj are given. A String obj is encrypted as
            // is, anything else is first converted to JSON, and the cipher text is sent as the
            // single form field named key.
            if (key != null && obj != null) {
                try {
                    String objStr = "";
                    if (obj != null && obj instanceof String) {
                        objStr = (String)obj;
                    } else {
                        objStr = JsonUtils.objectToJson(obj);
                    }
                    Log.i("QMSDK", "url:" + url + " key:" + key);
                    String clientInfo = CipherUtil.makeAESBlock(objStr, App.getInst()
                            .getKey(), App.getInst().getIv());
                    formBody = new FormBody.Builder().add(key, clientInfo).build();
                } catch (Exception e) {
                    // If encryption throws, formBody stays null and the request goes out as a GET
                    // with no payload.
                    ThrowableExtension.printStackTrace(e);
                }
            }
            // Recorded before sending so the response path can compare getUrl() with "/app/login".
            // url is stored as passed in, before ipAddress is added.
            if (null != resultHandler) {
                resultHandler.setKey(key);
                resultHandler.setUrl(url);
                resultHandler.setObj(obj);
                resultHandler.setVisitTime(System.currentTimeMillis());
            }

            // A url containing the push host checked here is already absolute and is used
            // unchanged. One containing "retrieveiceserver" goes through exeute2 and its 5-second
            // client, and all others are prefixed with ipAddress. For example, "/app/login"
            // becomes ipAddress + "/app/login" on the main client.
            if(url != null && url.contains("http://upush.example"))
                exeute(false, url, formBody, resultHandler);
            else if(url != null && url.contains("retrieveiceserver"))
                exeute2(false, ipAddress + url, formBody, resultHandler);
            else
                exeute(false, ipAddress + url, formBody, resultHandler);

        }
    }

    /**
     * Same request building, parsing, session handling and handler reporting as exeute, but on
     * mOkHttpClient1. After init, connect, read and write each time out after 5 seconds, so a
     * failure reaches the handler as 1000 sooner.
     */
    private static void exeute2(final boolean isInitSession, String url, RequestBody requestBody, final ResultHandler resultHandler) {
        try {
            final Request request;
            if(requestBody == null)
                request = new Request.Builder()
                        .url(url)
                        .build();
            else
                request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
            SdkInterfaceManager.getHostApplicationItf().addlog("enter exeute:"+url);
            mOkHttpClient1.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("sub", "mOkHttpClient Fail" + e.getMessage());
                    //请求失败
                    sendMessage(1000, null, resultHandler);
                }
                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String responseData = response.body().string();
                        Log.i("main", call.request().url().uri().toString());
                        Result result = JsonUtils.jsonToBean(responseData, Result.class);
                        if (isInitSession) {
                            String dataStr = result.getData();
                            if (!TextUtils.isEmpty(dataStr)) {
                                dataStr = CipherUtil.getDataFromAES(dataStr,
                                        App.getInst().getKey(), App.getInst().getIv());
                            }
                            InitSessionResult initSessionResult = JsonUtils.jsonToBean(dataStr, InitSessionResult.class);
                            App.getInst().setSessionid(initSessionResult.getSessionId());//存Sessionid
                        } else if (resultHandler != null && resultHandler
                                .getUrl().equals("/app/login")) {
                            if (result.getRetCode() == 1) {
                                try {
                                    String dataStr = result.getData();
                                    if (!TextUtils.isEmpty(dataStr)) {
                                        dataStr = CipherUtil.getDataFromAES(dataStr,
                                                App.getInst().getKey(), App.getInst().getIv());
                                    }
                                    LoginResult loginResult = JsonUtils
                                            .jsonToBean(dataStr, LoginResult.class);
                                    App.getInst().setSessionid(loginResult.getSessionid());//存Sessionid
                                    SdkInterfaceManager.getHostApplicationItf().set_me(loginResult.getUser().get(0));
                                } catch (Exception e) {
                                    ResultHandler.retryLoginEndTime = System.currentTimeMillis();
                                }
                            }
                        }
                        sendMessage(response.code(), result, resultHandler);
                    }catch (Exception e){
                        ThrowableExtension.printStackTrace(e);
                        sendMessage(1000, null, resultHandler);
                    }
                }
            });
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        SdkInterfaceManager.getHostApplicationItf().addlog("exeute finish");
    }

}
