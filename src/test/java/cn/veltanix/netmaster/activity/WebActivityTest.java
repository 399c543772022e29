/*
 * Starts WebActivity with a url extra, in the form the settings tab sends for the privacy page.
 * Through the WebView shadow it checks that exactly that URL was the last one loaded.
 * AppStart.withStandIn prepares the application first.
 */
package cn.veltanix.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/** The web page screen loads the URL it is given. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebActivityTest {

    @Test
    public void loadsTheUrlOfItsExtra() {
        AppStart.withStandIn();
        // as the settings tab opens the privacy page
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("url", "https://app.example/ST_privacy.html");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        assertEquals("https://app.example/ST_privacy.html", shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
    }
}
