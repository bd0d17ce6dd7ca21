/*
 * Lists running services of apps that are not system apps, sorted by class name, and stops a
 * service when its row is tapped. ShowServiceList rebuilds the adapter from ActivityManager's
 * running-service list. It runs once in onCreateView, after each tap, and on each tick of a
 * CountDownTimer that onStart starts and onStop cancels. The timer ticks about every 5 s and ends
 * after 60 s, so automatic refresh lasts about a minute per start.
 */
package net.sollero.appkiller;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

public class ServiceKiller extends ListFragment implements AdapterView.OnItemClickListener {

    private RunningServiceAdapter serviceAdapter = null;
    /**
     * Non-null only while a countdown exists; startTimer and stopTimer test it against null.
     */
    private CountDownTimer m_Timer = null;
    private ListView listView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.servicekiller, container, false);

        // AdView
        AdView adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // Setting the Adapter
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);

        serviceAdapter = new RunningServiceAdapter(getActivity(), R.layout.runningservicelist);
        // ListFragment binds this adapter to the layout's android.R.id.list view.
        setListAdapter(serviceAdapter);

        // The first fill happens here, before onStart starts the timer.
        ShowServiceList();

        return view;
    }

    /**
     * Creates a countdown only if none exists, so a repeated onStart never adds a second timer.
     * Each 5 s tick reloads the list, and onFinish does nothing, so refreshes stop after 60 s
     * until the next onStart.
     */
    private void startTimer(){
        if(m_Timer == null) {
            m_Timer = new CountDownTimer(60000, 5000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    ShowServiceList();
                }

                @Override
                public void onFinish() {
                }
            };
            m_Timer.start();
        }
    }

    /**
     * Cancels any countdown and clears the field so the next startTimer builds a new one.
     */
    private void stopTimer(){
        if(m_Timer != null) {
            m_Timer.cancel();
        }
        m_Timer = null;
    }

    /**
     * Clears the adapter and adds one row per running service, then sorts the rows by class name.
     * Integer.MAX_VALUE requests every running service with no cap.
     */
    private void ShowServiceList()
    {
        serviceAdapter.clear();

        ActivityManager am = (ActivityManager) getActivity().getSystemService(android.content.Context.ACTIVITY_SERVICE);

        List< ActivityManager.RunningServiceInfo > rs = am.getRunningServices(Integer.MAX_VALUE);
        PackageManager pm = getActivity().getPackageManager();

        for ( int i = 0; i < rs.size(); i++ )
        {
            final ActivityManager.RunningServiceInfo serviceinfo = rs.get(i);
            ApplicationInfo ai = null;

            try
            {
                // Apps whose source path contains "system" after its first character are skipped.
                // If the package cannot be found, the error is logged and the row is still added
                // without an icon.
                ai = pm.getApplicationInfo(serviceinfo.service.getPackageName(), PackageManager.GET_META_DATA);

                //	시스템 영역의 파일인 경우 제외
                if( 0 < ai.sourceDir.indexOf("system"))
                    continue;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            RunningServiceItem item = new RunningServiceItem();
            if (null != ai)
            {
                item.SetIconDrawable(ai.loadIcon(pm));
            }
            item.SetProcessID(serviceinfo.pid);
            item.SetProcessName(serviceinfo.process);
            item.SetStarted(serviceinfo.started);
            item.SetPackageName(serviceinfo.service.getPackageName());
            item.SetClassname(serviceinfo.service.getClassName());
            // activeSince is the elapsedRealtime at which the service started; the row shows the time since.
            item.SetActiveSince(SystemClock.elapsedRealtime() - serviceinfo.activeSince);

            serviceAdapter.AddItem(item);
        }

        // A new comparator is made on each call, but all of them share one static Collator.
        serviceAdapter.sort(new RunningServiceItemSort());
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {

        // Tries to stop the tapped service, then reloads the list so its rows show the result.
        RunningServiceItem item = serviceAdapter.getItem(position);

        // stopService
        try
        {
            Intent intent = new Intent();
            // The service class name is used as the intent action, and its component makes the
            // intent explicit. A stopService failure is logged and the list is still reloaded.
            intent.setAction(item.GetClassname());
            intent.setClassName(item.GetPackageName(), item.GetClassname());

            getActivity().stopService(intent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        ShowServiceList();
    }

    // ListFragment takes the list's item clicks and hands them on here.
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        onItemClick(l, v, position, id);
    }

    @Override
    public void onStart() {

        super.onStart();
        // The timer runs only between onStart and onStop.
        startTimer();

    }

    @Override
    public void onStop() {

        super.onStop();
        stopTimer();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

    }


    /**
     * Orders rows by service class name using the default locale's Collator.
     */
    static class RunningServiceItemSort implements Comparator<RunningServiceItem> {
        private static final Collator sCollator = Collator.getInstance();

        @Override public final int compare(RunningServiceItem a, RunningServiceItem b)
        {
            return sCollator.compare(a.GetClassname(), b.GetClassname());
        }
    }
}
