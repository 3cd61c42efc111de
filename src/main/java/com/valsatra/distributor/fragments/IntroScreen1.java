/*
 * Inflates the first intro page, then styles and animates it. onCreateView looks up the views and
 * hands R.id.bg_main to setIntro1Bg on a MainActivity constructed here, with the hosting activity
 * as context. It then installs a layout animation whose listener fires the follow-up jump. All of
 * this sits in one try block, so a failure anywhere is printed and whatever view exists so far,
 * possibly null, is returned.
 */
package com.valsatra.distributor.fragments;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valsatra.distributor.MainActivity;
import com.valsatra.distributor.R;

/**
 * Intro page one. It slides the children of R.id.relative up as a layout animation, then gives
 * R.id.anim_layout a short downward jump once that layout animation ends.
 */
public class IntroScreen1 extends Fragment {
    RelativeLayout visible1_layout;
    Animation spinin;
    ImageView edit_contact1;
    RelativeLayout add_contact1;
    RelativeLayout anim_layout;
    LinearLayout anim_layout1;
    TextView contact_number1, contact_name1, contact_image_name1;
    ImageView contact_image1;
    RelativeLayout bg_main;

    private static final int RESULT_PICK_CONTACT1 = 1;
    MainActivity mainActivity;


    public IntroScreen1() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Starting at null means a failed inflate returns null to the framework instead of
        // throwing.
        View view = null;
        try {
            view = inflater.inflate(R.layout.intro_screen1, container, false);
            // The field names cross over: anim_layout holds the R.id.relative container that gets
            // the layout animation, while anim_layout1 holds the R.id.anim_layout view that jumps.
            anim_layout = (RelativeLayout) view.findViewById(R.id.relative);
            anim_layout1 = (LinearLayout) view.findViewById(R.id.anim_layout);
            bg_main = view.findViewById(R.id.bg_main);

            //  animation stuff
            spinin = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

            // One controller built from spinin drives the entry of every child of anim_layout; the
            // jump in the listener below runs once, when the whole layout animation ends.
            LayoutAnimationController lac = new LayoutAnimationController(
                    spinin);
            anim_layout.setLayoutAnimation(lac);

            // The MainActivity instance is kept in a field but used only for this background call.
            mainActivity = new MainActivity();
            mainActivity.setIntro1Bg(getActivity(),bg_main);

            anim_layout.setLayoutAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    // Moves anim_layout1 from 0 to 50 pixels down over 400 ms. The overshoot
                    // interpolator carries it past 50 before it settles, so afterwards it stays 50
                    // pixels below its laid-out position.
                    ObjectAnimator jump = ObjectAnimator.ofFloat(anim_layout1, "translationY",
                            0, 50);
                    jump.setInterpolator(new OvershootInterpolator());
                    jump.setDuration(400);
                    jump.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }


}
