/*
 * Base activity that applies one of several colour themes, chosen by a string stored under the
 * AppliedTheme preference key, and offers helpers that restyle views to match. onCreate sets the
 * theme before the base class runs, then inflates the shared base layout and keeps its container
 * and root view in fields. Each background helper maps the stored name to a scene style, resolves
 * a drawable against that style and sets it on the given view, stashing the view in
 * getView_simpleToolbar first. Subclasses must implement setReference, and the toolbar helpers do
 * nothing until toolbar is assigned.
 */
package com.valsatra.distributor;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.res.ResourcesCompat;

public abstract class Baseactivity extends AppCompatActivity{
    private View view_simpleToolbar;
    /**
     * Left null by this class; setToolbarSubTittle and setToolbarElevation check it, so they
     * quietly do nothing until a subclass assigns a Toolbar.
     */
    public Toolbar toolbar;
    /**
     * Found by R.id.container in activity_base during onCreate; null before onCreate, or if the
     * layout lacks that id.
     */
    public FrameLayout container;
    /**
     * Root of activity_base, looked up by R.id.fulllayout in onCreate; same null rules as
     * container.
     */
    public CoordinatorLayout mainlayout ;
    /**
     * Holds the last view passed to any background helper; each call overwrites it and reads it
     * straight back, so it never carries a value between calls that matters.
     */
    View getView_simpleToolbar ;

    /**
     * Preference key for the theme name; the helpers compare its value exactly (case-sensitive)
     * against Green, Purple, Blue, Yellow and Pink, so "green" gets the fallback style.
     */
    public static final  String Theme_Current="AppliedTheme";

    public Baseactivity(){}

    /**
     * Any exception in these steps is printed and rethrown, so the activity does not go on with
     * container and mainlayout left null.
     */
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme must be set before super.onCreate and setContentView, so the window and
            // the inflated views take the chosen style rather than the manifest theme.
            setAppTheme();
            super.onCreate(savedInstanceState);
            // activity_base must define both container and fulllayout; findViewById returns null
            // rather than throwing if an id is missing.
            setContentView(R.layout.activity_base);
            container = findViewById(R.id.container);
            mainlayout = findViewById(R.id.fulllayout);
        }catch (Exception e){
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * With toolbar still null the call is silently ignored.
     */
    public void setToolbarSubTittle( String tittle){
        if(toolbar!=null){
            toolbar.setSubtitle(tittle);
        }
    }

    /**
     * Each concrete subclass must implement this; nothing in this class calls it.
     */
    public abstract void setReference();

    /**
     * Resolves gradient_background_home against the stored theme and uses it as the view's
     * background. Example: stored "Blue" picks BlueScene, so any theme attributes in that drawable
     * take BlueScene's values; stored "Red", "blue" or nothing picks DefaultScene. A null view
     * still resolves the drawable, but nothing is set.
     */
    public void setHeader(View view){
        this.getView_simpleToolbar = view ;
        ContextThemeWrapper contextThemeWrapper;
        // An empty or missing value and an unknown name both end at DefaultScene, so only the five
        // exact names change the result.
        if(!UserPreferenceManager.preferenceGetString(Theme_Current,"").equals("")){
            if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Green")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.GreenScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Purple")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PurpleScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Blue")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.BlueScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Yellow")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.YellowScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Pink")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PinkScene);
            }else {
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
            }

        }else {
            contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
        }
        // Passing the wrapper's theme lets attribute references inside the drawable resolve
        // against the chosen scene style instead of the activity theme.
        Drawable wrapDrawable =  ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_background_home, contextThemeWrapper.getTheme());

        // A null view is skipped, so callers may pass the result of a failed findViewById without
        // crashing.
        if(getView_simpleToolbar!=null) {
            getView_simpleToolbar.setBackground(wrapDrawable);
        }
    }

    /**
     * Same theme mapping as setHeader, but applies gradient_bg_button; the view's previous
     * background is replaced.
     */
    public void setGradientBgButton(View view){
        this.getView_simpleToolbar = view ;
        ContextThemeWrapper contextThemeWrapper;
        if(!UserPreferenceManager.preferenceGetString(Theme_Current,"").equals("")){
            if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Green")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.GreenScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Purple")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PurpleScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Blue")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.BlueScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Yellow")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.YellowScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Pink")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PinkScene);
            }else {
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
            }

        }else {
            contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
        }

        Drawable wrapDrawable =  ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_bg_button, contextThemeWrapper.getTheme());
        if(getView_simpleToolbar!=null){
            getView_simpleToolbar.setBackground(wrapDrawable);
        }
    }

    /**
     * Same theme mapping as setHeader, applying gradient_full_corner as the view's background.
     */
    public void  setFullCornerLayout(View view){
        this.getView_simpleToolbar = view ;
        ContextThemeWrapper contextThemeWrapper;
        if(!UserPreferenceManager.preferenceGetString(Theme_Current,"").equals("")){
            if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Green")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.GreenScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Purple")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PurpleScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Blue")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.BlueScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Yellow")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.YellowScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Pink")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PinkScene);
            }else {
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
            }
        }else {
            contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
        }

        Drawable wrapDrawable =  ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_full_corner, contextThemeWrapper.getTheme());

        if(getView_simpleToolbar!=null) {
            getView_simpleToolbar.setBackground(wrapDrawable);
        }

    }


            /**
             * Same theme mapping as setHeader, applying full_corner_stroke as the view's
             * background; null views are ignored.
             */
            public void setFullCornerStrokeLayout(View view){
        this.getView_simpleToolbar = view ;
        ContextThemeWrapper contextThemeWrapper;
        if(!UserPreferenceManager.preferenceGetString(Theme_Current,"").equals("")){
            if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Green")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.GreenScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Purple")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PurpleScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Blue")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.BlueScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Yellow")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.YellowScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Pink")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PinkScene);
            }else {
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
            }
        }else {
            contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
        }

        Drawable wrapDrawable =  ResourcesCompat.getDrawable(getResources(), R.drawable.full_corner_stroke, contextThemeWrapper.getTheme());

        if(getView_simpleToolbar!=null) {
            getView_simpleToolbar.setBackground(wrapDrawable);
        }

    }

    /**
     * Same theme mapping as setHeader, applying gradient_bg_round as the view's background.
     */
    public void setBgRoundGradient(View view){
        this.getView_simpleToolbar = view ;
        ContextThemeWrapper contextThemeWrapper;
        if(!UserPreferenceManager.preferenceGetString(Theme_Current,"").equals("")){
            if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Green")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.GreenScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Purple")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PurpleScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Blue")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.BlueScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Yellow")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.YellowScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Pink")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PinkScene);
            }else {
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
            }
        }else {
            contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
        }

        Drawable wrapDrawable =  ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_bg_round, contextThemeWrapper.getTheme());

        if(getView_simpleToolbar!=null) {
            getView_simpleToolbar.setBackground(wrapDrawable);
        }

    }
    /**
     * Same theme mapping as setHeader, applying circle_gradient_apptheme as the view's background.
     */
    public void setCircleGradienet50(View view){
        this.getView_simpleToolbar = view ;
        ContextThemeWrapper contextThemeWrapper;
        if(!UserPreferenceManager.preferenceGetString(Theme_Current,"").equals("")){
            if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Green")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.GreenScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Purple")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PurpleScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Blue")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.BlueScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Yellow")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.YellowScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Pink")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PinkScene);
            }else {
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
            }
        }else {
            contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
        }

        Drawable wrapDrawable =  ResourcesCompat.getDrawable(getResources(), R.drawable.circle_gradient_apptheme, contextThemeWrapper.getTheme());

        if(getView_simpleToolbar!=null) {
            getView_simpleToolbar.setBackground(wrapDrawable);
        }

    }
    /**
     * Same theme mapping as setHeader, applying gradient_bg_corner as the view's background.
     */
    public void setBgCornerGradient(View view){
        this.getView_simpleToolbar = view ;
        ContextThemeWrapper contextThemeWrapper;
        if(!UserPreferenceManager.preferenceGetString(Theme_Current,"").equals("")){
            if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Green")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.GreenScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Purple")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PurpleScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Blue")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.BlueScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Yellow")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.YellowScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Pink")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PinkScene);
            }else {
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
            }
        }else {
            contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
        }

        Drawable wrapDrawable =  ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_bg_corner, contextThemeWrapper.getTheme());

        if(getView_simpleToolbar!=null) {
            getView_simpleToolbar.setBackground(wrapDrawable);
        }

    }


    /**
     * Gives the same result as setHeader (gradient_background_home under the chosen scene), but
     * takes its wrapper from setThemeWrapper instead of repeating the mapping.
     */
    public void setViewColor(View view){
        this.getView_simpleToolbar = view ;
        ContextThemeWrapper contextThemeWrapper ;
        contextThemeWrapper = setThemeWrapper();
        Drawable wrapDrawable =  ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_background_home, contextThemeWrapper.getTheme());

        if(getView_simpleToolbar!=null){
            getView_simpleToolbar.setBackground(wrapDrawable);
        }
    }
    /**
     * Builds a new wrapper around this activity for the stored theme name: Green, Purple, Blue,
     * Yellow or Pink pick the matching scene style, and anything else, including empty, picks
     * DefaultScene. Example: "Pink" gives PinkScene, and "Red" gives DefaultScene.
     */
    private ContextThemeWrapper setThemeWrapper(){
        ContextThemeWrapper contextThemeWrapper ;
        if(!UserPreferenceManager.preferenceGetString(Theme_Current,"").equals("")){
            if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Green")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.GreenScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Purple")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PurpleScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Blue")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.BlueScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Yellow")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.YellowScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Pink")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PinkScene);
            }else {
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
            }
        }else {
            contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
        }

        return contextThemeWrapper;
    }

    /**
     * Same theme mapping as setHeader, applying gradient_bg_corner_stroke as the view's
     * background.
     */
    public void setStrokebg(View view){
        this.getView_simpleToolbar = view ;
        ContextThemeWrapper contextThemeWrapper;
        if(!UserPreferenceManager.preferenceGetString(Theme_Current,"").equals("")){
            if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Green")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.GreenScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Purple")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PurpleScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Blue")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.BlueScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Yellow")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.YellowScene);
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Pink")){
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.PinkScene);
            }else {
                contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
            }
        }else {
            contextThemeWrapper = new ContextThemeWrapper(this, R.style.DefaultScene);
        }

        Drawable wrapDrawable =  ResourcesCompat.getDrawable(getResources(), R.drawable.gradient_bg_corner_stroke, contextThemeWrapper.getTheme());

        if(getView_simpleToolbar!=null) {
            getView_simpleToolbar.setBackground(wrapDrawable);
        }

    }

    /**
     * Uses fixed colour resources rather than a themed drawable: each of the five names maps to
     * its primary_* colour, and any other value, or empty, falls back to AppThemeColor. Example:
     * stored "Yellow" sets primary_yellow. A null textView throws, because there is no null check
     * here.
     */
    public void setTextColor(TextView textView){

        if(!UserPreferenceManager.preferenceGetString(Theme_Current,"").equals("")){
            if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Green")){
                textView.setTextColor(getResources().getColor(R.color.primary_green));
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Purple")){
                textView.setTextColor(getResources().getColor(R.color.primary_purple));
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Blue")){
                textView.setTextColor(getResources().getColor(R.color.primary_blue));
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Yellow")){
                textView.setTextColor(getResources().getColor(R.color.primary_yellow));
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Pink")){
                textView.setTextColor(getResources().getColor(R.color.primary_pink));
            }else {
                textView.setTextColor(getResources().getColor(R.color.AppThemeColor));
            }
        }else {
            textView.setTextColor(getResources().getColor(R.color.AppThemeColor));
        }
    }

    /**
     * Same name-to-colour mapping as setTextColor, applied to an EditText's text colour; it also
     * throws on a null argument.
     */
    public void setEdittextColor(EditText editText){

        if(!UserPreferenceManager.preferenceGetString(Theme_Current,"").equals("")){
            if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Green")){
                editText.setTextColor(getResources().getColor(R.color.primary_green));
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Purple")){
                editText.setTextColor(getResources().getColor(R.color.primary_purple));
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Blue")){
                editText.setTextColor(getResources().getColor(R.color.primary_blue));
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Yellow")){
                editText.setTextColor(getResources().getColor(R.color.primary_yellow));
            }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Pink")){
                editText.setTextColor(getResources().getColor(R.color.primary_pink));
            }else {
                editText.setTextColor(getResources().getColor(R.color.AppThemeColor));
            }
        }else {
            editText.setTextColor(getResources().getColor(R.color.AppThemeColor));
        }
    }
    /**
     * Elevation is set only on API 21 (Lollipop) and later and only when toolbar is non-null;
     * otherwise the call is a no-op. The value goes straight to View.setElevation, which takes
     * pixels.
     */
    public void setToolbarElevation(float height){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(toolbar!=null){
                toolbar.setElevation(height);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


    }

    /**
     * Applies the activity-wide style for the stored name. Its fallback is ThemeApp_Red, unlike
     * the scene helpers, which fall back to DefaultScene, so an unknown or empty name can give a
     * window theme that differs from the helper drawables. Any exception is printed and swallowed,
     * so onCreate goes on with the manifest theme.
     */
    private void setAppTheme(){
        try{
            // An empty or missing preference skips every comparison and goes straight to
            // ThemeApp_Red.
            if(!UserPreferenceManager.preferenceGetString(Theme_Current,"").equals("")){

                if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Green")){
                    setTheme(R.style.ThemeApp_Green);
                }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Purple")){
                    setTheme(R.style.ThemeApp_Purple);
                }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Blue")){
                    setTheme(R.style.ThemeApp_Blue);
                }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Pink")){
                    setTheme(R.style.ThemeApp_Pink);
                }else if(UserPreferenceManager. preferenceGetString(Theme_Current,"").equals("Yellow")){
                    setTheme(R.style.ThemeApp_Yellow);
                }else {
                    setTheme(R.style.ThemeApp_Red);
                }

            }else
                setTheme(R.style.ThemeApp_Red);

        }catch (Exception e) {
            e.printStackTrace();
        }

    }
}
