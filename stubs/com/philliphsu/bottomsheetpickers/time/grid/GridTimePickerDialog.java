// Stand-in for bottomsheetpickers 2.4.x (com.philliphsu:bottomsheetpickers, not served here): only the members this app calls.
package com.philliphsu.bottomsheetpickers.time.grid;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.philliphsu.bottomsheetpickers.time.BottomSheetTimePickerDialog;

/** A time dialog around the platform TimePicker; the chosen time goes to the OnTimeSetListener. */
public class GridTimePickerDialog extends BottomSheetTimePickerDialog {

    private static final String KEY_HOUR = "hour_of_day";
    private static final String KEY_MINUTE = "minute";
    private static final String KEY_24_HOUR = "is_24_hour_view";

    public static GridTimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
                                                   boolean is24HourMode) {
        GridTimePickerDialog dialog = new GridTimePickerDialog();
        dialog.setOnTimeSetListener(callback);
        Bundle args = new Bundle();
        args.putInt(KEY_HOUR, hourOfDay);
        args.putInt(KEY_MINUTE, minute);
        args.putBoolean(KEY_24_HOUR, is24HourMode);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Shows the platform time dialog, not the library's grid of time buttons, so the ViewGroup
        // handed to the listener is the platform TimePicker.
        return new TimePickerDialog(requireContext(), this::onTimeSet,
                args.getInt(KEY_HOUR), args.getInt(KEY_MINUTE), args.getBoolean(KEY_24_HOUR));
    }
}
