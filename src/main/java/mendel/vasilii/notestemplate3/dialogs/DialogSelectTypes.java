package mendel.vasilii.notestemplate3.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.HashSet;
import java.util.Set;

import mendel.vasilii.notestemplate3.NotesPagerActivity;
import mendel.vasilii.notestemplate3.QueryPreference;
import mendel.vasilii.notestemplate3.R;

/**
 * Lets the user pick which entries of R.array.list_types_notes get a page. The choice is stored as
 * their indices and the pager is rebuilt.
 */
public class DialogSelectTypes extends DialogFragment {

    public static DialogSelectTypes newInstance() {
        return new DialogSelectTypes();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        String[] types = getResources().getStringArray(R.array.list_types_notes);
        final boolean[] checked = new boolean[types.length];
        for (String value : QueryPreference.getTypeNotes(getActivity())) {
            try {
                checked[Integer.parseInt(value)] = true;
            } catch (Exception ex) {
            }
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.types_notes)
                .setMultiChoiceItems(types, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    Set<String> typeNotes = new HashSet<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) typeNotes.add(String.valueOf(i));
                    }
                    QueryPreference.setTypeNotes(getActivity(), typeNotes);
                    ((NotesPagerActivity) getActivity()).setAdapter();
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
