/*
 * Shows a list of regions with a header row above it, and stores a chosen region code in the
 * default shared preferences under the key region_code.
 */
package mobi.normerio.app.ptt.client;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class RegionPickerActivity extends ListActivity {
	LayoutInflater inflater;
	
	@Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
 
        inflater = LayoutInflater.from(this);

        // The header is added before setListAdapter, because older ListView versions reject
        // headers added after the adapter is set.
        View header = inflater.inflate(R.layout.region_picker_list_header, (ViewGroup)findViewById(R.id.layout_root));
        getListView().addHeaderView(header);
        
        RegionAdapter adapter = new RegionAdapter(RegionPickerActivity.this, RegionPickerActivity.this,
        	    R.layout.region_picker_list_item);
        
        setListAdapter(adapter);
    }

    
    static void saveRegion(String country, Context context) {
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	
	SharedPreferences.Editor editor = prefs.edit();

	editor.putString("region_code", country);

	// commit writes synchronously and returns whether it succeeded; that result is ignored here.
	editor.commit();
}    
}
