/*
 * Shared harness for the app tests. serve writes the JSON that ApiServer answers from, and the
 * first call starts that server and puts its base URL in the api.url system property. start builds
 * MainActivity, screen selects a tab and finds the view of its fragment, and list takes that
 * screen's RecyclerView. waitFor pumps the main looper while real network threads do their work.
 * Tests call serve before start, so that the first requests already see their data.
 */
package kiki.challenge.dancefeelings.videotips;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import api.ApiServer;

import com.bumptech.glide.Glide;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app in Robolectric against the API stand-in (stubs/api), started once for the whole run
 * on a free port; each test sets the data it serves.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Overwritten by each serve call; ApiServer reads the file again for every request, so new
     * data applies from the next request on.
     */
    private static final Path DATA = Path.of("target", "api-data.json");

    static void serve(String json) throws IOException {
        Files.writeString(DATA, json);
        // api.url doubles as the "already started" flag: the server is never stopped, so one port
        // serves every test in the JVM.
        if (System.getProperty("api.url") == null) {
            // Port 0 lets the system pick a free port, which is read back from the bound address.
            int port = ApiServer.start(0, DATA.toFile()).getAddress().getPort();
            System.setProperty("api.url", "http://127.0.0.1:" + port + "/007Gods/mapp/");
        }
    }

    static void serveShipped() throws IOException {
        // Relative to the working directory the tests run in.
        serve(Files.readString(Path.of("stubs", "api-data.json")));
    }

    static MainActivity start() {
        // setup() takes the activity through create, start and resume, so its views exist and are
        // laid out.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Selects the tab and returns the view of its screen. */
    static View screen(MainActivity main, int tab, Class<? extends Fragment> screen) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(tab).select();
        // Runs the page change and fragment creation that the tab selection posted before the
        // fragments are searched.
        shadowOf(Looper.getMainLooper()).idle();
        // The adapter keeps more than one page alive, so the first fragment of the requested class
        // is taken.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (screen.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError(screen + " not shown");
    }

    static RecyclerView list(View screen) {
        return screen.findViewById(R.id.updatesRecycle);
    }

    /** Lets the main looper run, as the app's network callbacks arrive on it, until done. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds: each moves the looper clock 10 ms, running posted callbacks, and
        // sleeps 10 ms so background threads can finish. That gives about 10 s of both before
        // giving up.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Fails the test if the condition never held.
        assertTrue(done.getAsBoolean());
    }

    @After
    public void tearDownGlide() {
        // Glide is a process-wide singleton; tearing it down keeps the next test's fresh
        // application from reusing it.
        Glide.tearDown();
    }
}
