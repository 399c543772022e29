package cn.veltanix.netmaster.testing;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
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
 * {@code launch.taps} view id names tapped in order on the screen in front; {@code launch.pause} seconds before
 * each tap (default 3); {@code launch.server} the stand-in server (default http://127.0.0.1:8080);
 * {@code launch.png} where the last screen is saved (default target/screen.png); {@code launch.permissions=deny}
 * refuses what the app asks for in the system's permission dialog (default: the user allows it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launcher {

    private static final long STEP_MS = 50;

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
        AppStart.onWifi(app);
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

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(name + " is not in the build", e);
        }
    }

    /** The dialog in front, else the activity in front. */
    private View front() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        if (stack.isEmpty()) {
            // no screen: a service's window over the others (the newest), else the widgets on the home screen
            List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
            return windows.isEmpty() ? homeScreen : windows.get(windows.size() - 1);
        }
        return stack.peek().get().getWindow().getDecorView();
    }

    private void tap(String idName) {
        View root = front();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        View view = root == null || id == 0 ? null : root.findViewById(id);
        if (view == null) {
            System.out.println("[host] tap " + idName + ": no such view on the screen");
            return;
        }
        System.out.println("[host] tap " + idName);
        view.performClick();
    }

    private void print() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        View root = front();
        List<String> lines = new ArrayList<>();
        if (root != null) {
            // a frame, as the device draws one: scrolls (e.g. the pager's) move on while drawing
            Picture frame = new Picture();
            root.draw(frame.beginRecording(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1)));
            frame.endRecording();
            collect(root, lines);
        }
        String screen = String.join("\n", lines);
        if (!screen.equals(lastScreen)) {
            lastScreen = screen;
            System.out.println("---- screen ----\n" + screen);
        }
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
        View root = stack.isEmpty() ? null : stack.peek().get().getWindow().getDecorView();
        if (root == null || root.getWidth() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View decor = dialog.getWindow().getDecorView();
            Canvas canvas = new Canvas(bitmap);
            canvas.translate((root.getWidth() - decor.getWidth()) / 2f, (root.getHeight() - decor.getHeight()) / 2f);
            decor.draw(canvas);
        }
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[host] screen saved to " + file.getAbsolutePath());
    }
}
