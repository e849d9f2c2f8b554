// Stand-in for country-picker-android 2.x (com.mukesh.countrypicker, not served here): only the members this app calls.
package com.mukesh.countrypicker;

import android.content.Context;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import com.mukesh.countrypicker.listeners.OnCountryPickerListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A list dialog of the ISO countries, sorted by display name; a tap reports the country. */
public class CountryPicker {

    private final Context context;
    private final OnCountryPickerListener onCountryPickerListener;

    private CountryPicker(Builder builder) {
        context = builder.context;
        onCountryPickerListener = builder.onCountryPickerListener;
    }

    public void showDialog(AppCompatActivity activity) {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new Country(context != null ? context : activity, code));
        }
        Collator collator = Collator.getInstance();
        countries.sort((a, b) -> collator.compare(a.getName(), b.getName()));
        CharSequence[] names = new CharSequence[countries.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = countries.get(i).getName();
        }
        // This dialog is a plain list of names with no search box and no flags. The library's own
        // picker dialog offers a search field and shows flags.
        new AlertDialog.Builder(activity)
                .setItems(names, (dialog, which) -> {
                    if (onCountryPickerListener != null) {
                        onCountryPickerListener.onSelectCountry(countries.get(which));
                    }
                })
                .show();
    }

    public static class Builder {
        private Context context;
        private OnCountryPickerListener onCountryPickerListener;

        public Builder with(Context context) {
            this.context = context;
            return this;
        }

        public Builder listener(OnCountryPickerListener onCountryPickerListener) {
            this.onCountryPickerListener = onCountryPickerListener;
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(this);
        }
    }
}
