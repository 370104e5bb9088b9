package com.lanrotor.anywhere.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.model.ANWCountryComparator;
import com.lanrotor.anywhere.model.ANWCountryObject;
import com.lanrotor.anywhere.util.ANWDebug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The adapter for the country list view.
 */
public class ANWCountryListAdapter extends BaseAdapter {
	
	/** The tag name for logger. */
	private static final String TAG = "ANWCountryListAdapter";
	
	/** The string for country text. */
	public static final String countryString = "%1$s (%2$s)";
	
	/** The LayoutInflater instance used by the adapter. */
	private LayoutInflater inflater;
	
	/** The list of countries. */
	private List<ANWCountryObject> countries = new ArrayList<ANWCountryObject>();
	
	/**
	 * Instantiates a new country list adapter.
	 * 
	 * @param context the context
	 * @param data the data
	 */
	public ANWCountryListAdapter(final Context context, final List<ANWCountryObject> data) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		countries = data;
		
		// Sort the datas
		Collections.sort(countries, ANWCountryComparator.COMPARATOR);
	}

	@Override
	public int getCount() {
		return countries.size();
	}

	@Override
	public ANWCountryObject getItem(final int position) {
		return countries.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return 0;
	}
	
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		try {
			
			// Inflate the list view layout if needed.
			View _view = convertView;
			if (_view == null) {
				_view = inflater.inflate(R.layout.dialog_list_text_row, null);
			}
			
			// Get the country at this position
			ANWCountryObject country = getItem(position);
			
			// Set the country name and prefix
			TextView tvCountry = (TextView) _view.findViewById(R.id.dialog_list_text_row);
			tvCountry.setText(String.format(countryString, country.getCountryName(), country.getCountryPrefix()));
			
			return _view;
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			return null;
		}
		
	}
}
