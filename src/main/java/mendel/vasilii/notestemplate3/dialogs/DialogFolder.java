/*
 * Dialog for entering a folder name, either blank for a new folder or filled with an existing name
 * for editing. Its arguments carry the mode, the old name and a note id. Pressing yes sends the
 * typed name, the old name and the id to the target fragment through onActivityResult with
 * RESULT_OK. Cancel sends RESULT_CANCELED with no intent. A target fragment must be set before the
 * dialog is shown, because both buttons call it.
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

public class DialogFolder extends DialogFragment {

    /**
     * These keys are shared by the argument bundle and the result intent, and ID and OLD_FOLDER
     * appear in both.
     */
    public static final String ID = "uuid";
    public static final String OLD_FOLDER = "old_folder";
    public static final String FOLDER = "folder";
    public static final String TYPE = "type";

    public static final int TYPE_NEW = 0;
    public static final int TYPE_EDIT = 1;

    protected EditText mEditText;
    protected String mFolder;

    /**
     * The folder is read back only when type is TYPE_EDIT, and uuid is passed unchanged into the
     * result.
     */
    public static DialogFolder newInstance(int type, String folder, String uuid){
        DialogFolder dialogFolder = new DialogFolder();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putString(OLD_FOLDER, folder);
        args.putString(ID, uuid);
        dialogFolder.setArguments(args);
        return dialogFolder;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_new_folder, null);

        mEditText = (EditText) v.findViewById(R.id.text_folder);
        // In TYPE_NEW mode mFolder stays null, so the result intent carries a null OLD_FOLDER
        // extra.
        if (getArguments().getInt(TYPE) == TYPE_EDIT) {
            mFolder = getArguments().getString(OLD_FOLDER);
            mEditText.setText(mFolder);
        }

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("")
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent();
                        // The text is read when the button is pressed, so the result holds
                        // whatever is typed at that moment, including an empty string.
                        intent.putExtra(FOLDER, mEditText.getText().toString());
                        intent.putExtra(OLD_FOLDER, mFolder);
                        intent.putExtra(ID, getArguments().getString(ID));
                        getTargetFragment().onActivityResult(
                                getTargetRequestCode(), Activity.RESULT_OK, intent);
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
