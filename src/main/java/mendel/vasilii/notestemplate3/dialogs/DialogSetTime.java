package mendel.vasilii.notestemplate3.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import mendel.vasilii.notestemplate3.fragments.TemplateFragment;

/**
 * Picks the reminder time, starting at now, and reports it to the target fragment.
 */
public class DialogSetTime extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new TimePickerDialog(getActivity(),
                (view, hours, minutes) -> getTargetFragment().onActivityResult(getTargetRequestCode(),
                        Activity.RESULT_OK, TemplateFragment.createTimeIntent(minutes, hours)),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }
}
