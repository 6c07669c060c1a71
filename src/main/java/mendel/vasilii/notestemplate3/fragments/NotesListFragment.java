/*
 * Shows the notes of one type as a compact RecyclerView list, one row per note with its title,
 * type and folder, date, lock icon and pin icon. The type comes from the fragment arguments. Each
 * of onCreateView, onResume and update() reloads that type's notes from the NotesList singleton,
 * filters them when a query is stored, and hands them to the adapter. Tapping a row opens the
 * note, or a password dialog for a locked note. A long press vibrates and offers pin or unpin,
 * share, move to folder and remove, which write through NotesList and then ask the hosting
 * NotesPagerActivity to refresh its pages.
 */
package mendel.vasilii.notestemplate3.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.NotesPagerActivity;
import mendel.vasilii.notestemplate3.QueryPreference;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.activity.NoteActivity;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.data.NotesAction;
import mendel.vasilii.notestemplate3.noteview.SnackbarGenerate;

public class NotesListFragment extends NotesBaseFragment {

    /**
     * Argument key under which newInstance stores the note type that onCreate reads back.
     */
    private static final String TYPE = "type";

    private NotesListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private String mType;

    /**
     * The query argument is not stored; updateUI reads the current query from NotesList at each
     * refresh instead.
     */
    public static NotesListFragment newInstance(String type, String query) {
        NotesListFragment fragment = new NotesListFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments bundle is read without a null check, so the fragment must be created
        // through newInstance.
        mType = getArguments().getString(TYPE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_notes_list, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.notes_list_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Sets the inherited mNotesList before updateUI and before any row listener can use it.
        mNotesList = NotesList.getInstance(getActivity());
        // The first fill happens here: the new RecyclerView has no adapter yet, so updateUI
        // creates one.
        updateUI();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on resume makes edits made in NoteActivity visible when the user returns to
        // the list.
        updateUI();
    }

    @Override
    public void update() {
        // Called by the pager adapter for the visible page and its neighbours.
        updateUI();
    }

    private void updateUI() {
        NotesList notesList = NotesList.getInstance(getActivity());
        List<Note> notes = notesList.getNotes(mType);
        String query = notesList.getQuery();
        // The query is only tested for null here; search receives just this type's list.
        if (query != null) notes = notesList.search(notes);

        // The adapter is created once for each list view. Later calls swap in the new list and
        // redraw every row, because no per-item change information exists.
        if (mRecyclerView.getAdapter() == null) {
            mAdapter = new NotesListAdapter(notes);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setNotes(notes);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are dropped entirely and never reach the base class.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // When activityResult reports the request as handled, the framework default is skipped.
        if (activityResult(requestCode, data)) return;

        super.onActivityResult(requestCode,resultCode,data);

    }

    /**
     * Keeps the list it is given rather than a copy; setNotes replaces it, and the caller must
     * then call notifyDataSetChanged.
     */
    private class NotesListAdapter extends RecyclerView.Adapter<NotesListHolder>{
        private List<Note> mNotes;

        public NotesListAdapter(List<Note> notes) {
            mNotes = notes;
        }

        @Override
        public NotesListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.item_list, parent, false);
            return new NotesListHolder(view);
        }

        @Override
        public void onBindViewHolder(NotesListHolder holder, int position) {
            // The position indexes mNotes directly, so the list must not change size without the
            // adapter being notified.
            Note note = mNotes.get(position);
            holder.bindNote(note);
        }

        @Override
        public int getItemCount() {
            return mNotes.size();
        }

        public void setNotes(List<Note> notes){
            mNotes = notes;
        }
    }

    /**
     * RecyclerView reuses each holder for many notes. The listeners are attached once in the
     * constructor but read mNote, which bindNote replaces on every rebind, so a click always acts
     * on the note currently shown in that row.
     */
    private class NotesListHolder extends RecyclerView.ViewHolder{
        private Note mNote;
        private View mView;
        private TextView mTitle;
        private TextView mDate;
        private TextView mTypeView;
        private ImageView mImageView;
        private ImageView mImageFasten;

        public NotesListHolder(final View itemView) {
            super(itemView);
            mView = itemView;
            mTitle = (TextView)itemView.findViewById(R.id.item_list_title);
            mDate = (TextView)itemView.findViewById(R.id.item_list_date);
            mTypeView = (TextView)itemView.findViewById(R.id.item_list_type);
            mImageView = (ImageView)itemView.findViewById(R.id.alarm);
            mImageFasten = (ImageView)itemView.findViewById(R.id.consolidate);
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A locked note goes through the password dialog instead of opening directly.
                    if (mNotesList.isLock(mNote)){
                        showPasswordDialog(mNote);
                    } else {
                        Intent intent = NoteActivity.newIntent(getActivity(), mNote.getId(), mNote.getType(), "");

                        startActivity(intent);
                    }
                }
            });
            mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    Vibrator v = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    // Vibrates for 100 milliseconds as feedback for the long press.
                    v.vibrate(100);

                    // A positive position means the note is pinned, so the first entry offers
                    // unfasten, otherwise fasten. The click handler dispatches by comparing the
                    // chosen label with the same string resources rather than by index, so the
                    // order of entries can change freely.
                    final String [] actions = {
                            mNote.getPosition() > 0 ?
                                    getActivity().getString(R.string.unfasten) :
                                    getActivity().getString(R.string.fasten) ,
                            getActivity().getString(R.string.send) ,
                            getActivity().getString(R.string.move_to_folder) ,
                            getActivity().getString(R.string.remove) };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getActivity().getString(R.string.select_action));
                    builder.setItems(actions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            if (actions[i].equals(getActivity().getString(R.string.send))){
                                // A locked note cannot be shared; a toast says so and nothing else
                                // happens.
                                if (mNotesList.isLock(mNote)) {
                                    Toast.makeText(getActivity(), R.string.no_send, Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                mNotesList.readNoteBody(mNote);
                                Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                                        .setText(mNote.getText(getActivity()))
                                        .setSubject(mNote.getTitle())
                                        .setType("text/plain")
                                        .getIntent();
                                // Wrapping the intent in a chooser makes the user pick the
                                // receiving app each time.
                                intent = Intent.createChooser(intent, getString(R.string.send_note));
                                startActivity(intent);
                            } else
                            if (actions[i].equals(getActivity().getString(R.string.remove))){
                                // A locked note is removed at once with only a toast. An unlocked
                                // note is stored as the last note and gets a snackbar.
                                if (mNotesList.isLock(mNote)) {
                                    mNotesList.removeNote(mNote);
                                    Toast.makeText(getActivity(),R.string.note_removed, Toast.LENGTH_SHORT).show();
                                } else {

                                    mNotesList.readNoteBody(mNote);
                                    // The static last note also lets NotesPagerFragment.onResume
                                    // show the snackbar again, until that snackbar's action clears
                                    // it.
                                    NotesList.setLastNote(mNote);
                                    mNotesList.removeNote(mNote);
                                    // The NotesAction given here refreshes the pager through the
                                    // activity when it runs.
                                    SnackbarGenerate.getAfterRemove(
                                            mRecyclerView, new NotesAction(getActivity()) {
                                                @Override
                                                public void run() {
                                                    ((NotesPagerActivity) mActivity).updateList();
                                                }
                                            }).show();

                                }
                                // Saving this page's type lets a rebuilt pager reopen on it,
                                // because createPagerAdapter moves to the saved type.
                                QueryPreference.setCurrentType(getActivity(),mType);
                                ((NotesPagerActivity)getActivity()).updateList();
                            } else
                            if (actions[i].equals(getActivity().getString(R.string.move_to_folder))){

                                // Saved before the dialog opens, for the same reason as after a
                                // removal.
                                QueryPreference.setCurrentType(getActivity(),mType);
                                showMoveToFolderDialog(mNote);
                            } else
                            if (actions[i].equals(getActivity().getString(R.string.fasten))){
                                // Pinning gives one more than the largest position in use, so the
                                // latest pinned note gets the highest value; for example, a
                                // maximum of 3 gives 4.
                                int pos = mNotesList.getMaxPosition() + 1;
                                mNote.setPosition(pos);
                                mNotesList.updateNote(mNote);
                                ((NotesPagerActivity)getActivity()).updateList();
                            } else
                            if (actions[i].equals(getActivity().getString(R.string.unfasten))){
                                // A position of 0 marks the note as unpinned, which also hides its
                                // pin icon.
                                mNote.setPosition(0);
                                mNotesList.updateNote(mNote);
                                ((NotesPagerActivity)getActivity()).updateList();
                            }
                        }
                    });
                    builder.show();


                    return true;
                }
            });

        }
        /**
         * Fills every view of the row from the note and keeps the note for the click listeners.
         */
        public void bindNote(Note note){
            mNote = note;
            mTitle.setText(note.getTitle());
            if (mNote.getFolder() != null){
                // The folder follows the type in parentheses; for example, type Idea in folder
                // Books shows as "Idea (Books)".
                mTypeView.setText(mNote.getType() + " (" + mNote.getFolder() + ")");
            } else
                mTypeView.setText(mNote.getType());

            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(new Date());
            Calendar calendarDate = Calendar.getInstance();
            // Both calendars use the device's default time zone, so "today" is judged by local
            // time.
            calendarDate.setTime(mNote.getDate());

            // Notes from today show only the time, older ones the full date
            if (calendarNow.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR) &&
                calendarNow.get(Calendar.MONTH) == calendarDate.get(Calendar.MONTH) &&
                calendarNow.get(Calendar.DAY_OF_MONTH) == calendarDate.get(Calendar.DAY_OF_MONTH)){

                // HH is the 24-hour clock, so 14:05:09 shows as 14:05:09.
                CharSequence str = DateFormat.format("HH:mm:ss", mNote.getDate());
                mDate.setText(str.toString());
            } else {
                // Any other day, including the same date in another year, shows the day, the full
                // month name and the four-digit year.
                CharSequence str = DateFormat.format("dd MMMM yyyy", mNote.getDate());
                mDate.setText(str.toString());
            }

            // GONE rather than INVISIBLE, so unlocked rows leave no empty space for the icon.
            if (mNotesList.isLock(mNote))
                mImageView.setVisibility(View.VISIBLE);
            else
                mImageView.setVisibility(View.GONE);

            // The pin icon follows the same positive-position rule as the long-press menu.
            if (mNote.getPosition() > 0){
                mImageFasten.setVisibility(View.VISIBLE);
            } else {
                mImageFasten.setVisibility(View.GONE);
            }

        }
    }
}
