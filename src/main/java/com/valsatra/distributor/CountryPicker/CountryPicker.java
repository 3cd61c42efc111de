package com.valsatra.distributor.CountryPicker;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * A dialog listing the countries the platform knows (ISO code and display name), with a search
 * box above the list. A tap reports the country; the platform has no dial codes or flags, so
 * those come as "" and 0.
 */
public class CountryPicker extends DialogFragment {

    private CountryPickerListener listener;
    private final ArrayList<String[]> allCountries = new ArrayList<String[]>();
    private final ArrayList<String[]> shownCountries = new ArrayList<String[]>();
    private ArrayAdapter<String> adapter;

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
        if (getArguments() != null && getDialog() != null) {
            getDialog().setTitle(getArguments().getString("title"));
        }
        allCountries.clear();
        for (String code : Locale.getISOCountries()) {
            allCountries.add(new String[]{new Locale("", code).getDisplayCountry(), code});
        }
        Collections.sort(allCountries, new Comparator<String[]>() {
            @Override
            public int compare(String[] lhs, String[] rhs) {
                return lhs[0].compareToIgnoreCase(rhs[0]);
            }
        });

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText search = new EditText(getActivity());
        search.setHint("Search");
        search.setSingleLine(true);
        ListView listView = new ListView(getActivity());
        layout.addView(search, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        filter("");
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String[] country = shownCountries.get(position);
                if (listener != null) {
                    listener.onSelectCountry(country[0], country[1], "", 0);
                }
            }
        });
        return layout;
    }

    /**
     * Shows the countries whose name contains the text, ignoring case.
     */
    private void filter(String text) {
        String lower = text.toLowerCase(Locale.getDefault());
        shownCountries.clear();
        adapter.clear();
        for (String[] country : allCountries) {
            if (country[0].toLowerCase(Locale.getDefault()).contains(lower)) {
                shownCountries.add(country);
                adapter.add(country[0]);
            }
        }
    }
}
