/*
 * Sets up Robolectric UI tests: before each test an ApiServer is started on port 0, and its base
 * URL is published through the zendelio.api.url system property. After each test the server is
 * stopped. Subclasses call start() to open MainActivity. They then drive it with idle(),
 * waitUntil() and waitFor(), and find screens with find() and text with findText(). Subclasses may
 * replace the server field with a new instance, and stopServer() stops whichever one is current.
 */
package ir.zendelio.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ir.zendelio.android.ui.activity.MainActivity;
import ir.zendelio.stub.ApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Starts the stand-in API server on loopback, points the app at it and opens MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer(0);
        server.start();
        System.setProperty("zendelio.api.url", server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity start() {
        // setup() takes the activity through its whole start-up lifecycle, and idle() then runs
        // whatever that lifecycle posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            // idleFor moves the paused looper's clock forward 50 ms so delayed posts run. The real
            // sleep gives other threads time to deliver replies before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** The visible fragment of the given class, searched through all nested fragment managers. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T find(Class<T> type) {
        return (T) find(activity.getSupportFragmentManager(), f -> type.isInstance(f));
    }

    private Fragment find(FragmentManager manager, Predicate<Fragment> test) {
        for (Fragment fragment : manager.getFragments()) {
            // A hidden or detached fragment is skipped along with its children. The search is
            // depth first, and the first match wins.
            if (fragment.isHidden() || !fragment.isAdded()) continue;
            if (test.test(fragment)) return fragment;
            Fragment child = find(fragment.getChildFragmentManager(), test);
            if (child != null) return child;
        }
        return null;
    }

    protected <T extends Fragment> T waitFor(Class<T> type) {
        waitUntil(() -> find(type) != null);
        return find(type);
    }

    /** A visible TextView under root whose text contains text. */
    protected static TextView findText(View root, String text) {
        // isShown() requires the view and every ancestor to be visible. Matching is by substring,
        // so the first view in tree order that contains the text is returned.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
