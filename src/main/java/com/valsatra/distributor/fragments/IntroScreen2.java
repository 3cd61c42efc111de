/*
 * Inflates the second intro page, looks up its containers and card, and passes R.id.bg_main to
 * setIntro2Bg on a MainActivity constructed here, with the hosting activity as context. No
 * animation is started by this page. Any exception during setup is printed, and the view, possibly
 * null, is returned.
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

public class IntroScreen2 extends Fragment {
    RelativeLayout visible1_layout;
    CardView card1;
    Animation spinin, leftin;
    ImageView edit_contact1;
    private Animation mBounceAnimation;
    RelativeLayout add_contact1;
    RelativeLayout anim_layout, relative_anim, bg_main;
    LinearLayout anim_layout1;
    TextView contact_number1, contact_name1, contact_image_name1;
    ImageView contact_image1;
    private static final int RESULT_PICK_CONTACT1 = 1;
    private MainActivity mainActivity;


    public IntroScreen2() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays null if inflating throws, and that null is what the method returns.
        View view = null;
        try {
            view = inflater.inflate(R.layout.intro_screen2, container, false);
            anim_layout = (RelativeLayout) view.findViewById(R.id.relative);
            anim_layout1 = (LinearLayout) view.findViewById(R.id.anim_layout);
            relative_anim = (RelativeLayout) view.findViewById(R.id.relative_anim);
            bg_main = (RelativeLayout) view.findViewById(R.id.bg_main);

            mainActivity = new MainActivity();
            mainActivity.setIntro2Bg(getActivity(), bg_main);

            // card1 is looked up after the background call, so a failure there leaves it unset.
            card1 = (CardView) view.findViewById(R.id.card1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * The body is empty and does not call super, so visibility hints for this page are dropped
     * here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

    }

    @Override
    public void onResume() {
        super.onResume();


    }

}
