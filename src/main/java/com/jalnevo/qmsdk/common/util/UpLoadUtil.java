package com.jalnevo.qmsdk.common.util;

import android.os.Message;

import com.obmevo.common.c2s.Result;
import com.obmevo.util.JsonUtils;
import com.jalnevo.qmsdk.handler.ResultHandler;
import com.jalnevo.qmsdk.net.Utilities;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads any file (voice messages) as a multipart form to the server's one upload path, the one
 * the picture uploads name (/app/user/uploadportrait, which keeps any file), in the current
 * session (JSESSIONID cookie). The handler gets the HTTP code with the parsed Result, or 1000 when
 * the request fails, as for every other request.
 */
public class UpLoadUtil {
    private static final OkHttpClient client = new OkHttpClient();

    public static void uploadFile(File file, final ResultHandler handler) {
        RequestBody media = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), media)
                .build();
        Request request = new Request.Builder()
                .url(Utilities.getIPAddress() + "/app/user/uploadportrait")
                .header(Utilities.COOKIE, Utilities.JSESSION + App.getInst().getSessionid())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                send(handler, 1000, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    send(handler, response.code(), JsonUtils.jsonToBean(response.body().string(), Result.class));
                } catch (Exception e) {
                    send(handler, 1000, null);
                }
            }
        });
    }

    private static void send(ResultHandler handler, int what, Object result) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = result;
        handler.sendMessage(msg);
    }
}
