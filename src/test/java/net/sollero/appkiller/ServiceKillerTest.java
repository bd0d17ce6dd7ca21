/*
 * Checks the services page against services registered on Robolectric's default activity manager
 * shadow. Unlike AppKillerTest it adds no custom shadow, so stopping is seen through the services
 * the application shadow records as stopped. setUp lists three services, launches MainActivity and
 * takes the list from the second page. Tests replace the service list before acting so that the
 * next reload is visible.
 */
package net.sollero.appkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceKillerTest {

    static ActivityManager.RunningServiceInfo service(String packageName, String className, int pid, boolean started, long activeFor) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(packageName, className);
        // The process name equals the package, and the row shows it with the pid, as in
        // com.example.music (pid:201).
        info.process = packageName;
        info.pid = pid;
        info.started = started;
        // The start time is derived from the clock so the page shows the given duration: 3725000
        // ms is 3725 s, one hour two minutes five seconds, shown as 01:02:05.
        info.activeSince = SystemClock.elapsedRealtime() - activeFor;
        return info;
    }

    static void runningServices(ActivityManager.RunningServiceInfo... services) {
        AppKillerTest.activityManager().setServices(Arrays.asList(services));
    }

    private ListView list;

    @Before
    public void setUp() {
        AppKillerTest.install("com.example.music", "Music", "/data/app/com.example.music-1.apk");
        AppKillerTest.install("com.android.phone", "Phone", "/system/app/Phone.apk");
        // The sync service's package lookup fails: it is listed with no icon.
        runningServices(service("com.example.music", "com.example.music.PlayerService", 201, true, 3725000L),
                service("com.example.sync", "com.example.sync.AccountService", 202, false, 0L),
                service("com.android.phone", "com.android.phone.CallService", 203, true, 1000L));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Position 1 of the pager is the services page.
        list = ((ServiceKiller) AppKillerTest.page(activity, 1)).getListView();
    }

    @Test
    public void listsRunningNonSystemServicesByClassAndReloadsEveryFiveSeconds() {
        // Three services yield two rows because the service in the /system/app package is left
        // out.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("com.example.music (pid:201)", AppKillerTest.text(first, R.id.ProcessName));
        assertEquals("STARTED", AppKillerTest.text(first, R.id.Started));
        assertEquals("01:02:05", AppKillerTest.text(first, R.id.ActiveSince));
        assertEquals("com.example.music.PlayerService", AppKillerTest.text(first, R.id.ClassName));
        assertNotNull(((ImageView) first.findViewById(R.id.IconDisplay)).getDrawable());
        View second = list.getChildAt(1);
        assertEquals("STOPPED", AppKillerTest.text(second, R.id.Started));
        assertEquals("com.example.sync.AccountService", AppKillerTest.text(second, R.id.ClassName));
        assertNull(((ImageView) second.findViewById(R.id.IconDisplay)).getDrawable());

        runningServices(service("com.example.music", "com.example.music.PlayerService", 201, true, 3725000L));
        // Advancing the main looper by five seconds fires the periodic reload, which picks up the
        // shortened list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, list.getCount());
    }

    @Test
    public void tapStopsThatServiceAndReloads() {
        runningServices(service("com.example.music", "com.example.music.PlayerService", 201, true, 3725000L));
        // Row 1 is the sync service; the list is replaced first so the reload after stopping shows
        // one row.
        list.performItemClick(list.getChildAt(1), 1, 1);

        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        // The stop intent carries the service's class name both as its action and in its
        // component.
        assertEquals("com.example.sync.AccountService", stopped.getAction());
        assertEquals(new ComponentName("com.example.sync", "com.example.sync.AccountService"), stopped.getComponent());
        assertEquals(1, list.getCount());
    }
}
