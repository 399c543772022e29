/*
 * Every typed request follows one path. get, post or upload builds an OkHttp Request, and url()
 * resolves the path against getBaseUrl() and appends query parameters. send() runs the request on
 * the caller's thread or enqueues it, answer() reads the body, checks the status and parses it
 * with the shared Gson, and deliver() calls the HttpCallback inline or posts it to the main-thread
 * handler. The request overload that takes a full URL and an OkHttp Callback skips that path, with
 * no base address, logging, parsing or main-thread hand-off.
 */
package com.huawei.hwbest.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParseException;
import com.huawei.hwbest.log.AppLogger;

import cn.veltanix.netmaster.entity.HttpFail;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The engine's HTTP client. Paths are resolved against the engine's backend, whose base address is
 * the system property {@code hwbest.backend}. Every reply that parses goes to call, whatever its
 * code; transport errors and HTTP errors go to fail with code 1, parse errors with code 1000.
 * Asynchronous requests answer on the main thread, synchronous ones on the caller's.
 */
public class HttpClient {
    public static final String BACKEND_PROPERTY = "hwbest.backend";
    public static final String DEFAULT_BACKEND = "http://hwbest.example";

    private static final AppLogger LOG = new AppLogger("HttpClient");
    private static final int CODE_IO = 1;
    /**
     * Kept apart from CODE_IO, so a caller can tell a reply that arrived but could not be parsed
     * from one that never arrived or had an error status.
     */
    private static final int CODE_PARSE = 1000;
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One shared client reuses its connection pool across requests; the 10 second limits apply to
     * connecting and to each read, not to the whole call.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private HttpClient() {
    }

    /**
     * Read on every call, so setting the property at runtime redirects the next request.
     */
    public static String getBaseUrl() {
        return System.getProperty(BACKEND_PROPERTY, DEFAULT_BACKEND);
    }

    public static <T> void get(String path, Map<String, String> params, Class<T> cls,
            HttpCallback<T> callback) {
        get(path, params, null, cls, false, callback);
    }

    /**
     * Like get without headers, but the caller picks sync; with sync true the callback has already
     * run when this returns.
     */
    public static <T> void request(String path, Map<String, String> params, Class<T> cls,
            boolean sync, HttpCallback<T> callback) {
        get(path, params, null, cls, sync, callback);
    }

    public static <T> void get(String path, Map<String, String> params, Map<String, String> headers,
            Class<T> cls, boolean sync, HttpCallback<T> callback) {
        // HttpUrl.get throws IllegalArgumentException when base plus path is no valid URL, leaving
        // this method before any callback runs.
        Request.Builder builder = new Request.Builder().url(url(path, params)).get();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        send(builder.build(), cls, sync, callback);
    }

    /**
     * The body is sent as JSON: a String as it is, anything else through GsonProvider.
     */
    public static <T> void post(String path, Map<String, String> params, Object body, Class<T> cls,
            boolean sync, HttpCallback<T> callback) {
        // A String is taken as JSON already, because passing it to Gson would quote it again and
        // turn {} into "{}". A null body is not a String, and Gson writes it as null.
        String json = body instanceof String ? (String) body : GsonProvider.getGson().toJson(body);
        Request request = new Request.Builder().url(url(path, params))
                .post(RequestBody.create(JSON, json)).build();
        send(request, cls, sync, callback);
    }

    /**
     * Sends the file as the multipart part "file", with the params as form fields.
     */
    public static <T> void upload(String path, Map<String, String> params, String filePath,
            Class<T> cls, HttpCallback<T> callback) {
        // The file is not opened here; OkHttp reads it while writing the request, so a missing
        // file reaches fail as an IOException with code 1.
        File file = new File(filePath);
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.get("application/octet-stream"), file));
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // String.valueOf turns a null value into the text "null" rather than skipping the
                // field.
                body.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        // Params go into the form body, so the URL gets none; uploads always run asynchronously.
        send(new Request.Builder().url(url(path, null)).post(body.build()).build(), cls, false,
                callback);
    }

    /**
     * A plain GET of a full URL, with the key in the "token" header; the caller reads the reply.
     */
    public static void request(String url, String appKey, Callback callback) {
        // The URL is used as given, not joined to the backend; the reply arrives on an OkHttp
        // worker thread and the caller must close it.
        Request.Builder builder = new Request.Builder().url(url).get();
        if (appKey != null) {
            builder.addHeader("token", appKey);
        }
        CLIENT.newCall(builder.build()).enqueue(callback);
    }

    private static HttpUrl url(String path, Map<String, String> params) {
        HttpUrl.Builder builder = HttpUrl.get(getBaseUrl() + path).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // A null value is sent as "null".
                builder.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return builder.build();
    }

    private static <T> void send(Request request, Class<T> cls, boolean sync,
            HttpCallback<T> callback) {
        LOG.info("http req:%s", request.url());
        Call call = CLIENT.newCall(request);
        if (sync) {
            // try-with-resources closes the response after answer has read the body and run the
            // callback on this thread.
            try (Response response = call.execute()) {
                answer(request, response, cls, callback, false);
            } catch (IOException e) {
                // Covers both a failed execute and a body that could not be read.
                deliver(callback, null, new HttpFail(CODE_IO, e.getMessage()), false);
            }
            // Stops here so that a synchronous request is not also enqueued.
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LOG.error("http fail:%s %s", request.url(), e.getMessage());
                deliver(callback, null, new HttpFail(CODE_IO, e.getMessage()), true);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed whether answer returns or throws; answer runs on OkHttp's
                // worker thread, and deliver moves the callback to the main thread.
                try (Response r = response) {
                    answer(request, r, cls, callback, true);
                } catch (IOException e) {
                    deliver(callback, null, new HttpFail(CODE_IO, e.getMessage()), true);
                }
            }
        });
    }

    private static <T> void answer(Request request, Response response, Class<T> cls,
            HttpCallback<T> callback, boolean post) throws IOException {
        // The body is read fully before the status check, so an error body is logged too; reading
        // consumes the stream, so it can't be read a second time.
        String body = response.body() == null ? "" : response.body().string();
        LOG.info("http res:%s %s %s", request.url(), response.code(), body);
        // isSuccessful means a code from 200 to 299; a 404 becomes HttpFail(1, "HTTP 404") and its
        // body is not parsed.
        if (!response.isSuccessful()) {
            deliver(callback, null, new HttpFail(CODE_IO, "HTTP " + response.code()), post);
            return;
        }
        try {
            // Gson answers null for an empty body, which becomes the "empty reply" failure with
            // code 1000 rather than a null result.
            T result = GsonProvider.getGson().fromJson(body, cls);
            if (result == null) {
                deliver(callback, null, new HttpFail(CODE_PARSE, "empty reply"), post);
            } else {
                deliver(callback, result, null, post);
            }
        } catch (JsonParseException e) {
            deliver(callback, null, new HttpFail(CODE_PARSE, e.getMessage()), post);
        }
    }

    private static <T> void deliver(HttpCallback<T> callback, T result, HttpFail fail, boolean post) {
        // With no callback the request still runs and its outcome is dropped.
        if (callback == null) {
            return;
        }
        Runnable answer = () -> {
            // Every call from answer and send passes exactly one of result and fail, and fail
            // decides which callback method runs.
            if (fail == null) {
                callback.call(result);
            } else {
                callback.fail(fail);
            }
        };
        // Asynchronous requests pass true and are answered on the main thread; synchronous ones
        // pass false and run the callback here, on the caller's thread.
        if (post) {
            HANDLER.post(answer);
        } else {
            answer.run();
        }
    }
}
