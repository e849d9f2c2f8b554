// Stand-in for country-picker-android 2.x (com.mukesh.countrypicker, not served here): only the members this app calls.
package com.mukesh.countrypicker;

import android.content.Context;
import java.util.Locale;

/** A country: ISO 3166 alpha-2 code, display name and the app's "flag_<code>" drawable (0 if none). */
public class Country {

    private final String code;
    private final String name;
    private final int flag;

    Country(Context context, String code) {
        this.code = code;
        this.name = new Locale("", code).getDisplayCountry();
        this.flag = context.getResources().getIdentifier(
                "flag_" + code.toLowerCase(Locale.ENGLISH), "drawable", context.getPackageName());
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getFlag() {
        return flag;
    }
}
