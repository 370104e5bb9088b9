/*
 * Lists countries in a dialog, sorted once with ANWCountryComparator when the adapter is built.
 * Each row shows the country name followed by its prefix.
 */
package com.lanlevio.smartmeeting.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.model.ANWCountryComparator;
import com.lanlevio.smartmeeting.model.ANWCountryObject;
import com.lanlevio.smartmeeting.util.ANWDebug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ANWCountryListAdapter extends BaseAdapter {

    private static final String TAG = "ANWCountryListAdapter";
    private LayoutInflater inflater;
    private List<ANWCountryObject> countries = new ArrayList<ANWCountryObject>();
    /**
     * Positional format with the name first and the prefix second, e.g. name Spain with prefix 34
     * shows "Spain (34)".
     */
    public static final String countryString = "%1$s (%2$s)";

    public ANWCountryListAdapter(Context context, List<ANWCountryObject> coutryList) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.countries = coutryList;

        // Sorts the caller's list in place, so the caller sees the new order too; later changes to
        // that list are not re-sorted.
        Collections.sort(countries, ANWCountryComparator.COMPARATOR);
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public ANWCountryObject getItem(int position) {
        return countries.get(position);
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

            ANWCountryObject country = getItem(position);

            TextView textView = (TextView) convertView.findViewById(R.id.dialog_list_text_row);
            textView.setText(String.format(ANWCountryListAdapter.countryString, country.getCountryName(), country.getCountryPrefix()));
            view = convertView;
        } catch (Exception ex) {
            ANWDebug.log(TAG, ex);
        }
        return view;
    }
}
