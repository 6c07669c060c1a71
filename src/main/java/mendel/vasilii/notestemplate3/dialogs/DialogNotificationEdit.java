/*
 * Dialog that shows a note's reminder time and offers clear, edit and cancel buttons. On creation
 * it looks up the note's notifications through NotesList and shows the first one's date if any
 * exist. Clear and edit each send RESULT_OK with an Action extra of 0 or 1. Cancel sends
 * RESULT_CANCELED with no intent. Each button replies to the target fragment first and then
 * dismisses the dialog.
 */
package mendel.vasilii.notestemplate3.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Date;
import java.util.List;

import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.data.NoteNotification;

public class DialogNotificationEdit extends DialogFragment {

    protected static final String ID = "uuid";

    protected TextView mTextView;
    protected Button mClear;
    protected Button mEdit;
    protected Button mCancel;

    /**
     * A null note is stored as an empty id string, not null.
     */
    public static DialogNotificationEdit getInstance(Note note){
        DialogNotificationEdit dialog = new DialogNotificationEdit();
        Bundle args = new Bundle();

        if(note != null){
            args.putString(ID, note.getId().toString());
        } else {
            args.putString(ID, "");
        }
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_notification, null);

        mTextView = (TextView) v.findViewById(R.id.text_notification);

        // The id is placed in a quoted where clause on the uuid column. When nothing matches, the
        // list is empty and the text view is left as the layout set it.
        List<NoteNotification> items = NotesList.getInstance(getActivity())
                .getNotifications("uuid='" + getArguments().getString(ID) + "'");
        if (items.size() > 0){
            // Only the first match is shown. Its stored value is epoch milliseconds, formatted as
            // hours and minutes followed by day, month and year.
            Date date = new Date(items.get(0).getDate());
            DateFormat dateFormat = new DateFormat();
            String dateToString = dateFormat.format("HH:mm dd.MM.yyyy", date).toString();
            mTextView.setText(getString(R.string.remind) + " " + dateToString);
        }

        mCancel = (Button) v.findViewById(R.id.button_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                dismiss();
            }
        });

        mClear = (Button) v.findViewById(R.id.button_clear);
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Both the clear and edit buttons send RESULT_OK with the same request code, so
                // this extra, 0 for clear and 1 for edit, is the only thing that tells them apart.
                intent.putExtra("Action", 0);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            }
        });

        mEdit = (Button) v.findViewById(R.id.button_edit);
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("Action", 1);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                dismiss();
            }
        });

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("")
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
