// Stand-in for country-picker-android 2.x (com.mukesh.countrypicker, not served here): only the members this app calls.
package com.mukesh.countrypicker.listeners;

import com.mukesh.countrypicker.Country;

public interface OnCountryPickerListener {
    void onSelectCountry(Country country);
}
