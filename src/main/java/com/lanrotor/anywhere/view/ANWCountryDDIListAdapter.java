package com.lanrotor.anywhere.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.model.ANWDDIPhoneNumber;
import com.lanrotor.anywhere.model.ANWDDIPhoneNumberComparator;
import com.lanrotor.anywhere.util.ANWDebug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The adapter for the country DDI list view.
 */
public class ANWCountryDDIListAdapter extends BaseAdapter {
	
	/** The tag name for logger. */
	private static final String TAG = "ANWCountryDDIListAdapter";
	
	/** The string for country text. */
	public static final String countryString = "%1$s (%2$s)";
	
	/** The LayoutInflater instance used by the adapter. */
	private LayoutInflater inflater;
	
	/** The list of phone numbers. */
	private List<ANWDDIPhoneNumber> numbers = new ArrayList<ANWDDIPhoneNumber>();
	
	/**
	 * Instantiates a new country DDI list adapter.
	 * 
	 * @param context the context
	 * @param data the data
	 */
	public ANWCountryDDIListAdapter(final Context context, final List<ANWDDIPhoneNumber> data) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		numbers = data;
		
		// Sort the datas
		Collections.sort(numbers, ANWDDIPhoneNumberComparator.COMPARATOR);
	}

	@Override
	public int getCount() {
		return numbers.size();
	}

	@Override
	public ANWDDIPhoneNumber getItem(final int position) {
		return numbers.get(position);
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
			
			// Get the phone number at this position
			ANWDDIPhoneNumber phone = getItem(position);
			
			// Set the country name and code
			TextView country = (TextView) _view.findViewById(R.id.dialog_list_text_row);
			country.setText(String.format(countryString, phone.getCountry(), phone.getCountryCode()));

			return _view;
		} catch (Exception e) {
			ANWDebug.log(TAG, e);
			return null;
		}
		
	}
}
