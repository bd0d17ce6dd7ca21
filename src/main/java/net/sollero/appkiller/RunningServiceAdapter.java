/*
 * Turns each RunningServiceItem into a list row with its icon, a "process (pid:N)" line, a STARTED
 * or STOPPED flag, the service's running time as hh:mm:ss, and its class name. ServiceKiller
 * clears, refills and sorts it and reads items back by position.
 */
package net.sollero.appkiller;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class RunningServiceAdapter extends ArrayAdapter<RunningServiceItem> {

	private Context m_Context = null;
	private LayoutInflater layoutInflater = null;
	
	public RunningServiceAdapter(Context  context, int textViewResourceId)
	{
		super(context, textViewResourceId);
		
		m_Context = context;
		layoutInflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void AddItem(RunningServiceItem item)
	{
		this.add(item);
	}
	
	public void RemoveItem(RunningServiceItem item)
	{
		this.remove(item);
	}
	
	/**
	 * Converts a duration in milliseconds to hours, minutes and seconds, dropping leftover
	 * milliseconds. For example, 3,725,000 ms is 3725 s, which is 1 h, 2 min and 5 s, so
	 * "01:02:05". Hours do not wrap at 24, so 90,000 s prints "25:00:00".
	 */
	protected String MillisecondsToHMS(long nMilliseconds)
    {
        // Milliseconds To H:M:S
	    int nTotalSeconds = (int) (nMilliseconds / 1000);

        int nHours = nTotalSeconds / 3600;
        int nMinutes = ((nTotalSeconds % 3600) / 60);
        // (x % 3600) % 60 equals x % 60, because 3600 is a multiple of 60.
        int nSeconds = ((nTotalSeconds % 3600) % 60);

        return String.format("%02d:%02d:%02d", nHours, nMinutes, nSeconds);
    }
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
		try
		{
			// A new row is inflated on each call. On any exception the error is logged and
			// convertView is returned as it stands.
			convertView = layoutInflater.inflate(R.layout.runningservicelist, null);

			ImageView ImgIcon = (ImageView) convertView.findViewById(R.id.IconDisplay);
			TextView tvProcess = (TextView) convertView.findViewById(R.id.ProcessName);
            TextView tvStarted = (TextView) convertView.findViewById(R.id.Started);
            TextView tvActiveSince = (TextView) convertView.findViewById(R.id.ActiveSince);
            TextView tvClassName = (TextView) convertView.findViewById(R.id.ClassName);

			RunningServiceItem item = this.getItem(position);
			
			ImgIcon.setImageDrawable(item.GetIconDrawable());

            String processName = String.format("%s (pid:%d)", item.GetProcessName(), item.GetProcessID());
			tvProcess.setText(processName);

            // Shows the platform's started flag for the service as STARTED or STOPPED.
            if ( true == item.GetStarted() )
            {
                tvStarted.setText("STARTED");
            } else
            {
                tvStarted.setText("STOPPED");
            }

            // GetActiveSince already holds a duration, so it is formatted directly.
            tvActiveSince.setText(MillisecondsToHMS(item.GetActiveSince()));

            tvClassName.setText(item.GetClassname());
		}
		catch(Exception e)
		{
			Log.d("RunningServiceAdapter", "getView :" + e.getMessage());
		}
		
        return convertView;
    }
}
