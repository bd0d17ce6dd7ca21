/*
 * Turns each RunningActivityListItem into a list row showing its icon, a "label (ver.version)"
 * line, its memory text and its package name. AppKiller fills it with the ArrayAdapter add, clear
 * and sort calls and reads items back by position.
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

public class RunningActivityListItemAdapter extends ArrayAdapter<RunningActivityListItem> {

	private Context m_Context = null;
	private LayoutInflater layoutInflater = null;
	
	public RunningActivityListItemAdapter(Context  context, int textViewResourceId)
	{
		// getView below inflates its own row layout instead of the resource passed here.
		super(context, textViewResourceId);
		
		m_Context = context;
		layoutInflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void AddItem(RunningActivityListItem item)
	{
		this.add(item);
	}
	
	public void RemoveItem(RunningActivityListItem item)
	{
		this.remove(item);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
		try
		{
			// A fresh row is inflated on each call, and the passed convertView is not reused. If
			// any step throws, the error is logged and convertView is returned as it stands at
			// that point.
			convertView = layoutInflater.inflate(R.layout.runningactivitylist, null);
			
			ImageView ImgIcon = (ImageView) convertView.findViewById(R.id.IconDisplay);
			TextView tvProcessName = (TextView) convertView.findViewById(R.id.ProcessName);
			TextView tvMemoryUsage = (TextView) convertView.findViewById(R.id.MemoryUsage);
			TextView txtPackage = (TextView) convertView.findViewById(R.id.txtPackage);

			RunningActivityListItem item = this.getItem(position);
			
			ImgIcon.setImageDrawable(item.GetIconDrawable());
			// A label "Mail" with version "2.1" shows "Mail (ver.2.1)", and an empty version shows
			// "Mail (ver.)".
			String strProcessName = String.format("%s (ver.%s)", item.GetProcessName(), item.GetVersion());
			tvProcessName.setText(strProcessName);

			tvMemoryUsage.setText(item.GetMemoryUsage());
			
			txtPackage.setText(item.GetPackageName());
		}
		catch(Exception e)
		{
			Log.d("RunningActivityListItemAdapter", "getView :" + e.getMessage());
		}
		
        return convertView;
    }
}
