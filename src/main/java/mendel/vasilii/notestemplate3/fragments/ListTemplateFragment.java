/*
 * Shows and edits a checklist note: a title field above a RecyclerView of rows, each a checkbox
 * with a text field, plus a button panel for sorting, reminders, locking, deleting, moving to a
 * folder and converting to a text note. onCreate finds the note by the UUID argument, ProgressTask
 * fills an absent body, and its onPostExecute binds the title and creates the adapter through
 * updateUI, so the list has no adapter until that task ends. Title edits, row text edits, checkbox
 * changes, sorting, row removal and the lock button set the shared isEdit flag, and onPause writes
 * the note back with a new date only when that flag is set. Each row keeps its state as "+" or "-"
 * under "checkbox" and its text under "text", which binding and sorting both read.
 */
package mendel.vasilii.notestemplate3.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import java.util.Collections;
import java.util.Comparator;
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

public class ListTemplateFragment extends TemplateFragment {

    /**
     * Key under which newInstance stores the note's UUID and onCreate reads it back.
     */
    private static final String ARG_NOTE_ID = "note_id";
    private ListTemplateAdapter mAdapter;
    private RecyclerTemplate mRecyclerView;
    private static final String REMOVE_NOTE = "note_remove";
    /**
     * Set by addLine and cleared by bindItem when it binds the last row, so only the row just
     * appended asks for focus.
     */
    private boolean isLineAdded = false;
    private static final int REQUEST_REMOVE_NOTE = 0;
    /**
     * Reused by onChildDraw for both the swipe background and the icon, rather than creating a
     * Paint on every frame.
     */
    private Paint mPaint = new Paint();
    /**
     * Decoded once in onCreate and drawn under a row while it is swiped right.
     */
    private Bitmap mIconDelete;
    private ImageButton mButtonToText;
    protected ImageButton mButtonToTop;
    protected ImageButton mButtonToBottom;
    protected ImageButton mButtonDelete;
    private static final String SORTED_STATE = "sorted_state";
    // переменные для настройки отображения панели кнопок
    private int mSortMode = NO_SELECTED;
    private static final int NO_SELECTED = 0;
    private static final int ALWAYS_TRUE = 1;
    private static final int ALWAYS_FALSE = 2;

    /**
     * Putting the UUID in the arguments lets the framework recreate the fragment and still find
     * its note in onCreate.
     */
    public static ListTemplateFragment newInstance(UUID noteId) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_NOTE_ID, noteId);

        ListTemplateFragment fragment = new ListTemplateFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The note is looked up in the shared NotesList by the stored UUID; isEdit starts false so
        // nothing is saved until something changes.
        UUID noteId = (UUID) getArguments().getSerializable(ARG_NOTE_ID);
        mNote = NotesList.getInstance(getActivity()).getNote(noteId);
        setHasOptionsMenu(true);
        isEdit = false;
        mIconDelete = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_action_remove);
    }

    // создание фрагмента
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_note_list, container, false);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The subtitle is set only when the note belongs to a folder.
        if (mNote.getFolder() != null) mToolbar.setSubtitle(mNote.getFolder());

        //инициализируем корневой лейаут
        mRootLayout = (LayoutShowKeyboard) view.findViewById(R.id.root_layout);
        // This fragment itself is handed to the root layout as its keyboard listener.
        mRootLayout.setOnKeyboardShowListener(this);

        mEditTitle = (EditText) view.findViewById(R.id.text_template_title);
        mEditTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Next in the title on an empty list creates the first row and consumes the
                // action; with rows present, returning false leaves the keyboard's usual focus
                // move.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (mAdapter.getItemCount() == 0) {
                        addLine();
                        return true;
                    }
                }
                return false;
            }
        });

        mRecyclerView = (RecyclerTemplate) view.findViewById(R.id.note_recycler_view);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Attaches the right-swipe row removal defined in ItemHelper.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemHelper());
        itemTouchHelper.attachToRecyclerView(mRecyclerView);

        mLayoutTemplate = (LinearLayout) view.findViewById(R.id.layout_template);

        // Releasing a touch on a list with no rows adds the first row, so an empty checklist is
        // started by tapping it.
        mRecyclerView.setOnTouchListenerMy(new OnTouchListenerMy() {
            @Override
            public void onUp() {
                if (mRecyclerView.getAdapter().getItemCount() == 0) {
                    addLine();
                }
            }
        });

        // инициализация кнопок
        mToolBarImg = (LinearLayout) view.findViewById(R.id.include);

        mButtonToText = (ImageButton) mToolBarImg.findViewById(R.id.button_to_text);
        mButtonToText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                convertToText();
            }
        });

        mButtonToTop = (ImageButton) mToolBarImg.findViewById(R.id.button_checked_top);
        // A short tap ends any automatic mode and sorts checked rows to the top once.
        mButtonToTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelected();
                sortSelected(false);
                updateUI();
        }
        });
        // A long press vibrates for 100 ms and, unless top mode is already on, clears the other
        // button's highlight, highlights this one, switches to ALWAYS_FALSE and sorts at once;
        // from then on each checkbox click re-sorts.
        mButtonToTop.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Get instance of Vibrator from current Context
                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                long milliseconds = 100;
                // Vibrate for X milliseconds
                vibrator.vibrate(milliseconds);
                if (mSortMode != ALWAYS_FALSE) {
                    clearSelected();
                    mButtonToTop.setBackgroundResource(R.drawable.background_img_button_selecetd);
                    mSortMode = ALWAYS_FALSE;
                    sortSelected(false);
                    updateUI();
                }
                return true;
            }
        });

        mButtonToBottom = (ImageButton) mToolBarImg.findViewById(R.id.button_checked_bottom);
        // A short tap ends any automatic mode and sorts checked rows to the bottom once.
        mButtonToBottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelected();
                sortSelected(true);
                updateUI();
            }
        });
        // Mirror of the top button's long press: it switches to ALWAYS_TRUE, so checked rows stay
        // at the bottom after each checkbox click.
        mButtonToBottom.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Get instance of Vibrator from current Context

                Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);

                long milliseconds = 100;
                // Vibrate for X milliseconds
                vibrator.vibrate(milliseconds);
                if (mSortMode != ALWAYS_TRUE){
                    clearSelected();
                    mButtonToBottom.setBackgroundResource(R.drawable.background_img_button_selecetd);
                    mSortMode = ALWAYS_TRUE;
                    sortSelected(true);
                    updateUI();
                }
                return true;
            }
        });
        mButtonAlarm = (ImageButton) mToolBarImg.findViewById(R.id.button_alarm);
        // With a reminder already set (mIsRemind) the notification dialog opens; otherwise a date
        // is picked for a new one.
        mButtonAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsRemind) {
                    dialogNotification();
                } else {
                    setDate();
                }
            }
        });

        mButtonLock = (ImageButton) mToolBarImg.findViewById(R.id.button_lock);
        // Marks the note edited first, then either asks for a password to lock it or unlocks it
        // and clears the stored password.
        mButtonLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEdit = true;
                if (!isLock) {
                    showPasswordDialog();
                } else {
                    setLocked(false);
                    NotesList notesList = NotesList.getInstance(getActivity());
                    notesList.clearPassword(mNote);
                }
            }
        });
        // The locked look is applied at start when NotesList reports this note as locked.
        if (NotesList.getInstance(getActivity()).isLock(mNote)) setLocked(true);

        mButtonDelete = (ImageButton) mToolBarImg.findViewById(R.id.button_delete);
        mButtonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeNote();
            }
        });

        mButtonToFolder = (ImageButton) mToolBarImg.findViewById(R.id.button_to_folder);
        mButtonToFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMoveToFolder();
            }
        });

        // Restores the automatic sort mode after recreation and re-applies the highlight the long
        // press had set; the buttons must already be looked up above.
        if (savedInstanceState != null) {
            mSortMode = savedInstanceState.getInt(SORTED_STATE, NO_SELECTED);
                if ( mSortMode == ALWAYS_TRUE) {
                    // если мы сортируем вниз
                    mButtonToBottom.setBackgroundResource(R.drawable.background_img_button_selecetd);
                } else  if (mSortMode == ALWAYS_FALSE){
                    mButtonToTop.setBackgroundResource(R.drawable.background_img_button_selecetd);
                }
        }

        // After reminder setup the body is loaded on an AsyncTask; until its onPostExecute runs,
        // mAdapter stays null.
        setRemind();
        // запускаем AsyncTask для получения доступа к данным
        new ProgressTask().execute();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Lets onCreateView restore the automatic sort mode and its highlighted button.
        outState.putInt(SORTED_STATE, mSortMode);
        super.onSaveInstanceState(outState);
    }

    //создаем меню для тулбара
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The tools icon reflects isToolsVision: the plain icon when true, otherwise the selected
        // variant, with an older drawable below API 21.
        inflater.inflate(R.menu.note_menu_plus, menu);
        MenuItem menuTools = menu.findItem(R.id.menu_item_tools);
        // If the inflated menu has no tools item there is no icon to set.
        if (menuTools == null) return;
        if (isToolsVision) {
            //  включим видимость тулбара
            menuTools.setIcon(R.drawable.ic_tools);

        } else {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                menuTools.setIcon(R.drawable.ic_tools_selected_old);
            }else {
            menuTools.setIcon(R.drawable.ic_tools_selected);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar "add line" item appends an empty unchecked row.
            case R.id.add_line:
                addLine();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // если что то менялось в данных сохраним заметку
        if (isEdit) {
            // Обновляем 'дату изменения' в заметке
            if (mNote != null) {
                // mNote is null after deletion or conversion, so no removed note is written back;
                // clearing isEdit makes a later pause without changes skip the save.
                mNote.setDate(new Date());
                NotesList.getInstance(getActivity()).updateNote(mNote);
                isEdit = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Results go first to the base class's activityResult; a true return means it handled
        // them.
        if (activityResult(requestCode, data)) return;
        // Removal confirmed: a note that is not locked and has a non-empty title is kept by
        // setLastNote, then removed; mNote is cleared so onPause saves nothing, and the activity
        // finishes with an empty "uuid" and "action" 1.
        if (requestCode == REQUEST_REMOVE_NOTE) {
            NotesList noteList = NotesList.getInstance(getActivity());
            // если заметка не заблокирована и она не пустая
            if (!noteList.isLock(mNote) && !mNote.getTitle().equals("")) NotesList.setLastNote(mNote);
            noteList.removeNote(mNote);
            mNote = null;

            //завершаем активити
            Intent intent = new Intent();
            intent.putExtra("uuid", "");
            intent.putExtra("action", 1);

            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * Ends an automatic mode: resets the background of the button that mode had highlighted and
     * sets NO_SELECTED; with no mode on it does nothing.
     */
    private void clearSelected() {
        if (mSortMode == ALWAYS_FALSE) {
            mSortMode = NO_SELECTED;
            mButtonToTop.setBackgroundResource(R.drawable.background_img_button);
        } else if (mSortMode == ALWAYS_TRUE){
            mSortMode = NO_SELECTED;
            mButtonToBottom.setBackgroundResource(R.drawable.background_img_button);
        }
    }

    // удаляем заметку
    private void removeNote() {
        // Shows the confirmation dialog with this fragment as target and REQUEST_REMOVE_NOTE, so
        // the answer arrives in onActivityResult, where the deletion really happens.
        FragmentManager fm = getFragmentManager();
        NoteRemoveFragment dialog = NoteRemoveFragment.newInstance(mNote.getId());
        dialog.setTargetFragment(ListTemplateFragment.this, REQUEST_REMOVE_NOTE);
        dialog.show(fm, REMOVE_NOTE);
    }

    /**
     * Removes one row from the note body and marks the note edited; called by a swiped holder.
     */
    private void removeNoteItem(NoteBody.NoteItem noteItem){
        mNote.getBody().removeNoteItem(noteItem);
        isEdit = true;
    }

    /**
     * Rows can only be swiped right, and a finished swipe removes the row; onMove returns false
     * because dragging is not used.
     */
    private class ItemHelper extends ItemTouchHelper.SimpleCallback {

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The adapter is told the position is gone, then the holder deletes its item from the
            // note body.
            mAdapter.notifyItemRemoved(viewHolder.getAdapterPosition());
            // удаляем из него пункт списка
            ListTemplateHolder holder = (ListTemplateHolder) viewHolder;
            holder.remove();

        }

        public ItemHelper() {
            // ACTION_STATE_IDLE is 0 and is passed as the drag directions, so no drag is allowed;
            // RIGHT is the only swipe direction.
            super(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.RIGHT);
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder,
                                float dX, float dY, int actionState,
                                boolean isCurrentlyActive) {
            // Custom drawing happens only while swiping; super is called in every case so the row
            // itself still moves.
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                View itemView = viewHolder.itemView;
                // The icon is sized from the row height: a 120 px row gives width 60 and
                // offsetDefault 30.
                float height = (float) itemView.getBottom() - (float) itemView.getTop();
                float width = height / 2;
                float offsetDefault = width / 2;

                // The background runs from the row's left edge to an x of dX, so it grows with the
                // swipe.
                if (dX > 0) {
                    mPaint.setColor(ListTemplateFragment.this.getResources().getColor(R.color.colorPagerTitle));
                    RectF background = new RectF((float) itemView.getLeft(), (float) itemView.getTop(),
                            dX, (float) itemView.getBottom());
                    c.drawRect(background, mPaint);
                    // The icon appears only once the swipe passes width; for a 120 px row, past dX
                    // 60 it fills a 60x60 square from left+30 to left+90 and from top+30 to
                    // bottom-30.
                    if (dX > width) {
                        RectF iconDest = new RectF((float) itemView.getLeft() + offsetDefault, (float) itemView.getTop() + offsetDefault,
                                (float) itemView.getLeft() + width + offsetDefault, (float) itemView.getBottom() - offsetDefault);
                        c.drawBitmap(mIconDelete, null, iconDest, mPaint);
                    }
                }

            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }
    }

    // добавляем пункт списка
    private void addLine() {
        // The new row is unchecked ("-") and empty; isLineAdded makes bindItem focus it once it is
        // bound.
        NoteBody.NoteItem item = mNote.getBody().addNoteItem();
        item.setData("checkbox", "-");
        item.setData("text", "");
        isEdit = true;
        isLineAdded = true;
        //  обновляем адаптер
        // Notifies and scrolls to the last index, so the new item is expected at the end of the
        // body.
        mRecyclerView.getAdapter().notifyItemInserted(mNote.getBody().size() - 1);
        mRecyclerView.scrollToPosition(mNote.getBody().size() - 1);

    }

    // сортируем пункты списка 
    private void sortSelected(final boolean isBottom) {
        // Sorts the body's item list in place and marks the note edited; callers refresh with
        // updateUI afterwards.
        isEdit = true;
        List<NoteBody.NoteItem> list = mNote.getBody().getNoteItems();
        // "+" comes before "-" in character order, so ascending order puts checked rows first and
        // the swapped arguments below put them last; case-insensitivity has no effect on these
        // marks, and since Collections.sort is stable, rows with the same mark keep their relative
        // order.
        if (!isBottom) {
            // отмеченные пункты наверх
            Collections.sort(list, new Comparator<NoteBody.NoteItem>() {
                @Override
                public int compare(NoteBody.NoteItem o1, NoteBody.NoteItem o2) {
                    return String.CASE_INSENSITIVE_ORDER.compare(o1.getData("checkbox"), o2.getData("checkbox"));
                }
            });

        } else {
            Collections.sort(list, new Comparator<NoteBody.NoteItem>() {
                @Override
                public int compare(NoteBody.NoteItem o1, NoteBody.NoteItem o2) {
                    return String.CASE_INSENSITIVE_ORDER.compare(o2.getData("checkbox"), o1.getData("checkbox"));
                }
            });

        }

    }

    //конвертируем в заметку с текстом

    private void convertToText() {
        // The text note is built before anything is removed, since toText reads the current note.
        Note newNote = mNote.toText(getActivity());
        // сохраняем заметку
        NotesList noteList = NotesList.getInstance(getActivity());
        // The old note is removed and mNote cleared so onPause cannot save it again; the new note
        // is added and the host, which must be a NoteActivity, switches to a fragment for it.
        noteList.removeNote(mNote);

        mNote = null;

        NoteActivity activity = (NoteActivity) getActivity();
        noteList.addNote(newNote);
        activity.resetFragment(newNote);

    }

    //отправляем заметку другим приложением
    @Override
    protected void sendNote() {

        // Shares the note as plain text, with its text as the body and its title as the subject;
        // the chooser lets the user pick the receiving app each time.
        Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                .setText(mNote.getText(getActivity()))
                .setSubject(mNote.getTitle())
                .setType("text/plain")
                .getIntent();

        // показываем выбор приложения и отправляем
        intent = Intent.createChooser(intent, getString(R.string.send_note));
        startActivity(intent);

    }

    // создание и управление адаптером
    private class ListTemplateHolder extends RecyclerView.ViewHolder {
        /**
         * The item currently bound to this holder; it changes each time the holder is recycled and
         * rebound.
         */
        NoteBody.NoteItem mNoteItem;
        CheckBox mCheckBox;
        EditText mEditText;
        /** The watcher of the last bind, taken off before the next one sets the text. */
        TextWatcher mWatcher;



        public ListTemplateHolder(View itemView) {
            super(itemView);
            mCheckBox = (CheckBox) itemView.findViewById(R.id.list_template_checkbox);
            // This click listener is set once per holder: by the time onClick runs, the CheckBox
            // has toggled and onCheckedChanged has written the new mark, so an automatic mode
            // re-sorts with the new state; in NO_SELECTED nothing happens.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSortMode == ALWAYS_TRUE){
                        sortSelected(true);
                        updateUI();
                    } else if (mSortMode == ALWAYS_FALSE){
                        sortSelected(false);
                        updateUI();
                    }
                }
            });
            mEditText = (EditText) itemView.findViewById(R.id.list_template_edit_text);
        }


        public void bindItem(NoteBody.NoteItem item) {

            // если это последний элемент и была добавлена новая строка, то устанавливаем курсор на строку
            if (getAdapterPosition() == mAdapter.getItemCount() - 1 && isLineAdded) {
                // Focus is taken only right after addLine, and the flag is cleared so later
                // rebinds of the last row do not take focus again.
                itemView.requestFocus();
                isLineAdded = false;
            }

            // mNoteItem is switched to the new item before the listeners are replaced, so the old
            // listeners would now write into the new item.
            mNoteItem = item;

            if (item == null) {
                try {
                    throw new Exception();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("MyTag", "exception", e);
                }

            }

            // The previous listener is detached before setChecked; otherwise it would write the
            // mark into the new item and flag the note as edited on every scroll.
            mCheckBox.setOnCheckedChangeListener(null);
            if (mNoteItem.getData("checkbox").equals("+")) {
                // отмечаем чекбокс
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }

            // Checked is stored as "+" and unchecked as "-", the same marks sortSelected compares.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // когда состояние чекбокса меняется мы меняепм это поле в модели

                    if (isChecked) {
                        mNoteItem.setData("checkbox", "+");
                    } else {
                        mNoteItem.setData("checkbox", "-");
                    }
                    isEdit = true;
                }
            });


            // устанавливаем текст элемента
            mEditText.removeTextChangedListener(mWatcher);
            // The previous watcher was removed just above so this setText does not echo the text
            // back into the model and set isEdit; the new watcher is added only after.
            mEditText.setText(mNoteItem.getData("text"));

            mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    Log.e("MyTag","edit action i = " + actionId + " new " );
                    // Next on the last row appends a row and consumes the action; on other rows
                    // returning false lets the keyboard move to the next field.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (getAdapterPosition() == mAdapter.getItemCount() - 1) {
                            // если это последний элемент списка добавляем новую строку и устанавливаем курсор в новый элемент
                            addLine();
                            return true;
                        }
                    }
                    return false;
                }
            });


            // The watcher is kept in mWatcher so the next bind can remove it; each change copies
            // the whole text into "text" and flags the note as edited.
            mEditText.addTextChangedListener(mWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // меняем 'text' в NoteItem
                    String text = s.toString();
                    mNoteItem.setData("text", text);
                    // устанавливаем флаг изменений
                    isEdit = true;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
        /**
         * Deletes this holder's current item from the note; called when the row is swiped away.
         */
        public void remove(){
            ListTemplateFragment.this.removeNoteItem(mNoteItem);
        }

    }

    /**
     * Stores the list reference it is given; item count and binding read whichever list was set
     * last.
     */
    private class ListTemplateAdapter extends RecyclerView.Adapter<ListTemplateHolder> {

        List<NoteBody.NoteItem> mItems;

        public ListTemplateAdapter(List<NoteBody.NoteItem> items) {
            mItems = items;
        }

        /**
         * Replaces the list without notifying; updateUI calls notifyDataSetChanged right after.
         */
        public void setBody(List<NoteBody.NoteItem> items) {
            mItems = items;
        }

        @Override
        public ListTemplateHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_template, parent, false);
            return new ListTemplateHolder(view);
        }

        @Override
        public void onBindViewHolder(ListTemplateHolder holder, int position) {
            NoteBody.NoteItem item = mItems.get(position);
            holder.bindItem(item);
        }


        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }


    /**
     * doInBackground creates the list body through setBody only when the note has none;
     * onPostExecute then runs on the main thread, where views may be touched.
     */
    protected class ProgressTask extends AsyncTask<String, Void, String> {
        // здесь мы добавляем пункты списка в заметку
        @Override
        protected String doInBackground(String... params) {
            if (mNote.getBody() == null) {
                // добавляем пункты списка в заметку
                setBody();
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String content) {

            // устанавливаем заголовок заметки
            mEditTitle.setText(mNote.getTitle());
            // The title is filled before its watcher is attached, so loading it does not count as
            // an edit; later changes update the note's title and set isEdit.
            mEditTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // меняем заголовок заметки
                    mNote.setTitle(s.toString());
                    // устанавливаем флаг изменений
                    isEdit = true;
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The first call here creates the adapter.
            updateUI();
        }
    }

    /**
     * The first call creates the adapter and attaches it; later calls hand over the note's current
     * item list and rebind every row, which is how sorting and loading become visible.
     */
    private void updateUI() {
        List<NoteBody.NoteItem> items = mNote.getBody().getNoteItems();
        if (mAdapter == null) {
            mAdapter = new ListTemplateAdapter(items);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setBody(items);
            mAdapter.notifyDataSetChanged();

        }
    }




}
