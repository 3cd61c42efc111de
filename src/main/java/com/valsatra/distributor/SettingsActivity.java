/*
 * Lets the user choose a currency symbol through a country picker and one of six theme colors, and
 * stores both in preferences. onCreate runs setReference first, which inflates the layout into the
 * base class container, builds the static currency-to-locale map, creates the picker and wires
 * every listener. setHeader and setViewColor then style views that setReference found. A chosen
 * country becomes a symbol through getCurrencySymbol, which depends on the map that setCurrency
 * built. A theme choice saves its name and restarts HomeScreen with this screen on top, and both
 * back paths return to HomeScreen.
 */
package com.valsatra.distributor;

import android.app.TaskStackBuilder;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valsatra.distributor.CountryPicker.CountryPicker;
import com.valsatra.distributor.CountryPicker.CountryPickerListener;
import com.valsatra.distributor.Ui.RobotoTextView;

import java.util.Comparator;
import java.util.Currency;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;

public class SettingsActivity extends Baseactivity {
    RobotoTextView title_toolbar;
    RelativeLayout toolbar_layout,back_layout;
    private LinearLayout   Layout_red, layout_purple, layout_green,Layout_pink,Layout_blue,Layout_yellow, theme_color,color_full_layout,themeLayout;
    ImageView nextTheme;
    protected   View view;
    private CountryPicker picker;
    /**
     * Static and rebuilt on each setReference; getCurrencySymbol throws if it is read before the
     * first build.
     */
    public static SortedMap<Currency, Locale> currencyLocaleMap;
    SharedPreferencesActivity preferencesActivity;
    RobotoTextView tv_currency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come first: setHeader and setViewColor use toolbar_layout and theme_color, which
        // stay null until setReference assigns them.
        setReference();
        setHeader(toolbar_layout);
        setViewColor(theme_color);



    }


    @Override
    public void setReference() {
        // Attaching to the base class container makes the returned view that container, so the
        // lookups below search within it.
        view = LayoutInflater.from(this).inflate(R.layout.activity_settings, container);
        title_toolbar = (RobotoTextView)view.findViewById(R.id.title);
        back_layout = (RelativeLayout) view.findViewById(R.id.back_layout);
        toolbar_layout = (RelativeLayout)view.findViewById(R.id.toolbar_layout);
        layout_green = (LinearLayout)view.findViewById(R.id.Layout_green);
        layout_purple= (LinearLayout)view.findViewById(R.id.Layout_purple);
        Layout_red= (LinearLayout)view.findViewById(R.id.Layout_red);
        Layout_pink= (LinearLayout)view.findViewById(R.id.Layout_pink);
        Layout_blue= (LinearLayout)view.findViewById(R.id.Layout_blue);
        Layout_yellow= (LinearLayout)view.findViewById(R.id.Layout_yellow);
        theme_color = (LinearLayout)view.findViewById(R.id.theme_color);
        themeLayout=(LinearLayout)view.findViewById(R.id.themeLayout);
        color_full_layout=(LinearLayout)view.findViewById(R.id.color_full_layout);
        tv_currency=(RobotoTextView)view.findViewById(R.id.tv_currency);
        nextTheme=(ImageView) view.findViewById(R.id.nextTheme);

        preferencesActivity=new SharedPreferencesActivity(getApplicationContext());

        title_toolbar.setText("Settings");

        // Builds the map before any country can be picked, because the picker's symbol lookup
        // reads it.
        setCurrency();

        tv_currency.setText(preferencesActivity.getCurrency());


        picker = CountryPicker.newInstance("Select Country");
        picker.setListener(new CountryPickerListener() {
            @Override
            public void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID) {

                String currencycode= "";

                try {
                    // A locale with only a country gives that country's currency. An unknown code,
                    // or a currency that no locale uses (getCurrencySymbol), throws, and the stored
                    // currency is then left unchanged.
                    Currency currency = Currency.getInstance(new Locale("", code));
                    // A country with no currency gives null, leaving the code empty, and the
                    // symbol lookup then throws into the catch.
                    if(currency != null) {
                        currencycode = currency.getCurrencyCode();
                    }

                    String symbol=getCurrencySymbol(currencycode);
                    tv_currency.setText(symbol);
                    preferencesActivity.setCurrency(symbol);

                } catch(Exception e){
                    e.printStackTrace();

                }



                // Runs after both success and failure, so the dialog always closes once a country
                // is chosen.
                picker.dismiss();
            }
        });



        //Theme Color Change

        nextTheme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the color list, and the arrow icon changes to match its state.
                if(color_full_layout.getVisibility()==View.VISIBLE){
                    color_full_layout.setVisibility(View.GONE);
                    nextTheme.setImageResource(R.drawable.ic_right_arrow);
                }else {
                    color_full_layout.setVisibility(View.VISIBLE);
                    nextTheme.setImageResource(R.drawable.ic_download);

                }
            }
        });
        themeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the whole theme row behaves exactly like clicking the arrow.
                nextTheme.performClick();
            }
        });
        back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SettingsActivity.this,HomeScreen.class);
                startActivity(intent);
                finish();
            }
        });
        layout_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each color button stores its own name under "AppliedTheme" and starts a new
                // stack of HomeScreen with this screen's intent on top, so both are created again
                // after the value changes; the other five buttons differ only in the name.
                UserPreferenceManager.preferencePutString("AppliedTheme","Green");
                TaskStackBuilder.create(getApplicationContext())
                        .addNextIntent(new Intent(getApplicationContext(), HomeScreen.class))
                        .addNextIntent(getIntent()).startActivities();
            }
        });
        layout_purple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreferenceManager.preferencePutString("AppliedTheme","Purple");
                TaskStackBuilder.create(getApplicationContext())
                        .addNextIntent(new Intent(getApplicationContext(), HomeScreen.class))
                        .addNextIntent(getIntent()).startActivities();
            }
        });
        Layout_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreferenceManager.preferencePutString("AppliedTheme","Red");
                TaskStackBuilder.create(getApplicationContext())
                        .addNextIntent(new Intent(getApplicationContext(), HomeScreen.class))
                        .addNextIntent(getIntent()).startActivities();
            }
        });
        Layout_yellow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreferenceManager.preferencePutString("AppliedTheme","Yellow");
                TaskStackBuilder.create(getApplicationContext())
                        .addNextIntent(new Intent(getApplicationContext(), HomeScreen.class))
                        .addNextIntent(getIntent()).startActivities();
            }
        });
        Layout_pink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreferenceManager.preferencePutString("AppliedTheme","Pink");
                TaskStackBuilder.create(getApplicationContext())
                        .addNextIntent(new Intent(getApplicationContext(), HomeScreen.class))
                        .addNextIntent(getIntent()).startActivities();
            }
        });
        Layout_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserPreferenceManager.preferencePutString("AppliedTheme","Blue");
                TaskStackBuilder.create(getApplicationContext())
                        .addNextIntent(new Intent(getApplicationContext(), HomeScreen.class))
                        .addNextIntent(getIntent()).startActivities();
            }
        });


    }



    /**
     * Currency does not implement Comparable, so the TreeMap needs this comparator, which orders
     * by currency code. Because put replaces existing entries, each currency ends up mapped to the
     * last available locale that uses it. Locales that throw, such as language-only ones with no
     * country, are skipped.
     */
    public static void setCurrency() {
        //TreeMap of each currency to a locale that uses it, ordered by currency code
        currencyLocaleMap = new TreeMap<Currency, Locale>(new Comparator<Currency>() {
            @Override
            public int compare(Currency o1, Currency o2) {
                return o1.getCurrencyCode().compareTo(o2.getCurrencyCode());
            }
        });

        //Add into currency map
        for (Locale locale : Locale.getAvailableLocales()) {
            try {
                Currency currency = Currency.getInstance(locale);
                currencyLocaleMap.put(currency, locale);

            } catch (Exception exc) {
            }
        }
    }
    /**
     * Gives the symbol as the mapped locale writes it, for example "$" for "USD" when that locale
     * is one in the United States. An empty or unknown code throws IllegalArgumentException.
     * Calling it before setCurrency throws NullPointerException. The code and symbol are also
     * printed to standard output.
     */
    public static String getCurrencySymbol(String currencyCode) {
        Currency currency = Currency.getInstance(currencyCode);
        System.out.println(currencyCode + ":-" + currency.getSymbol(currencyLocaleMap.get(currency)));
        return currency.getSymbol(currencyLocaleMap.get(currency));
    }
    /**
     * Needs picker to exist, which setReference creates.
     */
    public void openPicker(View view){
        picker.show(getSupportFragmentManager(), "COUNTRY_PICKER");
    }



    @Override
    public void onBackPressed() {
        // Goes to HomeScreen instead of the default back behaviour, and finishes this screen so it
        // is not left in the stack.
        Intent intent=new Intent(getApplicationContext(),HomeScreen.class);
        startActivity(intent);
        finish();
    }
}
