/*
 * Holds the values for one row of the running-app list through plain get/set pairs with no checks.
 * AppKiller.ShowActivityList fills each one, and RunningActivityListItemAdapter.getView reads it.
 */
package net.sollero.appkiller;

import android.graphics.drawable.Drawable;

public class RunningActivityListItem {

	private String m_strPackageName;
	/**
	 * Holds the app's display label rather than the raw process name; the list is sorted on it.
	 */
	private String m_strProcessName;
	private String m_strVersion;
	/**
	 * APK size in bytes, kept as a decimal string.
	 */
	private String m_strFilesize;
	/**
	 * Already formatted text such as "Memory :20480 KB", not a number.
	 */
	private String m_strMemoryUsage;
	private int m_nProcessID;
	private Drawable m_IconDrawable;
	/**
	 * The platform's importance code, left at 0 for rows built on API 21 and later.
	 */
	private int		m_nProcessImportance;

	public void SetProcessImportance(int nImportance)
	{ m_nProcessImportance = nImportance; }

	public int GetProcessImportance()
	{ return m_nProcessImportance; }

	public void SetPackageName(String strName)
	{ m_strPackageName = strName; }
	
	public String GetPackageName()
	{ return m_strPackageName; }
	
	public void SetProcessName(String strName)
	{ m_strProcessName = strName; }
	
	public String GetProcessName()
	{ return m_strProcessName; }

	public void SetVersion(String strVersion)
	{ m_strVersion = strVersion; }
	
	public String GetVersion()
	{ return m_strVersion; }

	public void SetFilesize(String strFilesize)
	{ m_strFilesize = strFilesize; }
	
	public String GetFilesize()
	{ return m_strFilesize; }
	
	public void SetMemoryUsage(String strMemoryUsage)
	{ m_strMemoryUsage = strMemoryUsage; }
	
	public String GetMemoryUsage()
	{ return m_strMemoryUsage; }
	
	public void SetProcessID(int nPID)
	{ m_nProcessID = nPID; }
	
	public int GetProcessID()
	{ return m_nProcessID; }
	
	public void SetIconDrawable(Drawable iconDrawable)
	{ m_IconDrawable = iconDrawable; }
	
	public Drawable GetIconDrawable()
	{ return m_IconDrawable; }
}
