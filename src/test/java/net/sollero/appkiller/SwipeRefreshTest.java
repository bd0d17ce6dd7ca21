/*
 * Checks the apps page's pull-to-refresh with real view animations and drawing. A pull from the
 * top of a one-row list reloads it to twelve rows. Scrolling the list away from its top disables
 * the refresh layout.
 */
package net.sollero.appkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppKillerTest.DeviceActivityManager.class)
public class SwipeRefreshTest {

    @Test
    public void pullDownReloadsTheListOnlyAtItsTop() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        AppKillerTest.install("com.example.alpha", "Alpha", "/data/app/com.example.alpha-1.apk");
        // Twelve apps are installed but only the first runs at launch, so a successful refresh
        // shows as the count going from 1 to 12.
        String[] running = new String[12];
        for (int i = 0; i < running.length; i++) {
            running[i] = "com.example.app" + (10 + i);
            AppKillerTest.install(running[i], "App " + (10 + i), "/data/app/" + running[i] + "-1.apk");
        }
        AppKillerTest.runningApps("com.example.app10");
        // Real animations and draw traversals let the spinner actually animate, and the refresh
        // waits for that animation to end.
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout);
        ListView list = (ListView) swipe.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        assertTrue(swipe.isEnabled());

        // The running list grows only now, so twelve rows can only come from a reload triggered by
        // the pull.
        AppKillerTest.runningApps(running);
        long time = SystemClock.uptimeMillis();
        // The gesture starts near the top and moves down in 20 px steps to 600, a 590 px pull,
        // then lifts; every event shares one timestamp.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 600, 0));
        // The refresh starts when the spinner's animation ends; a spinner that never stops keeps
        // posting frames, so the looper runs a bounded number of tasks.
        for (int task = 0; task < 300 && list.getCount() < 12; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        assertEquals(12, list.getCount());

        // Scrolled down, a pull scrolls the list back instead of refreshing.
        list.setSelection(6);
        // Idling lets the scroll finish, after which the layout's enabled state reflects that the
        // list is no longer at its top.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(swipe.isEnabled());
    }
}
