package cn.veltanix.netmaster.testing;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.veltanix.netmaster.activity.GlobalApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

/**
 * The app's host: starts the app the way Android does and runs it in real time. Not a test: surefire runs it
 * only when named, e.g.
 * {@code mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dlaunch.taps=privacy_agree}.
 *
 * <p>Options (-D): {@code launch.component} a manifest component to start instead of the launcher activity
 * (e.g. .activity.AboutActivity; a service is started, an app widget placed on the home screen); {@code launch.consent=true} the privacy consent given earlier, as on a device
 * where the user agreed before (the app then starts what lies behind it); {@code launch.seconds} how long the app runs (default 30);
 * {@code launch.taps} view id names (or {@code text:} and the text a view shows) tapped in order in the windows in
 * front; {@code launch.pause} seconds before
 * each tap (default 3); {@code launch.server} the stand-in server (default http://127.0.0.1:8080);
 * {@code launch.png} where the last screen is saved (default target/screen.png); {@code launch.permissions=deny}
 * refuses what the app asks for in the system's permission dialog (default: the user allows it);
 * {@code launch.ssid}, {@code launch.bssid} the Wi-Fi network and access point the device is on;
 * {@code launch.roam} the second at which it roams to the network's other access point;
 * {@code launch.network=mobile} on mobile data instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi", shadows = HostWebView.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launcher {

    private static final long STEP_MS = 50;
    /** The home's two access points. */
    private static final String[] HOME_APS = {"3c:84:6a:9e:41:20", "3c:84:6a:9e:41:28"};

    private final String ssid = System.getProperty("launch.ssid", "Home-5F");

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private Application app;
    private String lastScreen = "";
    private Toast lastToast;
    private View homeScreen;

    @Test
    public void run() throws Exception {
        String server = System.getProperty("launch.server", "http://127.0.0.1:8080");
        // the app's settings, before the Application starts
        AppStart.pointAt(server);
        app = RuntimeEnvironment.getApplication();
        connect();
        // the device's animations are off, as on a test device: a running animation would drive Robolectric's
        // clock ahead of real time
        ValueAnimator.setDurationScale(0f);
        // the device has a phone's status bar (24 dp at the top), and its windows get its insets; Robolectric's
        // display has none unless asked, through its SystemUi, which is not public
        Class<?> systemUi = load("org.robolectric.shadows.SystemUi");
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callStaticMethod(systemUi, "systemUiForDefaultDisplay"),
                "setStatusBarBehavior", ReflectionHelpers.ClassParameter.from(
                        load("org.robolectric.shadows.SystemUi$StatusBarBehavior"),
                        ReflectionHelpers.getStaticField(systemUi, "STANDARD_STATUS_BAR")));
        // the device's media framework plays any source, a minute long, half a second after it is asked to prepare
        // (Robolectric's refuses a source it has no media info for)
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 500));
        if (Boolean.getBoolean("launch.consent")) {
            app.getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE).edit().putBoolean("privacy_asked", true).apply();
            ((GlobalApp) app).initWithPermission();
        }

        String component = System.getProperty("launch.component", "");
        Intent first = component.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app.getPackageName(),
                        component.startsWith(".") ? app.getPackageName() + component : component);
        start(first);

        long seconds = Long.parseLong(System.getProperty("launch.seconds", "30"));
        long roam = (long) (Double.parseDouble(System.getProperty("launch.roam", "-1")) * 1000);
        long pause = (long) (Double.parseDouble(System.getProperty("launch.pause", "3")) * 1000);
        String taps = System.getProperty("launch.taps", "");
        Deque<String> toTap = new ArrayDeque<>(taps.isEmpty() ? List.of() : Arrays.asList(taps.split(",")));
        long begin = System.nanoTime();
        long last = begin;
        long nextTap = pause;
        try {
            for (long now = 0; now < seconds * 1000; now = (System.nanoTime() - begin) / 1_000_000) {
                Thread.sleep(STEP_MS);
                long tick = System.nanoTime();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(tick - last));
                last = tick;
                hostStep();
                if (roam >= 0 && now >= roam) {
                    roam();
                    roam = -1;
                }
                if (!toTap.isEmpty() && now >= nextTap) {
                    tap(toTap.poll().trim());
                    nextTap = now + pause;
                }
                print();
            }
        } finally {
            savePng(new File(System.getProperty("launch.png", "target/screen.png")));
        }
    }

    /**
     * The device's network, as a phone has one: on mobile data with launch.network=mobile, else on the Wi-Fi
     * access point launch.bssid of the network launch.ssid, a home with a second access point, with neighbours.
     */
    private void connect() {
        if ("mobile".equals(System.getProperty("launch.network"))) {
            System.out.println("[host] on mobile data (LTE)");
            TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            shadowOf(telephony).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
            shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
            shadowOf(telephony).setSimOperator("46001");
            shadowOf(telephony).setNetworkOperator("46001");
            shadowOf(telephony).setNetworkOperatorName("中国联通");
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                            TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
            return;
        }
        AppStart.onWifi(app);
        String bssid = System.getProperty("launch.bssid", HOME_APS[0]);
        associate(bssid, -48);
        System.out.println("[host] on Wi-Fi " + ssid + " at " + bssid);
    }

    /** Joins the home's access point with the given signal, the other one and the neighbours in the scan list. */
    private void associate(String bssid, int rssi) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        String other = bssid.equalsIgnoreCase(HOME_APS[1]) ? HOME_APS[0] : HOME_APS[1];
        // the home's access points on channels 6 and 36, the neighbours' on 6, 11 and 149
        int frequency = bssid.equalsIgnoreCase(HOME_APS[1]) ? 5180 : 2437;
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(info).setRssi(rssi);
        shadowOf(info).setFrequency(frequency);
        shadowOf(info).setLinkSpeed(frequency > 5000 ? 866 : 144);
        shadowOf(info).setMacAddress("a2:4f:31:7c:05:e9");
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(info).setInetAddress(address(192, 168, 31, 105));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = packed(192, 168, 31, 105);
        dhcp.gateway = dhcp.dns1 = dhcp.serverAddress = packed(192, 168, 31, 1);
        dhcp.netmask = packed(255, 255, 255, 0);
        shadowOf(wifi).setDhcpInfo(dhcp);
        shadowOf(wifi).setScanResults(new ArrayList<>(List.of(
                ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", rssi, frequency),
                ShadowScanResult.newInstance(ssid, other, "[WPA2-PSK-CCMP][ESS]", rssi - 17, frequency > 5000 ? 2437 : 5180),
                ShadowScanResult.newInstance("ChinaNet-7F2A", "8c:53:c3:7f:2a:10", "[WPA2-PSK-CCMP][ESS]", -71, 2437),
                ShadowScanResult.newInstance("TP-LINK_5C1E", "50:bd:5f:5c:1e:22", "[WPA-PSK-CCMP][ESS]", -80, 2462),
                ShadowScanResult.newInstance("CMCC-k9Qx", "d4:6e:0e:41:9b:07", "[WPA2-PSK-CCMP][ESS]", -84, 5745))));
    }

    /** The device roams to the home's other access point, with the broadcasts a phone sends. */
    private void roam() {
        WifiInfo before = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        String to = before.getBSSID().equalsIgnoreCase(HOME_APS[1]) ? HOME_APS[0] : HOME_APS[1];
        System.out.println("[host] roam from " + before.getBSSID() + " to " + to);
        associate(to, -45);
        NetworkInfo network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        WifiInfo after = ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, network).putExtra(WifiManager.EXTRA_BSSID, to)
                .putExtra(WifiManager.EXTRA_WIFI_INFO, after));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                .putExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
    }

    private static InetAddress address(int... bytes) {
        try {
            return InetAddress.getByAddress(new byte[] {(byte) bytes[0], (byte) bytes[1], (byte) bytes[2], (byte) bytes[3]});
        } catch (UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** An IPv4 address as DhcpInfo keeps it (the first byte lowest). */
    private static int packed(int... bytes) {
        return bytes[0] | bytes[1] << 8 | bytes[2] << 16 | bytes[3] << 24;
    }

    /** Starts what the app asked for and closes the screens that finished, as Android would. */
    private void hostStep() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            start(intent);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            startService(intent);
        }
        ActivityController<? extends Activity> top = stack.peek();
        stack.removeIf(controller -> {
            if (!controller.get().isFinishing()) {
                return false;
            }
            (controller == top ? controller.pause().stop() : controller).destroy();
            return true;
        });
        if (top != stack.peek() && !stack.isEmpty()) {
            stack.peek().restart().start().resume();
        }
    }

    private void start(Intent intent) {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) && !stack.isEmpty()) {
            answerPermissions(stack.peek().get());
            return;
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
            if (app.getPackageManager().resolveService(intent, 0) != null) {
                startService(intent);
            } else if (!placeWidget(intent)) {
                System.out.println("[host] no activity of the app for " + intent + ", not opened");
            }
            return;
        }
        ActivityInfo activity = info.activityInfo;
        System.out.println("[host] start " + activity.name);
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        stack.push(Robolectric.buildActivity(load(activity.name).asSubclass(Activity.class),
                intent.setClassName(activity.packageName, activity.name)).setup());
    }

    /** The system's permission dialog, answered as the user would: allow, or deny with launch.permissions=deny. */
    private void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        boolean allow = !"deny".equals(System.getProperty("launch.permissions"));
        System.out.println("[host] permission dialog " + Arrays.toString(request.requestedPermissions)
                + (allow ? ": allowed" : ": denied"));
        if (allow) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // the way the system hands the dialog's answer back to the activity
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, answer));
    }

    private void startService(Intent intent) {
        ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
        if (info == null) {
            System.out.println("[host] no service for " + intent);
            return;
        }
        System.out.println("[host] start service " + info.serviceInfo.name);
        Robolectric.buildService(load(info.serviceInfo.name).asSubclass(Service.class),
                intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name)).create().startCommand(0, 1);
    }

    /** Places the app widget that the intent names on the home screen, as a home app does; false for no widget. */
    private boolean placeWidget(Intent intent) {
        ActivityInfo receiver;
        try {
            receiver = app.getPackageManager().getReceiverInfo(intent.getComponent(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
        int xml = receiver.metaData == null ? 0 : receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        if (xml == 0) {
            return false;
        }
        try (XmlResourceParser parser = app.getResources().getXml(xml)) {
            while (parser.next() != XmlPullParser.START_TAG) {
                // to the appwidget-provider element
            }
            int layout = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "initialLayout", 0);
            ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
            System.out.println("[host] place widget " + receiver.name);
            homeScreen = widgets.getViewFor(widgets.createWidget(load(receiver.name).asSubclass(AppWidgetProvider.class), layout));
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    /** The icons of the widget on the home screen, which shows them and no text, by resource name. */
    private void icons(View view, List<String> lines) {
        int res = view instanceof ImageView && ((ImageView) view).getDrawable() != null
                ? shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() : 0;
        if (res > 0) {
            lines.add("[icon " + app.getResources().getResourceEntryName(res) + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                icons(((ViewGroup) view).getChildAt(i), lines);
            }
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + " is not in the build", e);
        }
    }

    /**
     * The windows in front, newest first: the top screen's window with its dialogs and popup windows, a service's
     * windows over them, else the widgets on the home screen.
     */
    private List<View> windows() {
        Activity top = stack.isEmpty() ? null : stack.peek().get();
        List<View> windows = new ArrayList<>();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            Context owner = window.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (window.getVisibility() == View.VISIBLE && (!(owner instanceof Activity) || owner == top)) {
                windows.add(0, window);
            }
        }
        if (top != null && !windows.contains(top.getWindow().getDecorView())) {
            windows.add(top.getWindow().getDecorView());
        }
        // a service's windows (system types) lie over the app's
        windows.sort(Comparator.comparing(window -> type(window) < WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW));
        if (top == null && homeScreen != null) {
            if (homeScreen.getWidth() == 0) {
                // the home screen lays the widget out across its width
                DisplayMetrics screen = app.getResources().getDisplayMetrics();
                homeScreen.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
                homeScreen.layout(0, 0, homeScreen.getMeasuredWidth(), homeScreen.getMeasuredHeight());
            }
            windows.add(homeScreen);
        }
        return windows;
    }

    private static int type(View window) {
        return window.getLayoutParams() instanceof WindowManager.LayoutParams
                ? ((WindowManager.LayoutParams) window.getLayoutParams()).type : WindowManager.LayoutParams.TYPE_APPLICATION;
    }

    /** A window that takes every touch, as a dialog or a screen does; a touch outside a popup window goes on below. */
    private static boolean modal(View window) {
        return !(window.getLayoutParams() instanceof WindowManager.LayoutParams) || (((WindowManager.LayoutParams) window.getLayoutParams()).flags
                & (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)) == 0;
    }

    /** Taps a view by its id name, or by the text it shows ("text:..."), in the windows in front. */
    private void tap(String target) {
        String text = target.startsWith("text:") ? target.substring("text:".length()).trim() : null;
        int id = 0;
        if (text == null) {
            id = app.getResources().getIdentifier(target, "id", app.getPackageName());
            if (id == 0) {
                id = app.getResources().getIdentifier(target, "id", "android");
            }
        }
        for (View window : windows()) {
            View view = text != null ? findText(window, text) : id == 0 ? null : window.findViewById(id);
            if (view != null) {
                System.out.println("[host] tap " + target);
                touch(view);
                return;
            }
            if (modal(window)) {
                break;
            }
        }
        System.out.println("[host] tap " + target + ": no such view on the screen");
    }

    /** The view on the screen that shows the text. */
    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger's tap on the view: the nearest clickable view under it takes it, or the list it is a row of. */
    private static void touch(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private void print() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        List<String> lines = new ArrayList<>();
        for (View window : shown()) {
            // a frame, as the device draws one: scrolls (e.g. the pager's) move on while drawing
            Picture frame = new Picture();
            window.draw(frame.beginRecording(Math.max(window.getWidth(), 1), Math.max(window.getHeight(), 1)));
            frame.endRecording();
            collect(window, lines);
            if (window == homeScreen) {
                icons(window, lines);
            }
        }
        String screen = String.join("\n", lines);
        if (!screen.equals(lastScreen)) {
            lastScreen = screen;
            System.out.println("---- screen ----\n" + screen);
        }
    }

    /** What the screen shows, bottom first: the windows in front down to the first that covers what lies below. */
    private List<View> shown() {
        List<View> shown = new ArrayList<>();
        for (View window : windows()) {
            shown.add(0, window);
            if (modal(window)) {
                break;
            }
        }
        return shown;
    }

    private static void collect(View view, List<String> lines) {
        // only what is on the screen (not, e.g., the pager's neighbour pages)
        if (view.getVisibility() != View.VISIBLE
                || !(view instanceof WebView || view.getGlobalVisibleRect(new Rect()))) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                lines.add(text.toString());
            }
        } else if (view instanceof WebView) {
            lines.add("[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), lines);
            }
        }
    }

    private void savePng(File file) throws IOException {
        DisplayMetrics screen = app.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the home screen's wallpaper
        canvas.drawColor(Color.DKGRAY);
        for (View window : shown()) {
            // where the window manager puts the window (a dialog in the middle, a share panel at the bottom)
            WindowManager.LayoutParams params = window.getLayoutParams() instanceof WindowManager.LayoutParams
                    ? (WindowManager.LayoutParams) window.getLayoutParams() : new WindowManager.LayoutParams();
            Rect frame = new Rect();
            Gravity.apply(params.gravity == 0 ? Gravity.CENTER : params.gravity, window.getWidth(), window.getHeight(),
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), params.x, params.y, frame);
            canvas.save();
            canvas.translate(frame.left, window == homeScreen ? 0 : frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] screen saved to " + file.getAbsolutePath());
    }
}
