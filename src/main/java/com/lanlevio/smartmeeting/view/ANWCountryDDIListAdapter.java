/*
 * Lists DDI phone numbers in a dialog, sorted once with ANWDDIPhoneNumberComparator when the
 * adapter is built. Each row shows the country followed by its code.
 */
package com.lanlevio.smartmeeting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.model.ANWDDIPhoneNumber;
import com.lanlevio.smartmeeting.model.ANWDDIPhoneNumberComparator;
import com.lanlevio.smartmeeting.util.ANWDebug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ANWCountryDDIListAdapter extends BaseAdapter {

    private static final String TAG = "ANWCountryDDIListAdapter";
    private LayoutInflater inflater;
    private List<ANWDDIPhoneNumber> numbers = new ArrayList<ANWDDIPhoneNumber>();
    /**
     * Positional format with the country first and the code second, e.g. country France with code
     * 33 shows "France (33)".
     */
    public static final String countryString = "%1$s (%2$s)";

    public ANWCountryDDIListAdapter(Context context, List<ANWDDIPhoneNumber> numberList) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.numbers = numberList;
        // Sorts the caller's list in place, so the caller sees the new order too; later changes to
        // that list are not re-sorted.
        Collections.sort(this.numbers, ANWDDIPhoneNumberComparator.COMPARATOR);
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public ANWDDIPhoneNumber getItem(int position) {
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // Stays null if binding throws, so after logging the method returns null to the list.
        View view = null;
        try {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.dialog_list_text_row, null);
            }

            ANWDDIPhoneNumber number = getItem(position);

            TextView textView = (TextView) convertView.findViewById(R.id.dialog_list_text_row);
            textView.setText(String.format(ANWCountryDDIListAdapter.countryString, number.getCountry(), number.getCountryCode()));
            view = convertView;
        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
        return view;
    }
}
