/*
 * Shows the notes of one type as a grid of sketch cards, with as many columns as the screen width
 * allows, and narrows them by the list's search query when one is set. The type arrives through
 * the arguments set by newInstance and is read in onCreate, before onCreateView sizes the grid and
 * fills it through updateUI. onResume and update refill it from the NotesList singleton. Each card
 * holder shows title, folder, date, alarm and pin icons, and draws the preview after a background
 * task has loaded the body. Taps open a note, and a long-press menu shares, moves, removes, pins
 * or unpins it, then refreshes through the hosting NotesPagerActivity's updateList.
 */
package mendel.vasilii.notestemplate3.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ShareCompat;
import androidx.recyclerview.widget.GridLayoutManager;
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
import mendel.vasilii.notestemplate3.data.NoteNotification;
import mendel.vasilii.notestemplate3.data.NotesAction;
import mendel.vasilii.notestemplate3.noteview.Preview;
import mendel.vasilii.notestemplate3.noteview.SnackbarGenerate;

public class NotesSketchListFragment extends NotesBaseFragment {

    /**
     * Key under which the note type string is kept in the fragment arguments bundle.
     */
    private static final String TYPE = "type";
    private NotesSketchListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private String mType;

    /**
     * Only type is put into the arguments; typeName is accepted but not used here.
     */
    public static NotesSketchListFragment newInstance(String type, String typeName) {
        NotesSketchListFragment fragment = new NotesSketchListFragment();

        Bundle args = new Bundle();
        args.putString(TYPE, type);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments bundle that newInstance sets; the type selects which notes
        // updateUI asks NotesList for.
        mType = getArguments().getString(TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes_list, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.notes_list_recycler_view);
        // The grid starts with one column, and the span count is replaced below once the screen
        // width is known.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        mRecyclerView.setLayoutManager(layoutManager);

        // mNotesList comes from NotesBaseFragment and is what the holders' listeners and bindNote
        // query.
        mNotesList = NotesList.getInstance(getActivity());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float minWidth =  getResources().getDimension(R.dimen.sketch_min_width);

        // Columns are the screen width divided by the minimum card width, truncated: 1080 px over
        // a 400 px minimum gives 2.7, so 2 columns. Below two, a second column is still used when
        // the width exceeds 1.5 times the minimum: 700 px gives 1 by division, but 600 < 700, so 2
        // columns; 500 px stays at 1.
        int column = (int) (outMetrics.widthPixels / minWidth );
        if (column < 2) {
            if ((minWidth * 1.5) < outMetrics.widthPixels) {
                layoutManager.setSpanCount(2);
            } else {
                layoutManager.setSpanCount(1);
            }
        } else {
            layoutManager.setSpanCount(column);
        }

        // Must come after mRecyclerView is found, because updateUI reads its adapter.
        updateUI();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refilling here shows edits made in NoteActivity or elsewhere when this fragment comes
        // back to the front.
        updateUI();
    }

    @Override
    public void update() {
        updateUI();
    }

    /**
     * Builds the adapter on the first call for each list view. Later calls swap its list and
     * redraw every row.
     */
    private void updateUI() {

        NotesList notesList = NotesList.getInstance(getActivity());
        List<Note> notes = notesList.getNotes(mType);
        String query = notesList.getQuery();

        // A null query means no search is active, so every note of this type is shown; otherwise
        // search filters the type's notes.
        if (query != null) {
            notes = notesList.search(notes);
        }

        // The adapter is null only on the first call after the view is created; later calls reuse
        // it and call notifyDataSetChanged, because setNotes does not notify on its own.
        if (mRecyclerView.getAdapter() == null) {
            mAdapter = new NotesSketchListAdapter(notes);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setNotes(notes);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are dropped. activityResult from the base class gets the first
        // chance, and a true return means it handled the request code, so the default handling is
        // skipped.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (activityResult(requestCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One card of the grid; its listeners read mNote when they run, so they act on the note bound
     * at that moment.
     */
    private class NotesSketchListHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView mTitle;
        private TextView mDate;
        private TextView mFolder;
        private Preview mPreview;
        /**
         * Set by bindNote and replaced each time the holder is reused for another row.
         */
        private Note mNote;
        private ImageView mImageAlarm;
        private ImageView mImageFasten;

        public NotesSketchListHolder(View itemView) {
            super(itemView);

            mView = itemView;
            mTitle = (TextView) itemView.findViewById(R.id.item_list_title);
            mDate = (TextView) itemView.findViewById(R.id.item_list_date);
            mFolder = (TextView) itemView.findViewById(R.id.item_folder);
            mPreview = (Preview) itemView.findViewById(R.id.item_list_body);
            mImageAlarm = (ImageView) itemView.findViewById(R.id.alarm);
            mImageAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The icon is visible only when bindNote found a notification for this note;
                    // the toast shows the first one's time as hours:minutes day.month.year.
                    if (mImageAlarm.getVisibility() == View.VISIBLE) {
                        // Selection string that matches notifications by this note's uuid; the
                        // same query decides the icon's visibility in bindNote.
                        List<NoteNotification> notifications= mNotesList.getNotifications("uuid='"+mNote.getId().toString()+"'");
                        if (notifications.size() > 0) {
                            Date date = new Date(notifications.get(0).getDate());
                            DateFormat df = new DateFormat();
                            String formatDate = df.format("HH:mm dd.MM.yyyy", date).toString();
                            Toast.makeText(getActivity(), getString(R.string.remind) + " " + formatDate, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            mImageFasten = (ImageView) itemView.findViewById(R.id.consolidate);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A locked note first goes through the password dialog; any other note opens
                    // in NoteActivity by id and type with an empty last argument.
                    if (mNotesList.isLock(mNote)) {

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

                    // A 100 ms vibration confirms the long press before the menu appears.
                    Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(100);

                    NotesList notesList = NotesList.getInstance(getActivity());
                    String fasten = getActivity().getString(R.string.fasten);

                    // The first entry toggles: a pinned note (position > 0) gets unfasten, any
                    // other gets fasten. The handler matches the tapped entry by its label text,
                    // not its index, so the order only affects display.
                    final String[] actions = {mNote.getPosition() > 0 ? getActivity().getString(R.string.unfasten) : fasten,
                            getActivity().getString(R.string.send),
                            getActivity().getString(R.string.move_to_folder),
                            getActivity().getString(R.string.remove)};

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getActivity().getString(R.string.select_action));
                    builder.setItems(actions, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {

                            if (actions[item].equals(getActivity().getString(R.string.send))) {

                                // Locked notes are refused; for others the body is read first so
                                // that getText has the full content for the share chooser.
                                if (mNotesList.isLock(mNote)) {
                                    Toast.makeText(getActivity(), R.string.no_send, Toast.LENGTH_SHORT).show();
                                } else {
                                    mNotesList.readNoteBody(mNote);

                                    Intent intent = ShareCompat.IntentBuilder.from(getActivity())
                                            .setText(mNote.getText(getActivity()))
                                            .setSubject(mNote.getTitle())
                                            .setType("text/plain")
                                            .getIntent();
                                    Intent shareIntent = Intent.createChooser(intent, getString(R.string.send_note));
                                    startActivity(shareIntent);
                                }

                            } else if (actions[item].equals(getActivity().getString(R.string.remove))) {

                                // A locked note is removed with only a toast. Another note is
                                // handed to setLastNote before removal, and a snackbar is shown
                                // whose action runs updateList.
                                if (notesList.isLock(mNote)) {
                                    notesList.removeNote(mNote);
                                    Toast.makeText(getActivity(), R.string.note_removed, Toast.LENGTH_SHORT).show();
                                } else {
                                    NotesList.setLastNote(mNote);
                                    notesList.removeNote(mNote);

                                    SnackbarGenerate.getAfterRemove(mRecyclerView,
                                            new NotesAction(getActivity()) {
                                                @Override
                                                public void run() {
                                                    ((NotesPagerActivity) mActivity).updateList();
                                                }
                                            }).show();
                                }

                                // Both removal branches then record this fragment's type as the
                                // current one and refresh the pager's lists.
                                QueryPreference.setCurrentType(getActivity(), mType);
                                ((NotesPagerActivity) getActivity()).updateList();

                            }else if (actions[item].equals(getActivity().getString(R.string.move_to_folder))) {

                                // The current type is recorded before the move dialog opens.
                                QueryPreference.setCurrentType(getActivity(), mType);
                                showMoveToFolderDialog(mNote);

                            } else if (actions[item].equals(getActivity().getString(R.string.fasten))) {
                                // Pinning puts the note one above the highest position: with a
                                // maximum of 3 it gets 4. Unpinning sets 0, which bindNote shows
                                // as no pin icon.
                                int max = mNotesList.getMaxPosition();
                                mNote.setPosition(max + 1);
                                mNotesList.updateNote(mNote);
                                ((NotesPagerActivity) getActivity()).updateList();

                            } else if (actions[item].equals(getActivity().getString(R.string.unfasten))) {
                                mNote.setPosition(0);
                                mNotesList.updateNote(mNote);
                                ((NotesPagerActivity) getActivity()).updateList();
                            }
                        }
                    });

                    builder.show();

                    return true;
                }
            });

        }

        public void bindNote(Note note) {
            mNote = note;
            mTitle.setText(mNote.getTitle());

            if (mNote.getFolder() != null) {
                mFolder.setText(mNote.getFolder());
            } else {
                mFolder.setText("");
            }

            String formatDate;
            DateFormat df = new DateFormat();
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());
            Calendar nd = Calendar.getInstance();
            nd.setTime(mNote.getDate());

            // A note from today's calendar day shows only its time with seconds; any other day
            // shows day, month name and year.
            if ((now.get(Calendar.YEAR) == nd.get(Calendar.YEAR)) &&
                (now.get(Calendar.MONTH) == nd.get(Calendar.MONTH)) &&
                (now.get(Calendar.DATE) == nd.get(Calendar.DATE))) {

                formatDate = df.format("HH:mm:ss", mNote.getDate()).toString();
                mDate.setText(formatDate);
            } else {
                formatDate = df.format("dd MMMM yyyy", mNote.getDate()).toString();
                mDate.setText(formatDate);
            }

            // The alarm icon shows when at least one notification exists for this note's uuid.
            List<NoteNotification> notifications= mNotesList.getNotifications("uuid='"+mNote.getId().toString()+"'");
            if (notifications.size() > 0) {
                mImageAlarm.setVisibility(View.VISIBLE);
            } else {
                mImageAlarm.setVisibility(View.GONE);
            }

            // A positive position marks a pinned note, the same rule the long-press menu uses.
            if (mNote.getPosition() > 0) {
                mImageFasten.setVisibility(View.VISIBLE);
            } else {
                mImageFasten.setVisibility(View.GONE);
            }

            // Each bind starts a new task; the preview is filled in onPostExecute, after the body
            // may have been read off the main thread.
            new LoadViewTask().execute();
        }


        protected class LoadViewTask extends AsyncTask <String, Void, String> {

            @Override
            protected String doInBackground(String... strings) {

                // The body is read only when it is not loaded yet and the note is not locked; a
                // locked note reaches setBody with the body it already holds.
                if (mNote.getBody() == null) {
                    if (!mNotesList.isLock(mNote)) {
                        mNotesList.readNoteBody(mNote);
                    }
                }

                // The result string is not used; onPostExecute reads the note from the holder.
                return "";
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }


            @Override
            protected void onPostExecute(String result) {
                mPreview.setBody(mNote);
            }
        }
    }

    /**
     * Holds a reference to the list it shows; setNotes swaps it, and the caller must notify the
     * adapter afterwards.
     */
    private class NotesSketchListAdapter extends RecyclerView.Adapter<NotesSketchListHolder>
    {
        private List<Note> mNotes;

        public NotesSketchListAdapter(List<Note> notes) {
            mNotes = notes;
        }

        @Override
        public NotesSketchListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.item_sketch_list, viewGroup, false);

            return new NotesSketchListHolder(view);
        }

        @Override
        public void onBindViewHolder(NotesSketchListHolder notesSketchListHolder, int i) {
            Note notes = mNotes.get(i);
            notesSketchListHolder.bindNote(notes);
        }

        @Override
        public int getItemCount() {
            return mNotes.size();
        }

        /**
         * Does not notify; updateUI calls notifyDataSetChanged right after.
         */
        public void setNotes(List<Note> notes) {
            mNotes = notes;
        }
    }
}
