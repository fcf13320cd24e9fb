package com.obmevo.common.plugincommon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.obmevo.common.Notification;
import com.obmevo.plugincommon.NotificationProcessItf;

import java.io.File;

/**
 * Network side offered to the plug-in: login and session, server commands (c2s), messages to
 * other clients (c2c, over MQTT), notification processors, uploads and downloads. Results reach
 * a ResultCallback as what=1 with the reply in obj, errors as their code.
 */
public interface HostNetItf {

    void login(String username, String password, ResultCallback handler);

    void autologin(String username, String password, ResultCallback handler);

    void c2s_cmd(String url, String key, Object obj, ResultCallback handler);

    void c2c_cmd(String id, Notification notification);

    void c2c_cmd_bytopic(String topic, Notification notification);

    void addNotificationProcessor(int fragment, NotificationProcessItf ip);

    void setProcessor(Handler handler);

    void get_verifycode(String phoneno, ResultCallback handler);

    void reset_pwd(String phoneno, ResultCallback handler);

    void fast_regist(int client_type, ResultCallback handler);

    void fast_login(int client_type, ResultCallback handler);

    void startReconnect(boolean isAfreshLogin);

    void closeConnetion();

    void subscribe(String topic);

    void addConnectHandler(Handler handler);

    void c2s_uploadFile(Bitmap bitmap, Handler handler, String key);

    void c2s_uploadFile(File file, ResultCallback uploadHandler);

    void c2s_getBitmap(String url, Handler handler, BitmapFactory.Options options);

    void downloadFile(String path, String name, Handler handler);
}
