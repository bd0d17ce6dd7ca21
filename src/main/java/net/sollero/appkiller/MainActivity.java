/*
 * Hosts two swipeable pages in one activity. The layout's pager gets an adapter that builds an
 * AppKiller fragment at position 0 and a ServiceKiller at the other position. Each page is titled
 * from the apps or services string.
 */
package net.sollero.appkiller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Launcher activity: pages between the running apps (AppKiller) and the running services
 * (ServiceKiller).
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                // Only positions 0 and 1 occur because getCount returns 2. The adapter calls
                // getItem only when it holds no fragment for that position yet.
                return (position == 0) ? new AppKiller() : new ServiceKiller();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString((position == 0) ? R.string.apps : R.string.services);
            }
        });
    }
}
