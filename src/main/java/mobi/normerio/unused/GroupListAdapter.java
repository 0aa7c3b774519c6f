/*
 * List adapter that shows group display names in the tiklgrow row layout and ticks each row's
 * check box from TiklGroups.checkedStates.
 */
package mobi.normerio.unused;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import mobi.normerio.app.ptt.client.R;

final class GroupListAdapter extends ArrayAdapter {
	    GroupListAdapter(Activity activity,String[] list) {
	    	super(activity, R.layout.tiklgrow, R.id.groupname, list);
	    }

	    public final View getView(int position, View convertView, ViewGroup parent) {
	    	// super.getView may hand back a recycled convertView, so the tick is set on every call
	    	// to keep a reused row from showing another row's state.
	    	View callList = super.getView(position, convertView, parent);
	    	CheckedTextView txt=(CheckedTextView) callList.findViewById(R.id.selectedgroup);
	    	// checkedStates has one slot per group name, so a position beyond that count throws
	    	// ArrayIndexOutOfBoundsException.
	    	txt.setChecked(TiklGroups.checkedStates[position]);
	    	
	    	return callList;
	      }
}
