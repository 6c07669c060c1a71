/*
 * Edits a note laid out as a table of two-column rows. The note is looked up by the UUID in the
 * arguments, and the list of rows is shown in a RecyclerView whose rows keep each cell's text in
 * the row item under "text1" and "text2". Any change to the title, a cell, a row, the lock or the
 * rows sets the shared isEdit flag, and onPause saves the note with the current date only when
 * that flag is set. The note body is loaded in ProgressTask, and the adapter is created in its
 * onPostExecute, so the adapter does not exist until that task has finished. Converting the note
 * to another kind, or removing it, sets mNote to null so that onPause saves nothing.
 */
package mendel.vasilii.notestemplate3.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import mendel.vasilii.notestemplate3.NoteBody;
import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.activity.NoteActivity;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.dialogs.NoteRemoveFragment;
import mendel.vasilii.notestemplate3.interfaces.OnTouchListenerMy;
import mendel.vasilii.notestemplate3.noteview.LayoutShowKeyboard;
import mendel.vasilii.notestemplate3.noteview.RecyclerTemplate;

public class TableTemplateFragment extends TemplateFragment {
    /**
     * Key under which newInstance stores the note UUID and onCreate reads it back.
     */
    private static final String ARG_NOTE_ID = "note_id";
    private static final String REMOVE_NOTE = "note_remove";
    /**
     * Request code given to the remove dialog; onActivityResult deletes the note only for this
     * code with RESULT_OK.
     */
    private static final int REQUEST_REMOVE_NOTE = 0;

    protected ImageButton mButtonToList;
    protected ImageButton mButtonDelete;
    private ImageButton mButtonToText;
    private RecyclerTemplate mRecyclerView;
    /**
     * Set by addLine and cleared by the bind of the last row, so exactly one bind after an insert
     * moves focus to the new row.
     */
    private boolean isLineAdded = false;
    /**
     * One Paint reused for every swipe frame, so no Paint is allocated while drawing.
     */
    private Paint paint = new Paint();
    /**
     * Decoded once in onCreate and drawn on each swipe frame, so the resource is not decoded for
     * every frame.
     */
    private Bitmap mIconDelete;

    /**
     * Stays null until ProgressTask.onPostExecute calls updateUI.
     */
    private TableTemplateAdapter mAdapter;


    public static TableTemplateFragment newInstance(UUID uuid) {
        // create fragment and set arguments

        TableTemplateFragment fragment = new TableTemplateFragment();
        // The UUID goes into the arguments Bundle, so onCreate can still read it when the system
        // recreates the fragment.
        Bundle args = new Bundle();
        args.putSerializable(ARG_NOTE_ID, uuid);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get note Id from arguments
        UUID uuid = (UUID) getArguments().getSerializable(ARG_NOTE_ID);

        // get note
        mNote = NotesList.getInstance(getActivity()).getNote(uuid);

        // set has options menu
        setHasOptionsMenu(true);

        // Starts false so that only opening the note does not save it or change its date in
        // onPause.
        isEdit = false;

        mIconDelete = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_remove);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_note_table, container, false);
        mToolbar = (Toolbar) v.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (mNote.getFolder() != null) {
            mToolbar.setSubtitle(mNote.getFolder());
        }

        mRootLayout = (LayoutShowKeyboard) v.findViewById(R.id.root_layout);
        mRootLayout.setOnKeyboardShowListener(this);

        mEditTitle = (EditText) v.findViewById(R.id.text_template_title);
        mEditTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                // Pressing Next in the title creates the first row only when the table is empty;
                // returning false otherwise leaves the keyboard's default focus move in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT && mAdapter.getItemCount()==0) {
                    addLine();

                    return true;
                }

                return false;
            }
        });

        mRecyclerView = (RecyclerTemplate) v.findViewById(R.id.note_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // set swiper
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemHelper();
        // The ItemHelper callback lets rows be swiped to the right only, and a swipe deletes the
        // row.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        mLayoutTemplate = (LinearLayout) v.findViewById(R.id.layout_template);

        mRecyclerView.setOnTouchListenerMy(new OnTouchListenerMy() {
            @Override
            public void onUp() {
                // Releasing a touch on an empty table adds its first row, so a note with no rows
                // can still be filled in.
                if (mRecyclerView.getAdapter().getItemCount()==0) {
                    addLine();
                }
            }
        });

        // include toolbar
        mToolBarImg = (LinearLayout)v.findViewById(R.id.include);
        mButtonToText=(ImageButton)mToolBarImg.findViewById(R.id.button_to_text);
        mButtonToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                convertToText();
            }
        });
        mButtonToList=(ImageButton)mToolBarImg.findViewById(R.id.button_to_list);
        mButtonToList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                convertToList();
            }
        });
        mButtonAlarm=(ImageButton)mToolBarImg.findViewById(R.id.button_alarm);
        mButtonAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a reminder already set, the button opens the reminder dialog; without one,
                // it starts date selection.
                if (mIsRemind) {dialogNotification();}
                else  {setDate();}
            }
        });
        mButtonLock=(ImageButton) mToolBarImg.findViewById(R.id.button_lock);
        mButtonLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marked as edited before the branch, so locking or unlocking is saved in onPause.
                isEdit= true;
                if (!isLock) {showPasswordDialog();}
                else {
                    setLocked(false);
                    NotesList.getInstance(getActivity()).clearPassword(mNote);
                }
            }
        });
        // The lock button shows the stored lock state as soon as the view is created.
        if (NotesList.getInstance(getActivity()).isLock(mNote)) {setLocked(true);}
        mButtonDelete=(ImageButton) mToolBarImg.findViewById(R.id.button_delete);
        mButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeNote();
            }
        });
        mButtonToFolder=(ImageButton) mToolBarImg.findViewById(R.id.button_to_folder);
        mButtonToFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogMoveToFolder();
            }
        });

        setRemind();

        // call AsyncTask
        ProgressTask progressTask = new ProgressTask();
        // Started only after every view field is assigned, because onPostExecute uses mEditTitle
        // and mRecyclerView.
        progressTask.execute();

        return v;
    }

    @Override
    public void onPause() {
        super.onPause();

        // mNote is null after a removal or a conversion, and the check keeps onPause from saving a
        // note that is no longer in the list.
        if (isEdit && mNote!=null) {
            // set date
            mNote.setDate(new Date());

            // update note
            NotesList.getInstance(getActivity()).updateNote(mNote);
            // Reset after saving, so the next pause does not save the note again unless something
            // new changes.
            isEdit = false;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.note_menu_plus, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_item_tools);
        // Returns early if the inflated menu has no tools item, so the icon code below never meets
        // a null item.
        if (menuItem == null) {return;}

        // When isToolsVision is true, the plain icon is shown; otherwise the selected icon is
        // shown, using a separate drawable below Lollipop.
        if (isToolsVision) {
            menuItem.setIcon(R.drawable.ic_tools);
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                menuItem.setIcon(R.drawable.ic_tools_selected_old);
            } else {
                menuItem.setIcon(R.drawable.ic_tools_selected);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d("MyTag", "item selected");
        switch (item.getItemId()) {
            case R.id.add_line:
                Log.d("MyTag", "add line");
                addLine();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // The inherited handler gets the first chance at the result; when it returns true, the
        // result was handled there.
        if (activityResult(requestCode, data)) {return;}

        if (requestCode == REQUEST_REMOVE_NOTE) {

            NotesList instance = NotesList.getInstance(getActivity());
            // The note is kept as the last note only when it is unlocked and has a non-empty
            // title; then it is removed, and the activity gets an empty uuid and action 1 before
            // it finishes.
            if (!instance.isLock(mNote)) {
                if (!mNote.getTitle().equals("")) {
                    NotesList.setLastNote(mNote);
                }
            }
            instance.removeNote(mNote);
            mNote = null;

            Intent i = new Intent();
            i.putExtra("uuid", "");
            i.putExtra("action", 1);
            getActivity().setResult(Activity.RESULT_OK, i);

            getActivity().finish();
        }
    }

    private void removeNote() {
        FragmentManager fragmentManager = getFragmentManager();
        NoteRemoveFragment dialog = NoteRemoveFragment.newInstance(mNote.getId());
        // The target fragment sends the dialog's result back to this fragment's onActivityResult
        // with REQUEST_REMOVE_NOTE.
        dialog.setTargetFragment(TableTemplateFragment.this, REQUEST_REMOVE_NOTE);
        dialog.show(fragmentManager, REMOVE_NOTE);
    }

    private void addLine() {
        // The new row is appended at the end with both cells empty. For example, with three rows
        // the body grows to four, so the insert notification and the scroll both use index 3.
        NoteBody.NoteItem noteItem = mNote.getBody().addNoteItem();
        noteItem.setData("text1", "");
        noteItem.setData("text2", "");
        isEdit = true;
        // Tells the next bind of the last row to request focus, so the user can type into the new
        // row at once.
        isLineAdded = true;

        mRecyclerView.getAdapter().notifyItemInserted(mNote.getBody().size()-1);
        mRecyclerView.scrollToPosition(mNote.getBody().size()-1);
    }

    private void removeNoteItem(NoteBody.NoteItem noteItem) {
        // No adapter notification is sent here, because onSwiped has already sent
        // notifyItemRemoved for this row.
        mNote.getBody().removeNoteItem(noteItem);
        isEdit = true;
    }

    private void convertToList() {
        // A new note is built from this one, the old note is removed and the new one is added, and
        // the activity then shows the new note; mNote is set to null first so onPause does not
        // save the removed note.
        Note note = mNote.toList(getActivity());

        NotesList instance= NotesList.getInstance(getActivity());
        instance.removeNote(mNote);
        mNote = null;
        NoteActivity activity = (NoteActivity) getActivity();
        instance.addNote(note);
        activity.resetFragment(note);
    }

    private void convertToText() {
        // Works in the same order as convertToList, but builds a text note.
        Note note = mNote.toText(getActivity());

        NotesList instance= NotesList.getInstance(getActivity());
        instance.removeNote(mNote);
        mNote = null;
        NoteActivity activity = (NoteActivity) getActivity();
        instance.addNote(note);
        activity.resetFragment(note);
    }

    @Override
    protected void sendNote() {
        // Shares the note's text with its title as the subject, through a chooser of plain-text
        // targets.
        String text = mNote.getText(getActivity());

        Intent i = ShareCompat.IntentBuilder.from(getActivity())
                .setText(text)
                .setSubject(mNote.getTitle())
                .setType("text/plain")
                .getIntent();
        startActivity(Intent.createChooser(i, getString(R.string.send_note)));
    }

    private void updateUI() {
        List<NoteBody.NoteItem> items = mNote.getBody().getNoteItems();

        // The first call creates and attaches the adapter; later calls give the existing adapter
        // the current row list and redraw all rows.
        if (mAdapter == null) {
            mAdapter = new TableTemplateAdapter(items);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setBody(items);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Binds one table row to a NoteItem; both cells write every change straight into that item.
     */
    private class TableTemplateHolder extends RecyclerView.ViewHolder {
        EditText mEditText1;
        NoteBody.NoteItem mNoteItem;
        EditText mEditText2;
        /** The watchers of the last bind, taken off before the next one sets the texts. */
        TextWatcher mWatcher1, mWatcher2;

        public TableTemplateHolder(View itemView) {
            super(itemView);

            mEditText1 = (EditText) itemView.findViewById(R.id.table_template_text_1);
            mEditText2 = (EditText) itemView.findViewById(R.id.table_template_text_2);
        }

        public void bindItem(NoteBody.NoteItem noteItem) {
            mNoteItem = noteItem;

            // Only the last row takes focus, and only right after addLine. Clearing the flag keeps
            // later rebinds, for example while scrolling, from taking focus.
            if (getAdapterPosition() == mAdapter.getItemCount()-1 && isLineAdded) {
                itemView.requestFocus();
                isLineAdded = false;
            }

            // The watcher of the previous bind is taken off before setText. Otherwise it would
            // fire on the new text, mark the note as edited during a plain scroll, and stay
            // attached with the new one. On the first bind the field is still null.
            mEditText1.removeTextChangedListener(mWatcher1);
            mEditText1.setText(mNoteItem.getData("text1"));
            mEditText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // Next in the last row appends a row; in any other row it returns false, so
                    // focus moves to the next field as usual.
                    if (actionId == EditorInfo.IME_ACTION_NEXT &&
                            getAdapterPosition() == mAdapter.getItemCount() - 1)
                    {
                        addLine();
                        return true;
                    }

                    return false;
                }
            });
            mEditText1.addTextChangedListener(mWatcher1 = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each change writes the whole cell text into the bound item, so the body is
                    // always up to date when onPause saves it.
                    mNoteItem.setData("text1", s.toString());
                    isEdit = true;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The second cell is handled in the same way as the first, but under the key "text2".
            mEditText2.removeTextChangedListener(mWatcher2);
            mEditText2.setText(mNoteItem.getData("text2"));
            mEditText2.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT &&
                            getAdapterPosition() == mAdapter.getItemCount() - 1)
                    {
                        addLine();
                        return true;
                    }

                    return false;
                }
            });
            mEditText2.addTextChangedListener(mWatcher2 = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mNoteItem.setData("text2", s.toString());
                    isEdit = true;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        /**
         * Called by ItemHelper.onSwiped after the adapter has been notified of the removal.
         */
        public void remove() {
            removeNoteItem(mNoteItem);
        }
    }

    private class TableTemplateAdapter extends RecyclerView.Adapter<TableTemplateHolder> {
        /**
         * Holds the row list from the note body; updateUI can replace it through setBody.
         */
        List<NoteBody.NoteItem> mItems;

        public TableTemplateAdapter(List<NoteBody.NoteItem> items) {
            mItems = items;
        }

        public void setBody(List<NoteBody.NoteItem> items) {
            mItems  = items;
        }

        @Override
        public TableTemplateHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

            //инфлейтим вью из макета
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.item_table_template, viewGroup, false);

            // и создаем ViewHolder
            return new TableTemplateHolder(view);
        }

        @Override
        public void onBindViewHolder(TableTemplateHolder holder, int position) {
            // The row is taken by position from mItems, so positions match the order of the note
            // body's items.
            holder.bindItem(mItems.get(position));
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    private class ItemHelper extends ItemTouchHelper.SimpleCallback {
        public ItemHelper() {
            // No drag directions and a right swipe only, so rows can be deleted but never moved.
            super(0, ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returning false refuses every move, even though drag is already turned off.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The adapter position is read here, before remove() takes the item out of the note
            // body.
            mAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
            ((TableTemplateHolder)viewHolder).remove();
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                // The icon is drawn as a square half as tall as the row, inset by a quarter of the
                // row height. For example, a 120 px row gives height 60 and width 30, so the icon
                // spans left+30 to left+90 and top+30 to bottom-30.
                float height = (float) (itemView.getBottom() - itemView.getTop()) / 2;
                float width = height / 2;

                // Right swipes only: the background fills from the row's left edge to dX, and the
                // icon appears only after the swipe passes the icon size.
                if (dX > 0) {
                    paint.setColor(getResources().getColor(R.color.colorPagerTitle));
                    RectF background = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                    c.drawRect(background, paint);
                    if (dX > height) {
                        RectF iconDest = new RectF(itemView.getLeft() + width, itemView.getTop() + width,
                                itemView.getLeft() + height + width, itemView.getBottom() - width);
                        c.drawBitmap(mIconDelete, null, iconDest, paint);
                    }
                }
            }

            // The base class still moves the row by dX, so the drawing above shows behind the
            // sliding row.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }




    /**
     * Loads the body off the main thread, then fills the title and rows on the main thread.
     */
    protected class ProgressTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            // The body is set only when it is missing, so a note whose body is already loaded is
            // not loaded again.
            if (mNote.getBody()==null) {setBody();}

            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String result) { //метод выполнится в главном потоке
            // The title is set before its watcher is attached, so filling it here does not mark
            // the note as edited.
            mEditTitle.setText(mNote.getTitle());
            mEditTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mNote.setTitle(s.toString());
                    isEdit=true;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The last step of loading: the adapter is created here, or gets the body's current
            // rows if it already exists.
            updateUI();
        }
    }
}
