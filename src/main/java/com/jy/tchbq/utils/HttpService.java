/*
 * Sends JSON POST requests through one shared OkHttp client and hands the raw reply text to a
 * CallBack. The public post stamps the parameters with a time and wraps them in an object whose
 * "si" and "pm" fields come from AmJy. The private post adds identity and version headers and
 * enqueues the request. Results come back through CallBack.success or failure, which can run on
 * different threads.
 */
package com.jy.tchbq.utils;

import com.am.jy.AmJy;
import com.jy.common.InitCommonData;
import com.jy.utils.cache.CacheManager;
import com.jy.utils.utils.PhoneUtils;

import java.io.IOException;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpService {
    /**
     * Created lazily by getInstance and then shared by every request.
     */
    private static HttpService httpService;

    /**
     * TAG
     */
    public static final String TAG = "---" + HttpService.class.getSimpleName() + "---";
    /**
     * 连接超时默认时间
     */
    public static final long TIME_OUT = 10000;

    /**
     * Every request body is sent with this JSON UTF-8 content type.
     */
    private final static MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    /**
     * okHttpClient
     */
    private final OkHttpClient okHttpClient;

    /**
     * HttpService
     */
    private HttpService() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // TIME_OUT, 10000 ms, applies separately to connecting, reading and writing, so a whole
        // call can run past 10 s.
        builder.connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
        // NO_PROXY sends requests directly, ignoring any system proxy setting.
        builder.proxy(Proxy.NO_PROXY);
        okHttpClient = builder.build();
    }

    /**
     * HttpService
     */
    private static HttpService getInstance() {
        // Double-checked creation: the lock is taken only while the instance is still null.
        if (httpService == null) {
            synchronized (HttpService.class) {
                if (httpService == null) {
                    httpService = new HttpService();
                }
            }
        }
        return httpService;
    }


    /**
     * post请求
     */
    public static void post(String url, JSONObject params, final CallBack callBack) {
        try {
            long timestamp = InitCommonData.getTime();
            String result = null;
            //请求内容加密
            if (params == null) {
                // A null params becomes an object holding just the timestamp, e.g.
                // {"timestamp":123}.
                result = "{\"timestamp\":" + timestamp + "}";
            } else {
                // The caller's object is changed: any existing "timestamp" is overwritten, so
                // {"a":1} leaves here holding a and timestamp 123.
                params.put("timestamp", timestamp);
                result = params.toString();
            }
            JSONObject jsonObject = new JSONObject();
            String ivParam = AmJy.getIvParam();
            // "si" carries the value from AmJy.getIvParam, and "pm" carries the text AmJy.result
            // builds from the parameters and that same value. Only this wrapper is sent as the
            // body.
            jsonObject.put("si", ivParam);
            jsonObject.put("pm", AmJy.result(result, ivParam));

            //请求内容封装
            final RequestBody body = RequestBody.create(jsonMediaType, jsonObject.toString());
            final Request.Builder builder = new Request.Builder();
            builder.url(url);
            builder.post(body);

            post(builder, callBack);
        } catch (final Exception e) {
            e.printStackTrace();
            if (callBack != null) {
                callBack.failure(e);
            }
        }

    }

    /**
     * post请求
     */
    private static void post(final Request.Builder builder, final CallBack callBack) {
        // Each request carries these headers: the user id from CacheManager, a fixed sversion, the
        // app version and the channel.
        builder.addHeader("uid", CacheManager.getUserId());
        builder.addHeader("sversion", "1.0.2");
        builder.addHeader("version", PhoneUtils.getAppVersion());
        builder.addHeader("channel", PhoneUtils.getChannel());


        // Sent asynchronously; the answer's body or the error goes to callBack, on OkHttp's thread.
        getInstance().okHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (callBack != null) {
                    callBack.failure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as text whatever the HTTP status, so a 404 or 500 reply still
                // goes to success; it is read even when callBack is null.
                String data = response.body().string();
                if (callBack != null) {
                    callBack.success(data);
                }
            }
        });
    }


    /**
     * success gets the raw reply text. failure gets either a build error, on the caller's thread,
     * or an IOException, on OkHttp's thread.
     */
    public interface CallBack {
        void success(String data);

        void failure(Exception e);
    }


}
