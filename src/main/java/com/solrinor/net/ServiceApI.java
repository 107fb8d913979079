package com.solrinor.net;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrinor.constants.HttpConstants;
import com.solrinor.net.okhttp.response.RequestListener;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Requests to the server, made on the calling thread. */
public class ServiceApI {
    private static final ServiceApI instance = new ServiceApI();
    private final OkHttpClient client = new OkHttpClient();

    public static ServiceApI getInstance() {
        return instance;
    }

    /** Posts params as a form to the server's path; a null value goes as an empty field. */
    public void doPostRequest(Activity activity, String tag, Map<String, String> params, String path,
                              RequestListener listener) {
        String url = HttpConstants.SERVER + path;
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
        }
        Request request = new Request.Builder().url(url).tag(tag).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            // A screen that has gone hears no answer, so its polls end with it.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (!response.isSuccessful()) {
                listener.requestFail(tag, url, response.code(), response.message());
                return;
            }
            String json = response.body().string();
            JSONObject reply = JSON.parseObject(json);
            listener.requestSuccess(tag, json, reply.getString("code"), reply.get("info"));
        } catch (IOException e) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                listener.requestFail(tag, url, -1, e.getMessage());
            }
        }
    }
}
