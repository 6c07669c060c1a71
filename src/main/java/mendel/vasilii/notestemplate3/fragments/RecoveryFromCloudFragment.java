/*
 * Lists the notes that getCloudNotes returns, so the user can restore them one at a time or all at
 * once, and marks those whose id already exists among the local notes. onCreate loads the cloud
 * notes and the local id strings. Holders and the background task both compare each note's id with
 * mIds to choose between updateNote and addNote. A single restore removes its row through
 * notesRecovered, while restoring all runs RecoveryTask and then finishes the activity. mNotes is
 * shared by the adapter, the holders and the task.
 */
package mendel.vasilii.notestemplate3.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.noteview.Preview;

public class RecoveryFromCloudFragment extends Fragment {

    private List<Note> mNotes;
    /**
     * String forms of the local note ids. They decide the duplicate icon and whether a note is
     * updated or added, and are loaded once, not changed by restores made here.
     */
    private List<String> mIds;
    private RecyclerView mRecyclerView;
    private NotesCloudListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotesList notesList = NotesList.getInstance(getActivity());
        mNotes = notesList.getCloudNotes();
        mIds = notesList.getAllIds();

        Log.d("MyTag", "total ids = "+mIds.size());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.recovery_cloud_fragment, container, false);

        // The restore-all button first asks whether duplicates should be replaced.
        view.findViewById(R.id.recovery_all).setOnClickListener(v -> recoveryDialog());


        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new NotesCloudListAdapter();
        mRecyclerView.setAdapter(mAdapter);

        return view;
    }

    private void recoveryDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

        // The dialog can't be cancelled, so one of the two buttons must be chosen: no restores
        // only notes whose ids are new, and yes also overwrites existing ones. Both start
        // RecoveryTask.
        alertDialogBuilder.setTitle(R.string.warning)
                .setMessage(R.string.replace_duplicate)
                .setIcon(R.drawable.ic_warning)
                .setCancelable(false)
                .setNegativeButton(R.string.no, (dialog, id) -> {
                    recoveryAll(false);
                    dialog.cancel();
                })
                .setPositiveButton(R.string.yes,(dialog, id) -> {
                    recoveryAll(true);
                    dialog.dismiss();
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }

    private void recoveryAll(boolean replace) {
        new RecoveryTask().execute(replace);
    }

    public void notesRecovered(Note note) {
        // The row position is the note's index in mNotes; removing it from the list and notifying
        // that position keeps the adapter's rows in step with the list.
        int position = mNotes.indexOf(note);
        mNotes.remove(position);
        mAdapter.notifyItemRemoved(position);
    }

    private class NotesCloudListHolder extends RecyclerView.ViewHolder {
        private View mView;
        private TextView mTitle;
        private TextView mDate;
        private TextView mFolder;
        private Note mNote;
        private ImageView mImageDuplicate;
        private ImageView mImageRecovery;
        private Preview mPreview;

        public NotesCloudListHolder(View itemView) {
            super(itemView);

            mView = itemView;
            mTitle = (TextView) itemView.findViewById(R.id.item_list_title);
            mDate = (TextView) itemView.findViewById(R.id.item_list_date);
            mFolder = (TextView) itemView.findViewById(R.id.item_folder);
            mPreview = (Preview) itemView.findViewById(R.id.item_list_body);
            mImageDuplicate = (ImageView) itemView.findViewById(R.id.duplicate);
            // Hidden until bindNote finds the note's id among the local ids.
            mImageDuplicate.setVisibility(View.GONE);
            mImageDuplicate.setOnClickListener(view -> {
                Toast.makeText(getActivity(), R.string.note_exits, Toast.LENGTH_LONG).show();
            });
            // The restore icon uses the consolidate view id from the row layout.
            mImageRecovery = (ImageView) itemView.findViewById(R.id.consolidate);
            mImageRecovery.setOnClickListener(view -> {
                recoveryNote();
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

            if ((now.get(Calendar.YEAR) == nd.get(Calendar.YEAR)) &&
                    (now.get(Calendar.MONTH) == nd.get(Calendar.MONTH)) &&
                    (now.get(Calendar.DATE) == nd.get(Calendar.DATE))) {

                formatDate = df.format("HH:mm:ss", mNote.getDate()).toString();
                mDate.setText(formatDate);
            } else {
                formatDate = df.format("dd MMMM yyyy", mNote.getDate()).toString();
                mDate.setText(formatDate);
            }


            // The id is compared as a string because mIds holds strings.
            if (mIds.contains(mNote.getId().toString())) {
                mImageDuplicate.setVisibility(View.VISIBLE);
            } else {
                mImageDuplicate.setVisibility(View.GONE);
            }

            mPreview.setBody(mNote);

        }

        private void recoveryNote() {
            // A note with an existing id is overwritten only after confirmation. A new note is
            // added straight away. Either way its row is removed, and a tap on a removed row does
            // nothing.
            if (!mNotes.contains(mNote))
                return;
            if (mIds.contains(mNote.getId().toString())) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder.setTitle(R.string.warning)
                        .setMessage(R.string.replace_note)
                        .setIcon(R.drawable.ic_warning)
                        .setCancelable(false)
                        .setNegativeButton(R.string.no, (dialog, id) -> {
                            dialog.cancel();
                        })
                        .setPositiveButton(R.string.yes,(dialog, id) -> {
                            // Replacing overwrites the local note with the cloud version under the
                            // same id.
                            NotesList.getInstance(getActivity()).updateNote(mNote);
                            notesRecovered(mNote);
                            dialog.dismiss();
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } else {
                NotesList.getInstance(getActivity()).addNote(mNote);
                notesRecovered(mNote);
            }
        }

    }

    /**
     * Reads the fragment's mNotes directly, so removals there show once the adapter is notified.
     */
    private class NotesCloudListAdapter extends RecyclerView.Adapter<NotesCloudListHolder>
    {

        @Override
        public NotesCloudListHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View view = layoutInflater.inflate(R.layout.item_cloud_list, viewGroup, false);

            return new NotesCloudListHolder(view);
        }

        @Override
        public void onBindViewHolder(NotesCloudListHolder notesCloudListHolder, int i) {
            Note note = mNotes.get(i);
            notesCloudListHolder.bindNote(note);
        }

        @Override
        public int getItemCount() {
            return mNotes.size();
        }
    }

    protected class RecoveryTask extends AsyncTask <Boolean, Void, Void> {

        @Override
        protected Void doInBackground(Boolean... booleans) {

            // The flag comes from recoveryAll: true overwrites duplicates, false leaves them as
            // they are, and new ids are always added. With 3 cloud notes, 1 of them a duplicate,
            // false gives 2 adds and no update; true gives 2 adds and 1 update.
            boolean replace = booleans[0];
            NotesList notesList = NotesList.getInstance(getActivity());

            // Rows are not removed here; the whole screen closes in onPostExecute instead.
            for (Note note : mNotes) {
                if (mIds.contains(note.getId().toString())) {

                    if (replace) { notesList.updateNote(note); }

                } else {

                    notesList.addNote(note);
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The screen closes once all notes are processed, instead of removing rows one at a
            // time. A screen turned meanwhile has no activity here and stays open.
            if (getActivity() != null)
                getActivity().finish();
        }
    }
}
