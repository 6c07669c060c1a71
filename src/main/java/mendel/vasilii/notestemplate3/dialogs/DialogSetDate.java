package mendel.vasilii.notestemplate3.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import mendel.vasilii.notestemplate3.fragments.TemplateFragment;

/**
 * Picks the reminder day, starting at today. The month goes to the target zero based, as Calendar
 * wants it.
 */
public class DialogSetDate extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        return new DatePickerDialog(getActivity(),
                (view, year, month, day) -> getTargetFragment().onActivityResult(getTargetRequestCode(),
                        Activity.RESULT_OK, TemplateFragment.createDateIntent(day, month, year)),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }
}
