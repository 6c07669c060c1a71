package mendel.vasilii.notestemplate3.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.UUID;

import mendel.vasilii.notestemplate3.R;

/**
 * Asks to confirm the removal of a note. Yes reports RESULT_OK with the note id to the target
 * fragment; no reports nothing.
 */
public class NoteRemoveFragment extends DialogFragment {

    protected static final String ID = "uuid";

    public static NoteRemoveFragment newInstance(UUID id) {
        NoteRemoveFragment dialog = new NoteRemoveFragment();
        Bundle args = new Bundle();
        args.putSerializable(ID, id);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.remove_note)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.putExtra(ID, getArguments().getSerializable(ID).toString());
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                })
                .setNegativeButton(R.string.no, null)
                .create();
    }
}
