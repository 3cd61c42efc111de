/*
 * Inflates the fourth intro page, looks up its views and passes R.id.bg_main to setIntro2Bg, the
 * page-two background call, on a MainActivity constructed here with the hosting activity as
 * context. card1 comes from R.id.card1, and the lifecycle overrides only forward to super. Setup
 * exceptions are printed and the possibly null view is returned.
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

public class IntroScreen4 extends Fragment {
    RelativeLayout visible1_layout;
    CardView card1;
    Animation spinin, leftin;
    ImageView edit_contact1;
    private Animation mBounceAnimation;
    RelativeLayout add_contact1;
    RelativeLayout anim_layout, relative_anim;
    LinearLayout anim_layout1;
    TextView contact_number1, contact_name1, contact_image_name1;
    ImageView contact_image1;
    private static final int RESULT_PICK_CONTACT1 = 1;
    RelativeLayout bg_main;
    private MainActivity mainActivity;


    public IntroScreen4() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Null until inflate succeeds, so a failed inflate returns null.
        View view = null;
        try {
            view = inflater.inflate(R.layout.intro_screen4, container, false);
            anim_layout = (RelativeLayout) view.findViewById(R.id.relative);
            anim_layout1 = (LinearLayout) view.findViewById(R.id.anim_layout);
            relative_anim = (RelativeLayout) view.findViewById(R.id.relative_anim);
            // No cast is written here: the generic findViewById infers RelativeLayout from the
            // field. A mismatched view type still fails with ClassCastException, which is caught
            // below.
            bg_main = view.findViewById(R.id.bg_main);

            mainActivity = new MainActivity();
            mainActivity.setIntro2Bg(getActivity(), bg_main);

            card1 = (CardView) view.findViewById(R.id.card1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Forwards the hint unchanged, unlike page two, which drops it.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
