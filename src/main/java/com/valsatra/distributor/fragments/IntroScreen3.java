/*
 * Inflates the third intro page, looks up its views and passes R.id.bg_main to setIntro2Bg on a
 * MainActivity constructed here, with the hosting activity as context. This is the same background
 * call page two uses. Unlike page two, card1 comes from R.id.middle_icon and setUserVisibleHint
 * forwards to super. Exceptions during setup are printed and the possibly null view is returned.
 */
package com.valsatra.distributor.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.R;

public class IntroScreen3 extends Fragment {
    private MainActivity mainActivity;
    RelativeLayout visible1_layout;
    CardView card1;
    Animation spinin, leftin;

    private Animation mBounceAnimation;
    RelativeLayout add_contact1;
    RelativeLayout anim_layout, relative_anim;
    LinearLayout anim_layout1;
    TextView contact_number1, contact_name1, contact_image_name1;
    ImageView contact_image1, edit_contact1;

    private static final int RESULT_PICK_CONTACT1 = 1;
    private RelativeLayout bg_main;


    public IntroScreen3() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Null until inflate succeeds, and returned as is when it fails.
        View view = null;
        try {
            view = inflater.inflate(R.layout.intro_screen3, container, false);
            anim_layout = (RelativeLayout) view.findViewById(R.id.relative);
            anim_layout1 = (LinearLayout) view.findViewById(R.id.anim_layout);
            relative_anim = (RelativeLayout) view.findViewById(R.id.relative_anim);
            // The cast to RelativeLayout throws ClassCastException if the layout declares another
            // type, which the catch below prints.
            bg_main = (RelativeLayout) view.findViewById(R.id.bg_main);

            mainActivity = new MainActivity();
            mainActivity.setIntro2Bg(getActivity(), bg_main);

            // The cast requires R.id.middle_icon to be a CardView in intro_screen3.
            card1 = (CardView) view.findViewById(R.id.middle_icon);


        } catch (Exception e) {

            e.printStackTrace();
        }


        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only forwards the hint; this page adds no handling of its own.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


}
