/*
 * Sends GET and POST requests with the Apache HTTP client and returns the response body as a UTF-8
 * string. get and post both build a request and pass it to execute. For each call, execute creates
 * a new client with 15-second timeouts and shuts its connection manager down afterwards, so no
 * connection is shared between calls. Each failure is logged and returned as null.
 */
package cn.veltanix.netmaster.request;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import cn.veltanix.netmaster.utils.ALog;

import java.io.IOException;

/**
 * The HTTP client of the request classes. Every call blocks, so it runs off the main thread.
 */
public class HttpClientHelper {
    private static final String LOG_TAG = "HttpClientHelper";
    /**
     * Used as both the connect timeout and the socket read timeout, so a call can wait this long
     * for each.
     */
    private static final int TIMEOUT_MS = 15000;

    public static HttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return new DefaultHttpClient(params);
    }

    /**
     * The body of a GET; null when the server cannot be reached or does not answer 200.
     */
    static String get(String url) {
        return execute(new HttpGet(url));
    }

    /**
     * Posts a JSON body and gives the answer's body; null on failure.
     */
    static String post(String url, String json) {
        HttpPost post = new HttpPost(url);
        try {
            // The StringEntity constructor declares UnsupportedEncodingException, an IOException,
            // which is why the catch is needed.
            StringEntity entity = new StringEntity(json, "UTF-8");
            entity.setContentType("application/json; charset=utf-8");
            post.setEntity(entity);
        } catch (IOException e) {
            ALog.e(LOG_TAG, "post " + url + ": " + e);
            return null;
        }
        return execute(post);
    }

    private static String execute(HttpUriRequest request) {
        HttpClient client = createHttpClient();
        try {
            HttpResponse response = client.execute(request);
            // The body is read before the status is checked, so the entity is consumed even for an
            // error answer; a body that comes with a status other than 200 is then discarded.
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            int status = response.getStatusLine().getStatusCode();
            if (status != 200) {
                ALog.e(LOG_TAG, request.getURI() + " answered " + status);
                return null;
            }
            return body;
        } catch (IOException e) {
            ALog.e(LOG_TAG, request.getURI() + ": " + e);
            return null;
        } finally {
            // Runs on success and failure alike, releasing the connections of the client created
            // for this call.
            client.getConnectionManager().shutdown();
        }
    }
}
