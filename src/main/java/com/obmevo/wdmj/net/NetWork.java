package com.obmevo.wdmj.net;

import android.os.Message;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP for the health partner services. Every answer reaches the NetCallBack as a message whose
 * what is the HTTP status and whose obj is the body text; a request that gets no answer gives
 * what = 1000.
 */
public class NetWork {
    private static final int ERROR = 1000;
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /** GET with the parameters in the query string. */
    public static void doGet(String url, Map<String, String> params, NetCallBack callBack) {
        HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        send(new Request.Builder().url(builder.build()).get().build(), callBack);
    }

    /** POST of a form; with a file it is a multipart form carrying the file as part "file". */
    public static void doPost(String url, Map<String, String> params, File file, NetCallBack callBack) {
        RequestBody body;
        if (file != null) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    multipart.addFormDataPart(e.getKey(), e.getValue());
                }
            }
            multipart.addFormDataPart("file", file.getName(),
                    RequestBody.create(MediaType.parse("application/octet-stream"), file));
            body = multipart.build();
        } else {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue());
                }
            }
            body = form.build();
        }
        send(new Request.Builder().url(url).post(body).build(), callBack);
    }

    /** POST of the parameters as one JSON object (values may be lists or beans). */
    public static void doPost(String url, Map<String, Object> params, NetCallBack callBack) {
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(params));
        send(new Request.Builder().url(url).post(body).build(), callBack);
    }

    private static void send(Request request, final NetCallBack callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callBack, ERROR, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    deliver(callBack, ERROR, null);
                    return;
                } finally {
                    response.close();
                }
                deliver(callBack, response.code(), body);
            }
        });
    }

    private static void deliver(NetCallBack callBack, int what, String body) {
        if (callBack != null) {
            Message msg = callBack.obtainMessage(what, body);
            callBack.sendMessage(msg);
        }
    }
}
