/*
 * Shows and edits one plain-text note, fetched by UUID from the NotesList singleton. newInstance
 * puts the id in the arguments, onCreate looks the note up, and onCreateView wires the toolbar
 * buttons and then starts ProgressTask. That task loads the note body if needed, fills the title
 * and text fields, and attaches watchers that copy each edit into the note and set isEdit. onPause
 * saves the note with a new date only when isEdit is set. Deletion goes through a
 * NoteRemoveFragment dialog, whose confirmation comes back through onActivityResult.
 */
package mendel.vasilii.notestemplate3.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.Date;
import java.util.UUID;

import mendel.vasilii.notestemplate3.NoteBody;
import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.activity.NoteActivity;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.dialogs.NoteRemoveFragment;
import mendel.vasilii.notestemplate3.interfaces.OnTouchListenerMy;
import mendel.vasilii.notestemplate3.noteview.LayoutShowKeyboard;
import mendel.vasilii.notestemplate3.noteview.ScrollView;

public class TextTemplateFragment extends TemplateFragment {
    private static final String ARG_NOTE_ID = "note_id";
    /**
     * Tag for the removal dialog; REQUEST_REMOVE_NOTE is the request code that onActivityResult
     * checks for.
     */
    private static final String REMOVE_NOTE = "note_remove";
    private static final int REQUEST_REMOVE_NOTE = 0;
    protected EditText mEditText;
    protected ImageButton mButtonToList, mButtonDelete;
    /**
     * The id goes into the arguments Bundle so it is still there when the fragment is recreated;
     * onCreate reads it back under the same key.
     */
    public static TextTemplateFragment newInstance (UUID note_id) {
        TextTemplateFragment fragment = new TextTemplateFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_NOTE_ID, note_id);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UUID note_id = (UUID) getArguments().getSerializable(ARG_NOTE_ID);
        mNote = NotesList.getInstance(getActivity()).getNote(note_id);
        // A missing note is only logged here.
        if (mNote == null)
            Log.e("MyTag", "note is null" );
        // Starts false so that opening the note without changing it neither saves it nor changes
        // its date.
        isEdit = false;
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_text_template, container, false);
        mToolbar = view.findViewById(R.id.toolbar);

        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (mNote.getFolder() != null) mToolbar.setSubtitle(mNote.getFolder());

        mRootLayout = view.findViewById(R.id.root_layout);
        mRootLayout.setOnKeyboardShowListener(this);
        mEditText = view.findViewById(R.id.text_template_edit_text);
        mEditTitle = view.findViewById(R.id.text_template_title);
        mEditTitle.selectAll();
        mLayoutTemplate = view.findViewById(R.id.layout_template);

        ScrollView scrollView = view.findViewById(R.id.scroll_view);
        // Releasing a touch anywhere on the scroll view puts focus in the body text and asks for
        // the soft keyboard; imm may be null, so it is checked.
        scrollView.setOnTouchListenerMy(new OnTouchListenerMy() {
            @Override
            public void onUp() {
                mEditText.requestFocus();
                FragmentActivity activity = getActivity();
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) imm.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        mToolBarImg = view.findViewById(R.id.include);

        mButtonToList = mToolBarImg.findViewById(R.id.button_to_list);
        mButtonToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                convertToList();
            }
        });

        mButtonAlarm  = mToolBarImg.findViewById(R.id.button_alarm);
        mButtonAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a reminder is already set, the alarm button opens the notification dialog;
                // otherwise it starts choosing a date.
                if (mIsRemind) dialogNotification();
                else setDate();
            }
        });

        mButtonLock =  mToolBarImg.findViewById(R.id.button_lock);
        mButtonLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the lock toggles so that onPause saves the changed lock state.
                isEdit = true;
                if (!isLock) {
                    showPasswordDialog();
                } else {
                    setLocked(false);
                    NotesList.getInstance(getActivity()).clearPassword(mNote);
                }
            }
        });
        // Shows the lock state already stored for this note.
        if (NotesList.getInstance(getActivity()).isLock(mNote)) setLocked(true);
        mButtonDelete = mToolBarImg.findViewById(R.id.button_delete);
        mButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeNote();
            }
        });
        mButtonToFolder = mToolBarImg.findViewById(R.id.button_to_folder);
        mButtonToFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMoveToFolder();
            }
        });
        // The fields are filled only when ProgressTask finishes, after the toolbar is wired.
        setRemind();
        new ProgressTask().execute();
        return view;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Saves only after an edit, stamping the current date, and then clears the flag so the
        // next pause does not save again.
        if (isEdit) {
            if (mNote != null) {
                Log.d("MyTag", "onPause - save mNote");
                mNote.setDate(new Date());
                NotesList.getInstance(getActivity()).updateNote(mNote);
                isEdit = false;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.note_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_item_tools);
        if (item == null )  return;
        // The "selected" tools icon is shown while tools are hidden; before Lollipop a separate
        // "_old" drawable is used.
        if (!isToolsVision) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                item.setIcon(R.drawable.ic_tools_selected_old);
            else
                item.setIcon(R.drawable.ic_tools_selected);
        }
        else item.setIcon(R.drawable.ic_tools);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not OK are ignored, and activityResult gets the first chance to handle
        // the code before the removal case.
        if (resultCode != Activity.RESULT_OK) return;
        if (activityResult(requestCode, data)) return;
        if (requestCode == REQUEST_REMOVE_NOTE) {
            Log.d("MyTag", "remove note");
            NotesList notesList = NotesList.getInstance(getActivity());
            // The note is kept as the last note only if it is unlocked and its title is not empty,
            // and this happens before it is removed.
            if (!notesList.isLock(mNote) && !mNote.getTitle().equals("")) {
                Log.d("MyTag", "not lock");
                NotesList.setLastNote(mNote);
            }
            notesList.removeNote(mNote);

            // Clearing mNote keeps onPause from saving the note that was just removed.
            mNote = null;
            // Reports RESULT_OK to the host with an empty "uuid" and action 1, then closes the
            // activity.
            Intent i = new Intent();
            i.putExtra("uuid","");
            i.putExtra("action",1);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        }
    }

    private void removeNote () {
        FragmentManager fm = getFragmentManager();
        NoteRemoveFragment noteRemoveFragment = NoteRemoveFragment.newInstance(mNote.getId());
        // The target fragment lets the dialog send its answer to onActivityResult with
        // REQUEST_REMOVE_NOTE.
        noteRemoveFragment.setTargetFragment(TextTemplateFragment.this, REQUEST_REMOVE_NOTE);
        noteRemoveFragment.show(fm, REMOVE_NOTE);
    }
    @Override
    protected void sendNote () {
        // Shares the note as text/plain through a chooser, with the title as the subject.
        startActivity(Intent.createChooser(ShareCompat.IntentBuilder
                .from(getActivity())
                .setText(mNote.getText(getActivity()))
                .setSubject(mNote.getTitle())
                .setType("text/plain")
                .getIntent(), getString(R.string.send_note)));
    }
    /**
     * Builds a list-type copy, removes the old note and sets mNote to null so a later onPause
     * cannot save it back. It then adds the copy and asks the host, which must be a NoteActivity,
     * to show it.
     */
    private void convertToList () {
        Note note = mNote.toList(getActivity());
        NotesList notesList = NotesList.getInstance(getActivity());
        notesList.removeNote(mNote);
        mNote = null;
        NoteActivity activity = (NoteActivity)getActivity();
        notesList.addNote(note);
        activity.resetFragment(note);
    }
    /**
     * doInBackground fills in a missing body off the UI thread; onPostExecute then runs on the UI
     * thread and binds the views.
     */
    protected class ProgressTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... voids) {
            if (mNote.getBody() == null) setBody();
            return "";
        }
        @Override
        protected void onProgressUpdate(Void... voids) {
            super.onProgressUpdate(voids);
        }
        @Override
        protected void onPostExecute(String text) {
            NoteBody.NoteItem noteItem;
            // An empty body gets one new item, and otherwise only the first item is used; the text
            // is stored under the key "value".
            if (mNote.getBody().size() == 0) {
                Log.d("MyTag", "new body item " );
                noteItem = mNote.getBody().addNoteItem(); }
            else {
                Log.d("MyTag", "get body item " );
                noteItem = mNote.getBody().getNoteItem(0);
            }
            // setText runs before the watcher is added, so filling in the stored text does not set
            // isEdit.
            mEditText.setText(noteItem.getData("value"));
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Each change copies the whole current text into the item and marks the note
                    // as edited.
                    noteItem.setData("value", charSequence.toString());
                    isEdit = true;
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            mEditTitle.setText(mNote.getTitle());
            mEditTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Title edits go straight into the note and are saved by onPause.
                    mNote.setTitle(charSequence.toString());
                    isEdit = true;
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }
}
