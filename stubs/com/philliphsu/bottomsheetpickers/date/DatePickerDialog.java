// Stand-in for bottomsheetpickers 2.4.x (com.philliphsu:bottomsheetpickers, not served here): only the members this app calls.
package com.philliphsu.bottomsheetpickers.date;

import android.app.Dialog;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import java.util.Calendar;

/** A date dialog around the platform DatePicker; the chosen date goes to the OnDateSetListener. */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private static final String KEY_YEAR = "year";
    private static final String KEY_MONTH = "month";
    private static final String KEY_DAY = "day";
    private static final String KEY_MIN_DATE = "min_date";

    private OnDateSetListener callBack;

    public static DatePickerDialog newInstance(OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.callBack = callBack;
        Bundle args = new Bundle();
        args.putInt(KEY_YEAR, year);
        args.putInt(KEY_MONTH, monthOfYear);
        args.putInt(KEY_DAY, dayOfMonth);
        dialog.setArguments(args);
        return dialog;
    }

    /** Dates before this day cannot be picked. */
    public void setMinDate(Calendar calendar) {
        requireArguments().putLong(KEY_MIN_DATE, calendar.getTimeInMillis());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // Shows the platform date dialog, where the library draws its own bottom-sheet calendar.
        // As in the library, the month passed to onDateSet counts from 0 for January.
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(requireContext(),
                (view, year, month, dayOfMonth) -> {
                    if (callBack != null) callBack.onDateSet(this, year, month, dayOfMonth);
                },
                args.getInt(KEY_YEAR), args.getInt(KEY_MONTH), args.getInt(KEY_DAY));
        if (args.containsKey(KEY_MIN_DATE)) {
            dialog.getDatePicker().setMinDate(args.getLong(KEY_MIN_DATE));
        }
        return dialog;
    }
}
