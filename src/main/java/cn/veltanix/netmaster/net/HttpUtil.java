/*
 * Sends HTTP GET and POST requests through OkHttp and hands the results to an HttpCallBack. Query
 * parameters are URL-encoded onto the address, a device id header is added, and an OkHttpClient is
 * taken from a cache keyed by its timeout pair. A call either runs synchronously and delivers its
 * result on the calling thread, or is enqueued and has its outcome posted to the main thread
 * through a shared Handler. Response bodies go through handleResponse, which reads a BaseResp code
 * with the shared Gson and parses into the requested class only when that code is 1.
 */
package cn.veltanix.netmaster.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.veltanix.netmaster.entity.BaseResp;
import cn.veltanix.netmaster.entity.HttpFail;
import cn.veltanix.netmaster.log.Logger;
import cn.veltanix.netmaster.utils.APIUtils;
import cn.veltanix.netmaster.utils.PhoneInfoUtils;
import cn.veltanix.netmaster.utils.StringUtil;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpUtil {
    private static final Logger LOG = new Logger("HttpUtil");
    /**
     * Bound to the main looper so async callbacks run on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One client per timeout pair, keyed by joining both numbers with "_": (5, 5) gives "5_5".
     */
    private static Map<String, OkHttpClient> clients = new HashMap<>();
    /**
     * Timeouts in seconds, used by the overloads without timeouts and whenever a caller passes a
     * negative value.
     */
    private static final int DEFAULT_GET_TIMEOUT = 5;
    private static final int DEFAULT_POST_TIMEOUT = 5;
    /**
     * Set on each cached client's own dispatcher, so the limit applies per client and not across
     * all clients.
     */
    private static final int MAX_PER_HOST = 12;
    private static final String CLIENT_ID = "clientid"; // 保留请求头

    /**
     * synchronized guards the plain HashMap, so two threads asking for the same pair get one
     * client. timeout becomes the connect timeout and timeoutWrite the read timeout. Clients are
     * never evicted, so each distinct pair stays cached.
     */
    private static synchronized OkHttpClient getClient(int timeout, int timeoutWrite) {
        OkHttpClient client = clients.get(String.valueOf(timeout) + "_" + timeoutWrite);
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.SECONDS)
                    .readTimeout(timeoutWrite, TimeUnit.SECONDS)
                    .build();
            client.dispatcher().setMaxRequestsPerHost(MAX_PER_HOST);
            clients.put(String.valueOf(timeout) + "_" + timeoutWrite, client);
        }
        return client;
    }

    public static <T> Call get(String url, Map<String, String> params, Class<T> cls, HttpCallBack<T> callBack){
        return get(url, params, cls, false, DEFAULT_GET_TIMEOUT, DEFAULT_GET_TIMEOUT, callBack);
    }

    public static <T> Call get(String url, Map<String, String> params, Class<T> cls, boolean sync, HttpCallBack<T> callBack){
        return get(url, params, cls, sync, DEFAULT_GET_TIMEOUT, DEFAULT_GET_TIMEOUT, callBack);
    }
    /**
     * Lightweight probe with no parameters, no header and no debug-URL rewrite. It reports only
     * the HTTP status code as a string, such as "200", and closes the body unread.
     */
    public static void get(String url, HttpCallBack<String> callBack){
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        OkHttpClient client = getClient(DEFAULT_GET_TIMEOUT, DEFAULT_GET_TIMEOUT);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBack != null) {
                    // Cancellation reaches onCancel only when the callback implements
                    // CanceledCallBack; otherwise it arrives as fail with code 1.
                    if (call.isCanceled() && callBack instanceof CanceledCallBack) {
                        handler.post(((CanceledCallBack<String>) callBack)::onCancel);
                    } else {
                        handler.post(() -> callBack.fail(new HttpFail(1, e.getMessage())));
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The status code is read before close so the response's resources are released at
                // once.
                String responseCode = String.valueOf(response.code());
                response.close();
                if (callBack != null) {
                    handler.post(() -> callBack.call(responseCode));
                }
            }
        });
    }

    /**
     * Full GET: returns the Call so the caller can cancel it, or null when URL encoding throws; in
     * sync mode the returned call has already finished.
     */
    public static <T> Call get(String url, Map<String, String> params, Class<T> cls, boolean sync, int timeout, int timeoutWrite, HttpCallBack<T> callBack){
        try {
            String newUrl = buildParams(url, params);
            Request request = new Request.Builder()
                    .url(newUrl)
                    .addHeader(CLIENT_ID, PhoneInfoUtils.getDeviceId())
                    .get()
                    .build();
            LOG.info("request =:" + SpeedProGsonHolder.getGson().toJson(request));
            // A negative value in either timeout resets both to the default; 0 passes through,
            // which OkHttp treats as no timeout.
            if (timeout < 0 || timeoutWrite < 0) {
                timeout = DEFAULT_GET_TIMEOUT;
                timeoutWrite = DEFAULT_GET_TIMEOUT;
            }
            OkHttpClient client = getClient(timeout, timeoutWrite);
            Call call = client.newCall(request);
            // Sync mode blocks the calling thread and invokes the callback on it, so it cannot run
            // on Android's main thread, where network access is forbidden.
            if (sync) {
                try {
                    LOG.error("http execute:" + url);
                    String resp = call.execute().body().string();
                    handleResponse(newUrl, resp, cls, callBack);
                } catch (IOException e) {
                    if (callBack != null) {
                        callBack.fail(new HttpFail(1, e.getMessage()));
                    }
                }
            } else {
                LOG.error("http enqueue:" + url);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LOG.error("http onFailure:" + e.getMessage());
                        if (callBack != null) {
                            // The cancel routing is the same as in the plain get.
                            if (call.isCanceled() && callBack instanceof CanceledCallBack) {
                                handler.post(((CanceledCallBack<T>) callBack)::onCancel);
                            } else {
                                handler.post(() -> callBack.fail(new HttpFail(1, e.getMessage())));
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        try {
                            String resp = response.body().string();
                            // The body is read on OkHttp's thread; parsing and the callback then
                            // run on the main thread.
                            handler.post(() -> handleResponse(newUrl, resp, cls, callBack));
                        } catch (IOException e) {
                            // This fail is invoked directly on the thread that delivered the
                            // response, not posted.
                            if (callBack != null) {
                                callBack.fail(new HttpFail(1, e.getMessage()));
                            }
                        }
                    }
                });
            }
            return call;
        } catch (UnsupportedEncodingException e) {
            // An encoding failure is posted to the main thread, even for sync calls.
            if (callBack != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.fail(new HttpFail(1, e.getMessage()));
                    }
                });
            }
        }
        return null;
    }


    public static <T> Call post(String url, Map<String, String> params, Object data, Class<T> cls, HttpCallBack<T> callBack){
        return post(url, params, data, cls, false, DEFAULT_POST_TIMEOUT, DEFAULT_POST_TIMEOUT, callBack);
    }

    public static <T> Call post(String url, Map<String, String> params, Object data, Class<T> cls, int timeout, int timeoutWrite, HttpCallBack<T> callBack){
        return post(url, params, data, cls, false, timeout, timeoutWrite, callBack);
    }

    public static <T> Call post(String url, Map<String, String> params, Object data, Class<T> cls, boolean sync, HttpCallBack<T> callBack){
        return post(url, params, data, cls, sync, DEFAULT_POST_TIMEOUT, DEFAULT_POST_TIMEOUT, callBack);
    }

    /**
     * Follows the same flow as the full get, but sends a JSON body.
     */
    public static <T> Call post(String url, Map<String, String> params, Object data, Class<T> cls, boolean sync, int timeout, int timeoutWrite, HttpCallBack<T> callBack){
        try {
            String newUrl = buildParams(url, params);
            String dataJson = null;
            // A String body is sent as-is, so pre-serialized JSON is not quoted again; anything
            // else goes through the shared Gson, which turns a null object into "null".
            if (data instanceof String) {
                dataJson = (String) data;
            } else {
                dataJson = SpeedProGsonHolder.getGson().toJson(data);
            }
            LOG.info("request body " + url + "===" + dataJson);
            // The body is labelled application/json whatever the data type.
            RequestBody body = RequestBody.create(MediaType.get("application/json"), dataJson);
            Request request = new Request.Builder()
                    .url(newUrl)
                    .addHeader(CLIENT_ID, PhoneInfoUtils.getDeviceId())
                    .post(body)
                    .build();
            LOG.info("request =:" + SpeedProGsonHolder.getGson().toJson(request));
            if (timeout < 0 || timeoutWrite < 0) {
                timeout = DEFAULT_POST_TIMEOUT;
                timeoutWrite = DEFAULT_POST_TIMEOUT;
            }

            OkHttpClient client = getClient(timeout, timeoutWrite);
            Call call = client.newCall(request);
            if (sync) {
                try {
                    LOG.error("http execute:" + url);
                    String resp = call.execute().body().string();
                    handleResponse(newUrl, resp, cls, callBack);
                } catch (IOException e) {
                    if (callBack != null) {
                        callBack.fail(new HttpFail(1, e.getMessage()));
                    }
                }
            } else {
                LOG.error("http enqueue:" + url);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        LOG.error("http onFailure:" + e.getMessage());
                        if (callBack != null) {
                            if (call.isCanceled() && callBack instanceof CanceledCallBack) {
                                handler.post(((CanceledCallBack<T>) callBack)::onCancel);
                            } else {
                                handler.post(() -> callBack.fail(new HttpFail(1, e.getMessage())));
                            }
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            String resp = response.body().string();
                            handler.post(() -> handleResponse(newUrl, resp, cls, callBack));
                        } catch (IOException e) {
                            if (callBack != null) {
                                callBack.fail(new HttpFail(1, e.getMessage()));
                            }
                        }
                    }
                });
            }
            return call;
        } catch (UnsupportedEncodingException e) {
            if (callBack != null) {
                handler.post(() -> callBack.fail(new HttpFail(1, e.getMessage())));
            }
        }
        return null;
    }

    /**
     * Rewrites the base url through APIUtils.getDebugUrl, then appends each entry as "&key=value"
     * with UTF-8 form encoding. The first pair also gets "&", not "?". Example: {q: "a b"} turns
     * base into base + "&q=a+b", and a null value becomes "null". Pair order follows the map's
     * iteration order.
     */
    private static String buildParams(String url, Map<String, String> params) throws UnsupportedEncodingException {
        String newUrl = APIUtils.getDebugUrl(url);
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder(newUrl);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append("&");
                sb.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8.name()));
                sb.append("=");
                sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), StandardCharsets.UTF_8.name()));
            }
            newUrl = sb.toString();
        }
        LOG.error("http req:" + newUrl);
        return newUrl;
    }

    /**
     * Runs on whatever thread delivers the body. An empty body gives call(null). Otherwise the
     * text is parsed twice: first as BaseResp for code and msg, then, only when code is 1, as cls
     * for call. Any other code goes to fail with the server's code and message, and malformed JSON
     * goes to fail with code 1000.
     */
    private static <T> void handleResponse(String url, String resp, Class<T> cls, HttpCallBack<T> callBack) {
        LOG.error("http res:" + url + "\n" + resp);
        Log.e("handleResponse", "http res:" + url + "\n" + resp);
        if (callBack == null) {
            return;
        }
        if (StringUtil.isEmpty(resp)) {
            callBack.call(null);
            return;
        }
        try {
            BaseResp baseResp = SpeedProGsonHolder.getGson().fromJson(resp, BaseResp.class);
            if (baseResp.code == 1) {
                callBack.call(SpeedProGsonHolder.getGson().fromJson(resp, cls));
            } else {
                callBack.fail(new HttpFail(baseResp.code, baseResp.msg));
            }
        } catch (JsonSyntaxException e) {
            LOG.error("http req parse error:" + url, e);
            callBack.fail(new HttpFail(1000, e.getMessage()));
        }
    }
}
