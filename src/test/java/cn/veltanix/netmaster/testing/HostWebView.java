/*
 * Robolectric shadow for WebView that loads pages for real and reports them through the view's
 * clients on the main looper. loadUrl increments generation, resets the page state and starts a
 * daemon thread running load. load fetches the bytes, then posts the start, progress, title or
 * error, and the finish through post, which drops any callback whose generation has moved on.
 * stopLoading, destroy and each new page load increment generation, so earlier loads fall silent;
 * a "javascript:" URL does not. Scripts run on the main thread in script, against a window that is
 * built lazily per page. onParsed keeps DOMContentLoaded listeners until the final post fires
 * them.
 */
package cn.veltanix.netmaster.testing;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The launcher's device's WebView, the host's part as a phone's browser engine is (the unit tests keep
 * Robolectric's plain WebView and play the page themselves). It loads what it is asked for: an http(s) page is
 * fetched from its server, all its bytes over the socket, a file:///android_asset/ page is read from the app's
 * assets, and the page's WebViewClient and WebChromeClient hear of the start, the progress, the title and the
 * end, or of the error, in the order Chromium tells them. A "javascript:" URL runs in the page (Rhino, with the
 * pieces of a browser's window that the app's scripts use: document.readyState and its DOMContentLoaded event,
 * requestAnimationFrame, prompt) and leaves the page as it is. stopLoading and destroy end the load in progress.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

    /**
     * DOTALL lets a title span several lines, and the lazy group stops at the first closing tag.
     */
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final String ASSETS = "file:///android_asset/";
    /**
     * Used for both connect and read; running out of either raises SocketTimeoutException, which
     * is reported as ERROR_TIMEOUT.
     */
    private static final int TIMEOUT_MS = 30_000;
    /**
     * The requestAnimationFrame delay, about one frame at 60 Hz.
     */
    private static final long FRAME_MS = 16;

    @RealObject
    private WebView view;
    /**
     * Client callbacks and scripts all go through this handler, so they run only when the test's
     * main looper runs them.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The load now reported; a stopped or replaced load reports nothing more. */
    private volatile int generation;
    /**
     * 100 and parsed=true are the state before any load: a view that was never loaded reports a
     * finished page, and a first script sees readyState "complete".
     */
    private int progress = 100;
    private boolean parsed = true;
    /** The page's script globals (window) and its document, made when a script first runs on the page. */
    private ScriptableObject window;
    private ScriptableObject document;
    private final List<Function> onParsed = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        // A script captures the current generation but does not change it, so the page it runs in
        // stays loaded. If a new load starts before the posted script runs, the script is dropped.
        if (url.startsWith("javascript:")) {
            int page = generation;
            if (view.getSettings().getJavaScriptEnabled()) {
                main.post(() -> script(page, null, url.substring("javascript:".length())));
            }
            return;
        }
        // ShadowWebView's loadUrl records the URL that getLastLoadedUrl and getUrl return.
        super.loadUrl(url, headers);
        // Incrementing generation stops the earlier load's reading loop and drops its pending
        // posts, before this page's state is reset.
        int page = ++generation;
        progress = 0;
        parsed = false;
        window = null;
        document = null;
        onParsed.clear();
        // The clients are captured when the load starts; default instances stand in for missing
        // ones, so load can call them without null checks.
        WebViewClient client = getWebViewClient() != null ? getWebViewClient() : new WebViewClient();
        WebChromeClient chrome = getWebChromeClient() != null ? getWebChromeClient() : new WebChromeClient();
        // A daemon thread cannot keep the JVM alive if a fetch hangs.
        Thread loader = new Thread(() -> load(page, url, headers, client, chrome), "HostWebView " + url);
        loader.setDaemon(true);
        loader.start();
    }

    /** Loads the page on the loader's thread, telling the clients on the main thread. */
    private void load(int page, String url, Map<String, String> headers, WebViewClient client, WebChromeClient chrome) {
        WebResourceRequest request = new MainFrameRequest(url, headers);
        boolean started = false;
        try {
            // Asked on the loader thread, as on a device. An intercepted response supplies the
            // body, and its length stays unknown (-1).
            WebResourceResponse intercepted = client.shouldInterceptRequest(view, request);
            InputStream in = null;
            long length = -1;
            if (intercepted != null) {
                in = intercepted.getData();
            } else if (url.startsWith(ASSETS)) {
                in = view.getContext().getAssets().open(url.substring(ASSETS.length()));
            } else if (!url.equals("about:blank")) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                if (headers != null) {
                    headers.forEach(connection::setRequestProperty);
                }
                // an HTTP error status still loads its page
                in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
                // -1 when the server gives no length, which switches the progress to the
                // size-based count.
                length = connection.getContentLengthLong();
            }
            // Posted only after the connection has answered, so a failed connect never reaches
            // this line.
            post(page, () -> client.onPageStarted(view, url, null));
            post(page, () -> progress(chrome, 10));
            started = true;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reading stops at the end of the stream, or as soon as generation moves on. With no
            // stream (about:blank) the loop does not run and the page is empty.
            for (int n; in != null && page == generation && (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
                // With a known length the progress runs from 10 to 90 by share: 8192 of 20000
                // bytes gives 10 + 655360 / 20000 = 42. Without a length it adds 1 per KiB, capped
                // at 90: 8192 bytes gives 18.
                int now = length > 0 ? 10 + (int) (80 * bytes.size() / length) : Math.min(90, 10 + bytes.size() / 1024);
                post(page, () -> progress(chrome, now));
            }
            // The whole body is decoded as UTF-8 before the title is searched, so a title is
            // reported only after all bytes have arrived.
            Matcher title = TITLE.matcher(bytes.toString(StandardCharsets.UTF_8));
            if (title.find()) {
                String text = title.group(1).trim();
                post(page, () -> chrome.onReceivedTitle(view, text));
            }
        } catch (IOException e) {
            // An unknown host maps to ERROR_HOST_LOOKUP, a timeout to ERROR_TIMEOUT, and any other
            // IOException to ERROR_CONNECT.
            int code = e instanceof UnknownHostException ? WebViewClient.ERROR_HOST_LOOKUP
                    : e instanceof SocketTimeoutException ? WebViewClient.ERROR_TIMEOUT : WebViewClient.ERROR_CONNECT;
            // A failure before the start was posted still reports the start first, so the client
            // always hears of a start before the error.
            if (!started) {
                post(page, () -> client.onPageStarted(view, url, null));
            }
            post(page, () -> client.onReceivedError(view, request, new WebResourceError() {
                @Override
                public int getErrorCode() {
                    return code;
                }

                @Override
                public CharSequence getDescription() {
                    return String.valueOf(e);
                }
            }));
        }
        // Runs after success and after error alike. It marks the document complete, calls the
        // DOMContentLoaded listeners from a copy (a listener may register more), and then reports
        // 100 and the finish.
        post(page, () -> {
            parsed = true;
            if (document != null) {
                ScriptableObject.putProperty(document, "readyState", "complete");
            }
            for (Function listener : new ArrayList<>(onParsed)) {
                script(page, listener, null);
            }
            progress(chrome, 100);
            client.onPageFinished(view, url);
        });
    }

    /**
     * The check runs on the main thread when the callback comes due, not when it is posted, so a
     * stop that lands between the two still silences it.
     */
    private void post(int page, Runnable callback) {
        main.post(() -> {
            if (page == generation) {
                callback.run();
            }
        });
    }

    /**
     * Only rising values reach the client: after 42, a later 42 or 30 is dropped, and the final
     * 100 is reported once.
     */
    private void progress(WebChromeClient chrome, int now) {
        if (now > progress) {
            progress = now;
            chrome.onProgressChanged(view, now);
        }
    }

    /** Runs a script's source, or calls one of its functions, in the page; a script's error stops that script. */
    private void script(int page, Function function, String source) {
        // Script and function calls for a page that has been replaced or stopped do nothing.
        if (page != generation) {
            return;
        }
        Context context = Context.enter();
        try {
            // Level -1 makes Rhino interpret the script without generating classes.
            context.setOptimizationLevel(-1);
            // loadUrl resets window to null, so each page gets fresh globals on its first script.
            if (window == null) {
                window = context.initSafeStandardObjects();
                document = (ScriptableObject) context.newObject(window);
                ScriptableObject.putProperty(window, "window", window);
                ScriptableObject.putProperty(window, "document", document);
                // The state at the time the window is built: "loading" while bytes are still
                // arriving, and set to "complete" by the final post.
                ScriptableObject.putProperty(document, "readyState", parsed ? "complete" : "loading");
                ScriptableObject.putProperty(document, "addEventListener", function(args -> {
                    // Only a DOMContentLoaded listener that is a function is kept; any other event
                    // or argument is ignored.
                    if ("DOMContentLoaded".equals(Context.toString(args[0])) && args[1] instanceof Function) {
                        onParsed.add((Function) args[1]);
                    }
                    return null;
                }));
                ScriptableObject.putProperty(window, "requestAnimationFrame", function(args -> {
                    // The callback gets the page captured when the window was built, so a frame
                    // queued for an old page is dropped.
                    main.postDelayed(() -> script(page, (Function) args[0], null), FRAME_MS);
                    return null;
                }));
                ScriptableObject.putProperty(window, "prompt", function(args -> {
                    // The prompt goes to the current chrome client with the view's URL; the script
                    // receives null, and the result callback does nothing.
                    WebChromeClient chrome = getWebChromeClient() != null ? getWebChromeClient() : new WebChromeClient();
                    String message = args.length > 0 ? Context.toString(args[0]) : "";
                    String value = args.length > 1 ? Context.toString(args[1]) : "";
                    chrome.onJsPrompt(view, getUrl(), message, value, new JsPromptResult(result -> { }));
                    return null;
                }));
            }
            if (function != null) {
                // Functions from DOMContentLoaded and requestAnimationFrame get the uptime in
                // milliseconds as their single argument, with window as this.
                function.call(context, window, window, new Object[] {(double) SystemClock.uptimeMillis()});
            } else {
                context.evaluateString(window, source, getUrl(), 1, null);
            }
        } catch (RhinoException e) {
            // The error is printed and ends only this script; the page and later scripts carry on.
            System.out.println("[web page " + getUrl() + "] script error: " + e.getMessage());
        } finally {
            Context.exit();
        }
    }

    /**
     * Wraps a Java lambda as a callable for Rhino; the scope and this object are ignored, and the
     * result goes back to the script.
     */
    private static BaseFunction function(java.util.function.Function<Object[], Object> body) {
        return new BaseFunction() {
            @Override
            public Object call(Context context, Scriptable scope, Scriptable thisObject, Object[] args) {
                return body.apply(args);
            }
        };
    }

    @Implementation
    protected int getProgress() {
        return progress;
    }

    @Implementation
    protected void stopLoading() {
        // Ends the load in progress in the same way a new load does, without a new page starting.
        generation++;
    }

    @Implementation
    @Override
    protected void destroy() {
        generation++;
        super.destroy();
    }

    /** The page's own request, as the WebViewClient is asked about it. */
    private static final class MainFrameRequest implements WebResourceRequest {
        private final String url;
        private final Map<String, String> headers;

        MainFrameRequest(String url, Map<String, String> headers) {
            this.url = url;
            // Null headers become an empty map, so getRequestHeaders never returns null.
            this.headers = headers != null ? headers : Map.of();
        }

        @Override
        public Uri getUrl() {
            return Uri.parse(url);
        }

        @Override
        public boolean isForMainFrame() {
            return true;
        }

        @Override
        public boolean isRedirect() {
            return false;
        }

        @Override
        public boolean hasGesture() {
            return false;
        }

        @Override
        public String getMethod() {
            return "GET";
        }

        @Override
        public Map<String, String> getRequestHeaders() {
            return headers;
        }
    }
}
