/*
 * Checks the launch path: Splash starts MainActivity after exactly 1500 ms of main-looper time and
 * finishes itself. MainActivity, built from that intent, shows three tabs titled in the order of
 * its TITLES.
 */
package kiki.challenge.dancefeelings.videotips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

public class StartTest extends AppTest {

    @Test
    public void splashOpensMainActivityWithThreeTabs() throws Exception {
        serveShipped();
        ShadowChoreographer.setPaused(true);
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Built from the captured intent, so the activity gets whatever the splash put into it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Videos", tabs.getTabAt(0).getText());
        assertEquals("Tips", tabs.getTabAt(1).getText());
        assertEquals("Kiki Challenge", tabs.getTabAt(2).getText());
    }
}
