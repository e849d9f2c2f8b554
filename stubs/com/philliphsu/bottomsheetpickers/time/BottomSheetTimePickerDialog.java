// Stand-in for bottomsheetpickers 2.4.x (com.philliphsu:bottomsheetpickers, not served here): only the members this app calls.
package com.philliphsu.bottomsheetpickers.time;

import android.view.ViewGroup;
import androidx.fragment.app.DialogFragment;

/** Base of the time dialogs: holds the listener that hears the chosen time. */
public abstract class BottomSheetTimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute);
    }

    protected OnTimeSetListener mCallback;

    public final void setOnTimeSetListener(OnTimeSetListener callback) {
        mCallback = callback;
    }

    /** Passes the chosen time to the listener, if one is set. */
    protected void onTimeSet(ViewGroup viewGroup, int hourOfDay, int minute) {
        if (mCallback != null) mCallback.onTimeSet(viewGroup, hourOfDay, minute);
    }
}
