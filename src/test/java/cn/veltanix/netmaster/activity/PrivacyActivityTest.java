/*
 * Walks the first-start path. MainActivity, with no stored consent, starts PrivacyActivity and
 * finishes itself. setUp builds the privacy page from that same intent and checks that its confirm
 * bar is visible and that its WebView loaded the bundled privacy HTML asset. Each test taps agree
 * or disagree, then reads SP_AppInfo and the next started intent to see the outcome.
 */
package cn.veltanix.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import cn.veltanix.netmaster.R;
import cn.veltanix.netmaster.testing.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A first start: the launcher screen hands over to the privacy page, whose answer decides what follows. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PrivacyActivityTest {

    private SharedPreferences prefs;
    private PrivacyActivity privacy;

    @Before
    public void setUp() {
        Context app = AppStart.withStandIn();
        prefs = app.getSharedPreferences("SP_AppInfo", Context.MODE_PRIVATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The intent MainActivity recorded is reused, so PrivacyActivity gets whatever extras the
        // launcher screen put on it.
        Intent shown = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(main.isFinishing());
        privacy = Robolectric.buildActivity(PrivacyActivity.class, shown).setup().get();
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.view_confirm).getVisibility());
        assertEquals("file:///android_asset/ST_privacy.html",
                shadowOf((WebView) privacy.findViewById(R.id.web)).getLastLoadedUrl());
    }

    @Test
    public void agreeStoresTheConsentAndOpensTheMainScreen() {
        privacy.findViewById(R.id.privacy_agree).performClick();
        // Agreement is stored under privacy_asked, the flag GlobalAppTest sets by hand to pass the
        // consent gate.
        assertTrue(prefs.getBoolean("privacy_asked", false));
        assertEquals(MainActivity.class.getName(),
                shadowOf(privacy).getNextStartedActivity().getComponent().getClassName());
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void disagreeClosesAndStoresNothing() {
        privacy.findViewById(R.id.privacy_disagree).performClick();
        assertTrue(privacy.isFinishing());
        // Disagreeing leaves no key at all, so the state matches a first start and setUp's path
        // would show the privacy page again.
        assertFalse(prefs.contains("privacy_asked"));
        assertNull(shadowOf(privacy).getNextStartedActivity());
    }
}
