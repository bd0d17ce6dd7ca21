/*
 * Holds the values for one row of the service list through plain get/set pairs.
 * ServiceKiller.ShowServiceList fills each one, and RunningServiceAdapter.getView reads it.
 */
package net.sollero.appkiller;

import android.graphics.drawable.Drawable;

public class RunningServiceItem {

    private String m_strPackageName;
    private String m_strProcessName;
    private boolean m_bStarted;
    /**
     * Holds a duration in ms: ShowServiceList stores elapsedRealtime minus the service's start
     * time.
     */
    private long  m_nActiveSince;
    private int m_nProcessID;
    /**
     * The service's full class name, used both as the sort key and to build the stop intent.
     */
    private String m_strClassname;
    /**
     * Stays null when the owning app's info cannot be looked up.
     */
    private Drawable m_IconDrawable;

    public void SetPackageName(String strName)
    { m_strPackageName = strName; }
	
    public String GetPackageName()
    { return m_strPackageName; }
	
    public void SetProcessName(String strName)
    { m_strProcessName = strName; }
	
    public String GetProcessName()
    { return m_strProcessName; }

    public void SetStarted(boolean isStarted)
    { m_bStarted = isStarted; }

    public boolean GetStarted()
    { return m_bStarted; }

    public void SetActiveSince(long nMilliseconds)
    { m_nActiveSince = nMilliseconds; }

    public long GetActiveSince()
    { return m_nActiveSince; }

    public void SetClassname(String strClassname)
    { m_strClassname = strClassname; }

    public String GetClassname()
    { return m_strClassname; }

    public void SetProcessID(int nPID)
    { m_nProcessID = nPID; }

    public int GetProcessID()
    { return m_nProcessID; }

    public void SetIconDrawable(Drawable iconDrawable)
    { m_IconDrawable = iconDrawable; }

    public Drawable GetIconDrawable()
    { return m_IconDrawable; }
}
