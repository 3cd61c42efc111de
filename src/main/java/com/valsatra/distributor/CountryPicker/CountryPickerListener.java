package com.valsatra.distributor.CountryPicker;

/**
 * Told which country was tapped in CountryPicker.
 */
public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
