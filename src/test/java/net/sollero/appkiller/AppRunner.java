/*
 * Runs the app once for inspection rather than asserting anything. It fakes an API 19 device with
 * two running apps and one started service through the helpers of AppKillerTest and
 * ServiceKillerTest. It then launches MainActivity from the package's launch intent. For each of
 * the two pages it prints every text and renders the window to a PNG named after the page title.
 */
package net.sollero.appkiller;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app in Robolectric, its host here, as the launcher does, on an API 19 device with a
 * few apps and services running; prints the text of each screen and saves it as
 * target/Apps.png and target/Services.png. Run with: mvn -B test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppKillerTest.DeviceActivityManager.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
        AppKillerTest.install("com.example.music", "Music", "/data/app/com.example.music-1.apk");
        AppKillerTest.install("com.example.notes", "Notes", "/data/app/com.example.notes-1.apk");
        AppKillerTest.runningApps("com.example.notes", "com.example.music");
        AppKillerTest.availableMemory(1572864000L);
        // The service has been active for 3725000 ms, so the services page shows 01:02:05.
        ServiceKillerTest.runningServices(ServiceKillerTest.service("com.example.music", "com.example.music.PlayerService", 201, true, 3725000L));

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.sollero.appkiller");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        for (int page = 0; page < 2; page++) {
            // Switching without smooth scrolling and then idling the main looper lets the page lay
            // out before it is read and drawn.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            String title = pager.getAdapter().getPageTitle(page).toString();
            System.out.println("== " + title);
            print(AppKillerTest.page(activity, page).getView());

            View root = activity.getWindow().getDecorView();
            // Draws the whole decor view, not just the page; native graphics mode is what makes
            // draw produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The file name comes from the page title, giving Apps.png and Services.png; the
            // target directory must already exist.
            try (FileOutputStream out = new FileOutputStream("target/" + title + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /**
     * Walks the view tree depth first and prints each TextView's text; other leaves, such as
     * images and the ad banner, print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
