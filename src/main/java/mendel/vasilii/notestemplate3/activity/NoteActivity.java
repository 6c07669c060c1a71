/*
 * Opens a note editor by choosing a template fragment for the note's type in createFragment. The
 * custom action "mendel.vasilii.notestemplate3.action" looks up or creates a note by a string uuid
 * and reports back through setResult with "uuid" and "action" extras. Any other action creates a
 * text note from EXTRA_SUBJECT and EXTRA_TEXT, and an intent with no action carries the id, type
 * and password packed by newIntent. Types are compared with the text, list and table string
 * resources, and onDestroy completes the custom-action contract by removing a note left empty.
 */
package mendel.vasilii.notestemplate3.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.UUID;

import mendel.vasilii.notestemplate3.NoteBody;
import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.SingleFragmentActivity;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.fragments.ListTemplateFragment;
import mendel.vasilii.notestemplate3.fragments.TableTemplateFragment;
import mendel.vasilii.notestemplate3.fragments.TemplateFragment;
import mendel.vasilii.notestemplate3.fragments.TextTemplateFragment;

public class NoteActivity extends SingleFragmentActivity {
    /**
     * Request code matched in onActivityResult.
     */
    public static final int REQUEST_CODE_CREATOR = 3;

    private String mPassword;
    private String mTemplateType;
    protected UUID mNoteId = null;
    /**
     * Starts as "" rather than null so onDestroy can call equals on it even when the intent had no
     * action.
     */
    private String mIntentAction = "";
    public String mReadingData = null;

    private static final String NOTE_ID_PUT = "note";
    private static final String TEMPLATE_PUT = "template";
    private static final String PASSWORD_PUT = "password";

    /**
     * Values of the "action" result extra: ACTION_NOT_FOUND for an unknown uuid, ACTION_REMOVE
     * when onDestroy deletes an empty note, ACTION_SUCCESS when a new note is created.
     */
    public static final int ACTION_NOT_FOUND = 0;
    public static final int ACTION_REMOVE = 1;
    public static final int ACTION_SUCCESS = 2;


    @Override
    protected Fragment createFragment() {

        Intent intent = getIntent();
        if (intent.getAction() != null) {
            mIntentAction = intent.getAction();
            if (mIntentAction.equals("mendel.vasilii.notestemplate3.action")) {
                Intent i = new Intent();
                String newNoteId = intent.getStringExtra("uuid");
                if (newNoteId != null) {
                    NotesList notesList = NotesList.getInstance(this);
                    Note note = notesList.getNote(newNoteId);

                    // An unknown uuid finishes the activity at once with an empty "uuid" extra and
                    // no fragment.
                    if (note == null) {
                        i.putExtra("uuid", "");
                        i.putExtra("action", ACTION_NOT_FOUND);
                        setResult(RESULT_OK, i);
                        finish();
                        return null;
                    } else {
                        // Recorded so onDestroy can check this note for emptiness; createFragment
                        // sets no result for an existing note found here.
                        mNoteId = note.getId();

                        String type = note.getType();
                        if (type.equals(getString(R.string.text))) {
                            return TextTemplateFragment.newInstance(note.getId());
                        }
                        if (type.equals(getString(R.string.list))) {
                            return ListTemplateFragment.newInstance(note.getId());
                        }
                        if (type.equals(getString(R.string.table))) {
                            return TableTemplateFragment.newInstance(note.getId());
                        }
                    }

                }

                // Reached without a uuid, or for a note of no known type. A text note with one empty
                // item is stored and reported as ACTION_SUCCESS with its id.
                Log.d("MyTag", "Super new notes");
                Note note = new Note(getString(R.string.text));
                mNoteId = note.getId();

                NoteBody body = new NoteBody();
                note.setBody(body);

                body.addNoteItem();
                NotesList.getInstance(this).addNote(note);
                // The new id goes back as a string, the same form in which the caller sends a uuid
                // in.
                i.putExtra("uuid", note.getId().toString());
                i.putExtra("action", ACTION_SUCCESS);
                setResult(RESULT_OK, i);
                return TextTemplateFragment.newInstance(note.getId());
            } else {
                // Any other action builds a text note titled by EXTRA_SUBJECT when present, with
                // EXTRA_TEXT as its first item's "value"; no result is set on this path.
                Note note = new Note(getString(R.string.text));
                mNoteId = note.getId();

                String extraSubject = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                if (extraSubject != null) {
                    note.setTitle(extraSubject);
                }
                NoteBody body = new NoteBody();
                note.setBody(body);
                NoteBody.NoteItem noteItem = body.addNoteItem();
                noteItem.setData("value", intent.getStringExtra(Intent.EXTRA_TEXT));

                NotesList.getInstance(this).addNote(note);

                return TextTemplateFragment.newInstance(note.getId());
            }
        }

        // Without an action, the extras are the ones newIntent packs; the template extra selects
        // the fragment, and a type matching none of the three returns null.
        mPassword = intent.getStringExtra(PASSWORD_PUT);
        mNoteId = (UUID) intent.getSerializableExtra(NOTE_ID_PUT);
        mTemplateType = intent.getStringExtra(TEMPLATE_PUT);
        if (mTemplateType.equals(getString(R.string.text))) {
            return TextTemplateFragment.newInstance(mNoteId);
        }
        if (mTemplateType.equals(getString(R.string.list))) {
            return ListTemplateFragment.newInstance(mNoteId);
        }
        if (mTemplateType.equals(getString(R.string.table))) {
            return TableTemplateFragment.newInstance(mNoteId);
        }

        return null;
    }

    public static Intent newIntent(Context packageContext, UUID noteId,
                                   String noteTemplate, String password) {
        Intent intent = new Intent(packageContext, NoteActivity.class);
        intent.putExtra(NOTE_ID_PUT, noteId);
        intent.putExtra(TEMPLATE_PUT, noteTemplate);
        intent.putExtra(PASSWORD_PUT, password);
        return intent;
    }

    /**
     * Swaps the editor for another note in R.id.fragment_container and updates mNoteId and
     * mTemplateType; a type matching no template leaves the current fragment in place, though the
     * fields still change.
     */
    public void resetFragment(Note note) {
        mTemplateType = note.getType();
        mNoteId = note.getId();
        TemplateFragment fragment = null;

        if (mTemplateType.equals(getString(R.string.text))) {
            fragment = TextTemplateFragment.newInstance(mNoteId);
        } else if (mTemplateType.equals(getString(R.string.list))) {
            fragment = ListTemplateFragment.newInstance(mNoteId);
        } else if (mTemplateType.equals(getString(R.string.table))) {
            fragment = TableTemplateFragment.newInstance(mNoteId);
        }

        FragmentManager fm = getSupportFragmentManager();
        if (fragment != null) {
            fm.beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    /**
     * Set only on the no-action path from the password extra; null for notes opened through an
     * action.
     */
    public String getPassword() {
        return mPassword;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only for the custom action: a note left with an empty title and a missing body or no
        // text is deleted and reported as ACTION_REMOVE. This expects the note to still be in
        // NotesList with a non-null title.
        if (mIntentAction.equals("mendel.vasilii.notestemplate3.action")) {
            if (mNoteId != null) {
                NotesList notesList = NotesList.getInstance(this);
                Note note = notesList.getNote(mNoteId);
                // Loads the body first so the emptiness checks below see the stored body and text.
                notesList.readNoteBody(note);
                String title = note.getTitle();
                if (title.equals("")) {
                    Intent i = new Intent();
                    if (note.getBody() == null) {
                        Log.d("MyTag", "action remove");
                        notesList.removeNote(note);
                        i.putExtra("uuid", "");
                        i.putExtra("action", ACTION_REMOVE);
                        setResult(RESULT_OK, i);
                    } else if (note.getText(this).equals("")) {
                        Log.d("MyTag", "action remove");
                        notesList.removeNote(note);
                        i.putExtra("uuid", "");
                        i.putExtra("action", ACTION_REMOVE);
                        setResult(RESULT_OK, i);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE_CREATOR results are handled; other request codes are ignored.
        if (requestCode == REQUEST_CODE_CREATOR) {
            if (resultCode == RESULT_OK) {
                // Successfully saved!
                Log.i("MyTag", "Image successfully saved.");
                Toast.makeText(this, "Save Success", Toast.LENGTH_LONG).show();
            } else {
                // Failed to save!
                Toast.makeText(this, "Save not ok!", Toast.LENGTH_LONG).show();
            }
        }
    }

}
