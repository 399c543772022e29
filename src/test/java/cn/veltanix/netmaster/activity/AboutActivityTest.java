/*
 * Checks the About screen under Robolectric. After AppStart.withStandIn prepares the app, it
 * builds AboutActivity and reads the version label. It then taps the first link span of each of
 * two text views and expects each tap to start a VIEW intent whose data is that view's own text.
 */
package cn.veltanix.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.testing.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** The About page: the app's version and two links that open. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndOpensTheLinks() {
        AppStart.withStandIn();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

        assertEquals("版本：1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        for (int id : new int[]{R.id.tv_home_page, R.id.tv_caict_home_page}) {
            TextView link = about.findViewById(id);
            // The spans are taken over the whole text, but only the first is tapped, so each view
            // needs at least one URLSpan or spans[0] throws.
            URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
            spans[0].onClick(link);
            // getNextStartedActivity removes the recorded intent, so each pass of the loop sees
            // only the intent its own tap started.
            Intent opened = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link.getText().toString(), opened.getDataString());
        }
    }
}
