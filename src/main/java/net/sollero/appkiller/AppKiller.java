/*
 * Lists running apps that are not system apps, showing each one's label, version, memory use and
 * package name. A tap stops that app's background processes, a long press opens its system details
 * page, and a button stops every listed app in turn. ShowActivityList rebuilds the shared adapter
 * from the platform's process list and sorts it by label. ShowSystemMemory updates the free-memory
 * text. Both run in onStart and after each stop, while a pull-to-refresh reloads only the list.
 * onCreateView must first create the views and m_memInfo.
 */
package net.sollero.appkiller;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jaredrummler.android.processes.ProcessManager;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.text.Collator;
import java.util.Comparator;
import java.util.List;

public class AppKiller extends Fragment implements View.OnClickListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {

	/**
	 * Orders rows by their displayed label using the default locale's Collator, so "apple" sorts
	 * before "Banana" as a reader expects, not by character code where "B" comes first.
	 */
	private static final Comparator<RunningActivityListItem> myComparator =  new Comparator<RunningActivityListItem>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(RunningActivityListItem object1, RunningActivityListItem object2) {
           return collator.compare(object1.GetProcessName(), object2.GetProcessName());
        }
	};
	
	private SwipeRefreshLayout swipeRefreshLayout = null;
	/**
	 * Holds the rows shown in m_listView. ShowActivityList clears and refills it, and the click
	 * handlers read items from it by position.
	 */
	private RunningActivityListItemAdapter m_RunningActivityListAdapter = null;
    private Button btnAllKill = null;
	private ListView m_listView = null;
	/**
	 * getMemoryInfo fills this object in place, so it is created once in onCreateView and reused
	 * by every ShowSystemMemory call.
	 */
	private ActivityManager.MemoryInfo m_memInfo = null;
	private TextView m_txtTotalMemory = null;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.appkiller, container, false);
		
		// SetRefreshListener
		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
		// A pull only reloads the list. ShowActivityList turns the spinner off at its end.
		swipeRefreshLayout.setOnRefreshListener(refreshListener);
		swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#8bc3d2"));
		
		// AdView
        AdView adView = (AdView) view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);   
		
		// 버튼, 텍스트뷰 
    	btnAllKill = (Button)view.findViewById(R.id.btnAllKill);
    	btnAllKill.setOnClickListener(this);
		m_txtTotalMemory = (TextView)view.findViewById(R.id.txtTotalMemory);
    	
		// Adapter
        m_RunningActivityListAdapter = new RunningActivityListItemAdapter(getActivity(), android.R.id.list);

        // Setting the Adapter
        m_listView = (ListView) view.findViewById(android.R.id.list);
        m_listView.setAdapter(m_RunningActivityListAdapter);
        m_listView.setOnItemClickListener(this);
        m_listView.setOnItemLongClickListener(this);
        m_listView.setOnScrollListener(scrollListener);
        
        m_memInfo = new ActivityManager.MemoryInfo();

		Toast.makeText(getActivity(), "click Process, to kill\n" + 
							          "long click, to show App info", Toast.LENGTH_SHORT).show();
		
        return view;
	}

	/**
	 * availMem is in bytes, so integer division gives KB: 2,147,483,648 bytes shows as 2097152 KB,
	 * and any remainder below 1 KB is dropped.
	 */
	protected void ShowSystemMemory()
	{
        // Display our current available memory
        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(m_memInfo);
		long memAvail = (m_memInfo.availMem/1024);

        String strTitle = String.format("System Available Memory : %s KB", Long.toString(memAvail));
        m_txtTotalMemory.setText(strTitle);
	}
	
	/**
	 * Stops the tapped app by package name, then reloads the list and the memory text so the
	 * screen shows the state after the stop.
	 */
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {

		RunningActivityListItem item = m_RunningActivityListAdapter.getItem(position);
		
        ActivityManager mActivityManager = (ActivityManager) getActivity().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        
        // SDK is the API level as a string. From API 8 (FROYO) killBackgroundProcesses is used,
        // and older levels use restartPackage.
        if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.FROYO)
        {
        	mActivityManager.killBackgroundProcesses(item.GetPackageName());
        }
		else
		{
			mActivityManager.restartPackage(item.GetPackageName());
		}
		
		ShowActivityList();
		ShowSystemMemory();
	}

	@Override
    public boolean onItemLongClick(AdapterView<?> av, View v, int pos, long id) {
        return onLongListItemClick(v, pos, id);
    }
    
    /**
     * From API 9 this uses the public APPLICATION_DETAILS_SETTINGS action with a package: URI.
     * Below that, an explicit intent targets the settings app's details activity, passing the
     * package in an extra named "pkg" on API 8 and the longer key on earlier levels. Returning
     * true marks the long press as consumed.
     */
    protected boolean onLongListItemClick(View v, int pos,long id) {
        
        RunningActivityListItem item = m_RunningActivityListAdapter.getItem(pos);

        Intent intent = new Intent();
        final int apiLevel = Integer.parseInt(Build.VERSION.SDK);
        if ( apiLevel >= Build.VERSION_CODES.GINGERBREAD ) { // above 2.3
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", item.GetPackageName(), null);
            intent.setData(uri);
        } else { // below 2.3
            final String appPkgName = (apiLevel == Build.VERSION_CODES.FROYO ? "pkg" : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, item.GetPackageName());
        }
        startActivity(intent);
        
        return true;
    }
	
	/**
	 * Clears the adapter and adds one row per qualifying process, then sorts by label and stops
	 * the refresh spinner. Before API 21 the platform's running-process list is used. From API 21
	 * the list comes from ProcessManager, and only processes flagged foreground are kept. Each
	 * process is handled inside its own try, so a failing lookup is logged and only that process
	 * is left out.
	 */
	void ShowActivityList()
	{
		m_RunningActivityListAdapter.clear();
        
        ActivityManager mActivityManager = (ActivityManager) getActivity().getSystemService(android.content.Context.ACTIVITY_SERVICE);
        PackageManager pm = getActivity().getPackageManager();
		long nFilesize = 0;

		if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
		{
			List<ActivityManager.RunningAppProcessInfo>   List_Application = mActivityManager.getRunningAppProcesses();
			for(int idx = 0; idx < List_Application.size(); idx++)
			{
				ActivityManager.RunningAppProcessInfo appInfo = List_Application.get(idx);
				try
				{
					// The process name is looked up as a package name. A process named like
					// "com.example:remote" is not a package, so the lookup throws
					// NameNotFoundException and the catch below skips it.
					ApplicationInfo ai = pm.getApplicationInfo(appInfo.processName, PackageManager.GET_META_DATA);

					//	시스템 영역의 파일인 경우 제외
					if( 0 < ai.sourceDir.indexOf("system"))
						continue;
					
					// The check above drops apps whose source path contains "system" after its
					// first character: "/system/app/X.apk" gives indexOf 1 and is skipped, while a
					// path without "system" gives -1 and is kept. file.length() is the APK size in
					// bytes.
					File file = new File(ai.sourceDir);
					nFilesize = file.length();
					
					//	현재 사용중인 메모리량
					int[] list_pid = new int[1];
					list_pid[0] = appInfo.pid;
					// getProcessMemoryInfo returns one entry per pid in the array's order, so
					// index 0 is this process.
					android.os.Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(list_pid);
					android.os.Debug.MemoryInfo MemoryInformation = memoryInfo[0];
					
					RunningActivityListItem item = new RunningActivityListItem();

					item.SetProcessID(appInfo.pid);
					item.SetPackageName(ai.packageName);
					item.SetProcessName(ai.loadLabel(pm).toString());
					item.SetIconDrawable(ai.loadIcon(pm));
					// getTotalPss is in KB, giving text such as "Memory :20480 KB", which the
					// adapter shows unchanged.
					item.SetMemoryUsage(("Memory :" + Integer.toString(MemoryInformation.getTotalPss()) + " KB"));
					item.SetFilesize(Long.toString(nFilesize));
					// Importance is set only on this pre-API-21 path. Rows built on the other path
					// keep the int default of 0.
					item.SetProcessImportance(appInfo.importance);

					try
					{
						PackageInfo pkgInfo = pm.getPackageInfo(ai.packageName, 0);
						item.SetVersion(pkgInfo.versionName);
					}
					catch(Exception e)
					{
						e.printStackTrace();
						item.SetVersion("");
					}

					m_RunningActivityListAdapter.add(item); 
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				} 
			}
		}
		else
		{
			List<AndroidAppProcess> processes = ProcessManager.getRunningAppProcesses();
			for (AndroidAppProcess process : processes) 
			{
				try
				{
					// Processes not reported as foreground are passed over before any lookup.
					if( process.foreground )
					{
						ApplicationInfo ai = pm.getApplicationInfo(process.getPackageName(), PackageManager.GET_META_DATA);

						//	시스템 영역의 파일인 경우 제외
						if( 0 < ai.sourceDir.indexOf("system"))
							continue;

						File file = new File(ai.sourceDir);
						nFilesize = file.length();

						//	현재 사용중인 메모리량
						int[] list_pid = new int[1];
						list_pid[0] = process.pid;
						android.os.Debug.MemoryInfo[] memoryInfo = mActivityManager.getProcessMemoryInfo(list_pid);
						android.os.Debug.MemoryInfo MemoryInformation = memoryInfo[0];

						RunningActivityListItem item = new RunningActivityListItem();

						item.SetProcessID(process.pid);
						item.SetPackageName(ai.packageName);
						item.SetProcessName(ai.loadLabel(pm).toString());
						item.SetIconDrawable(ai.loadIcon(pm));
						item.SetMemoryUsage("Memory :" + Integer.toString(MemoryInformation.getTotalPss()) + " KB");
						item.SetFilesize(Long.toString(nFilesize));


						try
						{
							PackageInfo pkgInfo = pm.getPackageInfo(ai.packageName, 0);
							item.SetVersion(pkgInfo.versionName);
						}
						catch(Exception e)
						{
							e.printStackTrace();
							item.SetVersion("");
						}

						m_RunningActivityListAdapter.add(item); 
					}
				}
				catch (final Exception e) 
				{
					// Only the failing process is left out; the loop goes on with the next one.
					e.printStackTrace();
				}
			}
		}

		// Sorting runs once after all rows are added. setRefreshing(false) ends the spinner a pull
		// starts, and calls from onStart or a tap also reach this line.
		m_RunningActivityListAdapter.sort(myComparator);
		swipeRefreshLayout.setRefreshing(false);
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
			case R.id.btnAllKill:
			{
		        ActivityManager mActivityManager = (ActivityManager) getActivity().getSystemService(android.content.Context.ACTIVITY_SERVICE);
		        
		    	// The count is read once because the stop calls do not change the adapter. The
		    	// list is reloaded only after every listed package has been stopped.
		    	int nItemCount = m_RunningActivityListAdapter.getCount();
		    	for(int idx = 0; idx < nItemCount; idx++)
		    	{
		    		RunningActivityListItem item = m_RunningActivityListAdapter.getItem(idx);

		            if(Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.FROYO)
		        	{
		        		mActivityManager.killBackgroundProcesses(item.GetPackageName());
		        	}
		    		else
		    		{
		    			mActivityManager.restartPackage(item.GetPackageName());
		    		}
		    	}

				ShowActivityList();
				ShowSystemMemory();
	        	
				break;
			}
		}
	}
	
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() 
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{

            // The position is the top edge of the first visible row, or 0 when there are no rows.
            // Refresh is enabled only at the very top: with the first row at 0 it is on, but once
            // that row is scrolled to -12 it is off, so an upward drag scrolls the list instead of
            // refreshing.
            int topRowVerticalPosition = (m_listView == null || m_listView.getChildCount() == 0)
                    ? 0 : m_listView.getChildAt(0).getTop();
            swipeRefreshLayout.setEnabled(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            
		}
	};
	
	private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			
			ShowActivityList();
		}
	};

	/**
	 * Reloads the list and memory text each time the fragment starts, which relies on onCreateView
	 * having run first.
	 */
	@Override
	public void onStart() {
	
		super.onStart();
		
		ShowActivityList();
		ShowSystemMemory();
		
		return;
	}

	@Override
	public void onStop() {
	
		super.onStop();
		
		return;
	}

	@Override
	public void onPause() {
	
		super.onPause();
		
		return;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();

		return;
	}

	@Override
	public void onDestroy() {
	
		super.onDestroy();
		
		return;
	}

	/**
	 * Every message reaches the default case and returns without doing anything.
	 */
	private Handler m_Handler = new Handler() {
		@Override
		public void handleMessage(Message Msg) {
			switch (Msg.what) {
			default:
				return;
			}
		} 
	};
}
