/*
 * Dialog that asks for a password for a note and returns it to the target fragment. The note id is
 * kept in the arguments, or an empty string when no note was given. Pressing yes builds the result
 * with TemplateFragment.createPasswordIntent from the typed text and that id, then sends it with
 * RESULT_OK. Cancel sends RESULT_CANCELED with no intent.
 */
package mendel.vasilii.notestemplate3.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.fragments.TemplateFragment;

public class DialogPassword extends DialogFragment {

    protected static final String ID = "uuid";
    protected EditText mEditText;

    public static DialogPassword getInstance(Note note){
        DialogPassword dialogPassword = new DialogPassword();
        Bundle args = new Bundle();
        if(note != null){
            args.putString(ID, note.getId().toString());
        } else {
            args.putString(ID, "");
        }
        dialogPassword.setArguments(args);
        return dialogPassword;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_password, null);

        mEditText = (EditText) v.findViewById(R.id.text_password);

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("")
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The empty default matches what getInstance stores for a null note, so
                        // uuid is never null here.
                        String uuid = getArguments().getString(ID, "");
                        // The text is taken when yes is pressed, so an empty field gives an empty
                        // password string.
                        Intent intent = TemplateFragment.createPasswordIntent(
                                mEditText.getText().toString(), uuid);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                    }
                })
                .create();
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
