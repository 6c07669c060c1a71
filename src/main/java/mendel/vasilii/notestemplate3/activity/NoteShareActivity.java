/*
 * Takes shared text and either turns it into a new text note or appends it to an existing note,
 * then opens the result in NoteActivity and finishes. createFragment captures the subject and text
 * from the intent and shows a ShareFragment. newNote and addToNotes are the two outcomes, and both
 * rely on mTitle and mValue being set there.
 */
package mendel.vasilii.notestemplate3.activity;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import mendel.vasilii.notestemplate3.NoteBody;
import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.SingleFragmentActivity;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.fragments.ShareFragment;

public class NoteShareActivity extends SingleFragmentActivity {
    protected ShareFragment mShareFragment;

    protected String mTitle;
    protected String mValue;

    @Override
    protected Fragment createFragment() {
        mShareFragment = new ShareFragment();
        Intent intent = getIntent();
        if (intent.getAction() != null) {
            mTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
            // A missing subject or text becomes "", so neither a new nor an appended note gets null.
            if (mTitle == null)
                mTitle = "";
            mValue = intent.getStringExtra(Intent.EXTRA_TEXT);
            if (mValue == null)
                mValue = "";
        }

        return mShareFragment;
    }
    /**
     * Builds a text note titled mTitle whose single item's "value" is mValue, stores it, and opens
     * it with an empty password.
     */
    public void newNote() {
        Note note = new Note(getString(R.string.text));

        note.setTitle(mTitle);

        NoteBody body = new NoteBody();
        note.setBody(body);
        NoteBody.NoteItem noteItem = body.addNoteItem();
        noteItem.setData("value", mValue);
        NotesList.getInstance(getApplicationContext()).addNote(note);

        startActivity(NoteActivity.newIntent(getApplicationContext(), note.getId(),
                note.getType(), ""));
        finish();
    }

    public void addToNotes(Note note, String password) {
        NotesList.getInstance(getApplicationContext()).readNoteBody(note);

        String type = note.getType();

        // For a text note the shared text goes on a new line after item 0's "value", e.g. "a" plus
        // "b" becomes "a\nb".
        if (type.equals(getString(R.string.text))) {
            String oldText = note.getBody().getNoteItem(0).getData("value");
            String newText = oldText + "\n" + mValue;
            note.getBody().getNoteItem(0).setData("value", newText);
        } else if (type.equals(getString(R.string.list))) {
            String[] lines = mValue.split("\n");
            for (String newValue : lines) {
                NoteBody.NoteItem noteItem = note.getBody().addNoteItem();
                // A leading "+" or "-" becomes the checkbox mark and is stripped, then the rest is
                // trimmed. "+ milk" stores checkbox "+" and text "milk"; "eggs" gets checkbox "-"
                // and text "eggs".
                if (newValue.indexOf("+") == 0) {
                    noteItem.setData("checkbox", "+");
                    newValue = newValue.substring(1).trim();
                } else if (newValue.indexOf("-") == 0) {
                    noteItem.setData("checkbox", "-");
                    newValue = newValue.substring(1).trim();
                } else {
                    noteItem.setData("checkbox", "-");
                }
                noteItem.setData("text", newValue);
            }
        } else if (type.equals(getString(R.string.table))) {
            String[] lines = mValue.split("\n");
            for (String newValue : lines) {
                NoteBody.NoteItem noteItem = note.getBody().addNoteItem();
                // Each line splits on "-" into two columns. "a-b" gives text1 "a" and text2 "b";
                // "-x" splits to ["", "x"] and gives text1 "" and text2 "x". "-x-y-z" gives text1
                // "x" and text2 "yz", while "a-b-c" matches neither branch and leaves the new item
                // without column data.
                if (newValue.contains("-")) {
                    String[] tValues = newValue.split("-");
                    if (tValues.length == 2) {
                        noteItem.setData("text1", tValues[0]);
                        noteItem.setData("text2", tValues[1]);
                    } else {
                        if (tValues.length > 0 && tValues[0].equals("")) {
                            noteItem.setData("text1", tValues[1]);
                            String text = "";
                            for (int i = 2; i < tValues.length; i++) {
                                text += tValues[i];
                            }
                            noteItem.setData("text2", text);
                        }
                    }
                } else {
                    noteItem.setData("text1", newValue);
                    noteItem.setData("text2", "");
                }
            }
        }

        // Persists the modified note before NoteActivity reopens it with the caller's password.
        NotesList.getInstance(getApplicationContext()).updateNote(note);

        startActivity(NoteActivity.newIntent(getApplicationContext(), note.getId(),
                note.getType(), password));
        finish();
    }
}
