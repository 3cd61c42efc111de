/*
 * A minimal fragment that shows the number passed to newInstance in a text view.
 */
package com.valsatra.distributor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class SampleFragment extends Fragment {

    private static final String TAG_NUMBER = "number";

    /**
     * Stores the number in the arguments so it survives the fragment being recreated by the
     * system.
     */
    public static SampleFragment newInstance(int number) {

        SampleFragment fragment = new SampleFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(TAG_NUMBER, number);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sample, container, false);

        TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
        // The \n splits the text over two lines, so 3 shows "This is" and then "Fragment 3".
        tv_number.setText("This is \nFragment "
                + String.valueOf(getArguments().getInt(TAG_NUMBER)));

        return view;
    }
}
