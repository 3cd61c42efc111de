/*
 * Builds a list of every ISO country code the platform reports, shows each by its display name in
 * the default locale sorted by that name, and passes the tapped row's name and code to the
 * listener given to setListener. The title travels in the fragment arguments, and onCreateView
 * rebuilds the rows each time it runs.
 */
package com.valsatra.distributor.CountryPicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * A dialog listing the countries the platform knows (ISO code and display name), sorted by name.
 * A tap reports the country; the platform has no dial codes or flags, so those come as "" and 0.
 */
public class CountryPicker extends DialogFragment {

    private CountryPickerListener listener;

    /**
     * The title is put into the arguments Bundle, which the fragment manager keeps when it
     * recreates the fragment, and onCreateView reads it back from there.
     */
    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        picker.setArguments(bundle);
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is added as an embedded fragment instead of being
        // shown as a dialog, so no title is set in that case.
        if (getArguments() != null && getDialog() != null) {
            getDialog().setTitle(getArguments().getString("title"));
        }
        final ArrayList<String[]> countries = new ArrayList<String[]>();
        for (String code : Locale.getISOCountries()) {
            // Each entry is {display name, ISO code}. A Locale with an empty language and only a
            // country gives that country's name, e.g. "DE" gives "Germany" in an English locale.
            countries.add(new String[]{new Locale("", code).getDisplayCountry(), code});
        }
        Collections.sort(countries, new Comparator<String[]>() {
            @Override
            public int compare(String[] lhs, String[] rhs) {
                // Sorts by display name, ignoring case. names is then filled in the same order, so
                // a list position indexes countries directly.
                return lhs[0].compareToIgnoreCase(rhs[0]);
            }
        });
        ArrayList<String> names = new ArrayList<String>();
        for (String[] country : countries) {
            names.add(country[0]);
        }

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] country = countries.get(position);
                if (listener != null) {
                    listener.onSelectCountry(country[0], country[1], "", 0);
                }
            }
        });
        return listView;
    }
}
