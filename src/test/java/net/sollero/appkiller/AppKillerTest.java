/*
 * Drives the apps page end to end under Robolectric. The package manager and activity manager
 * shadows are filled with installed packages, running processes and free memory, then MainActivity
 * is launched and the page's list, texts, toast and started intents are checked. The static
 * helpers are also used by the other test classes, so changing install, runningApps or
 * availableMemory changes those tests too. Tests that tap or kill change the fake device first,
 * because those actions reload the list from it.
 */
package net.sollero.appkiller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppKillerTest.DeviceActivityManager.class)
public class AppKillerTest {

    /** Stands in for the device: each pid uses as many KB as its number, and every kill is kept. */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        /**
         * Static so tests can read the kills without reaching the shadow instance; it outlives
         * each test, hence the clear in setUp.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // Reported memory comes only from this field; runningApps numbers pids from 100,
                // so the second process listed shows 101 KB.
                infos[i].otherPss = pids[i];
            }
            return infos;
        }

        @Override
        protected void killBackgroundProcesses(String packageName) {
            // Records each call in order instead of killing, so tests can compare it with the
            // order of the list.
            killed.add(packageName);
        }
    }

    static ShadowActivityManager activityManager() {
        return shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class));
    }

    /**
     * Registers a package labelled by its nonLocalizedLabel with version 1.0 always; tests give a
     * /system/app source dir to apps expected to be left off the lists.
     */
    static void install(String packageName, String label, String sourceDir) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = sourceDir;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static void runningApps(String... names) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Pids are 100 plus the position, which keeps each row's pid-based memory predictable.
            processes.add(new ActivityManager.RunningAppProcessInfo(names[i], 100 + i, null));
        }
        activityManager().setProcesses(processes);
    }

    static void availableMemory(long bytes) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Given in bytes while the screen shows kilobytes: 1572864000 becomes 1536000 KB and 2048
        // becomes 2 KB.
        memoryInfo.availMem = bytes;
        activityManager().setMemoryInfo(memoryInfo);
    }

    static Fragment page(MainActivity activity, int position) {
        // FragmentPagerAdapter tags each fragment as android:switcher: plus the pager id and
        // position, so this finds the instance the pager created.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private MainActivity activity;
    private ListView list;

    /** An API 19 device, whose running apps come from getRunningAppProcesses. */
    @Before
    public void setUp() {
        DeviceActivityManager.killed.clear();
        // Both the int and the string SDK fields are set, since longTapOpensAppDetails shows the
        // long-press path follows the string one while SDK_INT stays 19.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "19");
        // Beta is installed and run before Alpha so the label order checked later cannot come from
        // insertion order.
        install("com.example.beta", "Beta", "/data/app/com.example.beta-1.apk");
        install("com.example.alpha", "Alpha", "/data/app/com.example.alpha-1.apk");
        install("com.android.phone", "Phone", "/system/app/Phone.apk");
        // The phone package sits under /system/app and is expected to be left out; these four
        // processes are expected to give two rows.
        runningApps("com.example.beta", "com.example.alpha", "com.android.phone", "com.example.alpha:remote");
        availableMemory(1572864000L);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list is looked up once; tests assert on this same ListView after it reloads.
        list = (ListView) page(activity, 0).getView().findViewById(android.R.id.list);
    }

    @Test
    public void startShowsBothScreensWithTheirBanners() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("Apps", pager.getAdapter().getPageTitle(0));
        assertEquals("Services", pager.getAdapter().getPageTitle(1));
        assertTrue(page(activity, 0) instanceof AppKiller);
        assertTrue(page(activity, 1) instanceof ServiceKiller);

        pager.setCurrentItem(1);
        assertTrue(page(activity, 1).isVisible());
        assertTrue(page(activity, 0).getView().findViewById(R.id.adView) instanceof AdView);
        assertTrue(page(activity, 1).getView().findViewById(R.id.adView) instanceof AdView);
    }

    @Test
    public void listsRunningNonSystemAppsByLabel() {
        assertEquals("System Available Memory : 1536000 KB", text(activity.findViewById(android.R.id.content), R.id.txtTotalMemory));
        assertEquals("click Process, to kill\nlong click, to show App info", ShadowToast.getTextOfLatestToast());
        // Alpha comes first although Beta runs first, because rows are ordered by label.
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        assertEquals("Alpha (ver.1.0)", text(first, R.id.ProcessName));
        // Alpha was the second process, pid 101, which the fake reports as 101 KB.
        assertEquals("Memory :101 KB", text(first, R.id.MemoryUsage));
        assertEquals("com.example.alpha", text(first, R.id.txtPackage));
        assertEquals("Beta (ver.1.0)", text(list.getChildAt(1), R.id.ProcessName));
    }

    @Test
    public void tapKillsThatAppAndReloads() {
        // The device state changes before the tap so the reload after the kill shows only what is
        // still running.
        runningApps("com.example.beta");
        availableMemory(2048L);
        // Position 1 is Beta because rows are sorted by label.
        list.performItemClick(list.getChildAt(1), 1, 1);

        assertEquals(Arrays.asList("com.example.beta"), DeviceActivityManager.killed);
        assertEquals(1, list.getCount());
        assertEquals("System Available Memory : 2 KB", text(activity.findViewById(android.R.id.content), R.id.txtTotalMemory));
    }

    @Test
    public void longTapOpensAppDetails() {
        list.getChildAt(0).performLongClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", intent.getAction());
        assertEquals("package:com.example.alpha", intent.getDataString());

        // Releases before 2.3 open the settings screen by class, with the package in an extra.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "8");
        list.getChildAt(0).performLongClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.InstalledAppDetails", intent.getComponent().getClassName());
        assertEquals("com.example.alpha", intent.getStringExtra("pkg"));

        // SDK 7 takes a further path, passing the package under a differently named extra.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "7");
        list.getChildAt(0).performLongClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.alpha", intent.getStringExtra("com.android.settings.ApplicationPkgName"));
    }

    @Test
    public void killAllKillsEveryListedAppAndReloads() {
        // Only the system app keeps running, so the reload after Kill All leaves the list empty;
        // the kills follow the list order, Alpha then Beta.
        runningApps("com.android.phone");
        activity.findViewById(R.id.btnAllKill).performClick();

        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta"), DeviceActivityManager.killed);
        assertEquals(0, list.getCount());
    }
}
