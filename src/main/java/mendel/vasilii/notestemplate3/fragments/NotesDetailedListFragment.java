/*
 * Shows the notes of one type in a RecyclerView, narrowed by the stored search query when one is
 * set. updateUI reloads the list from NotesList whenever the view is created, on resume and when
 * the host calls update. Each row shows the title, folder, date, alarm and pinned icons, and a
 * preview body that is read in a background task. A tap opens the note, going through the password
 * dialog first if the note is locked. A long press offers pin or unpin, send, move to folder and
 * remove. Dialog results that come back with RESULT_OK are handed to the base class's
 * activityResult.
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
import mendel.vasilii.notestemplate3.data.NoteNotification;
import mendel.vasilii.notestemplate3.data.NotesAction;
import mendel.vasilii.notestemplate3.noteview.Preview;
import mendel.vasilii.notestemplate3.noteview.SnackbarGenerate;

public class NotesDetailedListFragment extends NotesBaseFragment {

    /**
     * This is the argument key for the note type that selects which notes NotesList returns.
     */
    private static final String TYPE = "type";

    private RecyclerView mRecyclerView;
    private NotesDetailedListAdapter mAdapter;
    private String mType;


    /**
     * The type is kept in the argument bundle, so it is still there when the fragment is
     * re-created and onCreate reads it back.
     */
    public static NotesDetailedListFragment newInstance(String type,String folder){
        NotesDetailedListFragment fragment = new NotesDetailedListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE,type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments assumes the fragment was built through newInstance; otherwise it holds no
        // bundle.
        mType = getArguments().getString(TYPE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notes_list,container,false);
        mRecyclerView = view.findViewById(R.id.notes_list_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Sets the base class field here, before any dialog can return a result that reads it.
        mNotesList = NotesList.getInstance(getActivity());
        updateUI();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();
    }

    @Override
    public void update() {
        updateUI();
    }

    /**
     * Fetches the notes of mType, then narrows them with search only when a query is stored; a
     * null query leaves the full list.
     */
    public void updateUI(){
        NotesList notesList = NotesList.getInstance(getActivity());
        List<Note> notes = notesList.getNotes(mType);

        if(notesList.getQuery()!=null){
            notes =  notesList.search(notes);
        }

        // The adapter is created once for each list view. Later refreshes swap in the new list and
        // redraw every row.
        if(mRecyclerView.getAdapter() == null){
            mAdapter = new NotesDetailedListAdapter(notes);
            mRecyclerView.setAdapter(mAdapter);
        }else {
            mAdapter.setNotes(notes);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or dismissed dialogs produce no action.
        if(resultCode != Activity.RESULT_OK){
            return;
        }
        // When activityResult has handled the code, the superclass is skipped.
        if(activityResult(requestCode,data)){
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Listeners are attached once per holder and read mNote when they fire. Because bindNote
     * replaces mNote each time a row is reused, they always act on the note now shown.
     */
    private class NotesDetailedListHolder extends  RecyclerView.ViewHolder{

        private TextView mTitle;
        private TextView mDate;
        private TextView mFolder;
        private Preview mPreview;
        private ImageView mImageAlarm;
        private ImageView mImageFasten;
        private Note mNote;
        private View mView;

        public NotesDetailedListHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.item_list_title);
            mDate = itemView.findViewById(R.id.item_list_date);
            mFolder = itemView.findViewById(R.id.item_folder);
            mPreview = itemView.findViewById(R.id.item_list_body);
            mImageAlarm = itemView.findViewById(R.id.alarm);
            mImageAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This only reacts while the icon is visible, which bindNote allows only when
                    // the note has a notification.
                    if(mImageAlarm.getVisibility() == TextView.VISIBLE){
                        // Queries notifications with a where string built from the note's uuid.
                        // Only the first match's time is shown, formatted as hours, minutes, then
                        // day.month.year.
                        List<NoteNotification> list = mNotesList.getNotifications("uuid='"+mNote.getId().toString()+"'");
                        if(list.size()>0){
                            Date date = new Date(list.get(0).getDate());
                            DateFormat dateFormat = new DateFormat();
                            String str = dateFormat.format("HH:mm dd.MM.yyyy",date).toString();
                            Toast.makeText(getActivity(),getString(R.string.remind)+" "+str,Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            mImageFasten = itemView.findViewById(R.id.consolidate);

            mView = itemView;
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A locked note opens only after the password dialog returns REQUEST_PASSWORD
                    // to onActivityResult. An unlocked note opens straight away with an empty
                    // password.
                    if(mNotesList.isLock(mNote)){
                        showPasswordDialog(mNote);
                    }else{
                        Intent intent = NoteActivity.newIntent(getActivity(),mNote.getId(),mNote.getType(),"");
                        startActivity(intent);
                    }                
                }
            });

            mView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Vibrates for 100 ms as feedback that the long press registered.
                    Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);
                    NotesList notesList = NotesList.getInstance(getActivity());
                    String fasten  = getActivity().getString(R.string.fasten);
                    // A position above 0 marks a pinned note, so the first entry reads unfasten
                    // instead of fasten. The handler below picks an action by comparing the chosen
                    // label with each string, so the labels must all differ.
                    final String[] actions = new String[]{(mNote.getPosition()>0)? getActivity().getString(R.string.unfasten):fasten,
                            getActivity().getString(R.string.send),
                            getActivity().getString(R.string.move_to_folder),
                            getActivity().getString(R.string.remove)};

                    
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getActivity().getString(R.string.select_action));
                    builder.setItems(actions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if(actions[i].equals(getActivity().getString(R.string.send))){
                                // Locked notes cannot be shared and only show a toast.
                                if(mNotesList.isLock(mNote)){
                                    Toast.makeText(getActivity(),R.string.no_send,Toast.LENGTH_SHORT).show();
                                }else {
                                    // Reads the body before getText builds the shared message; the
                                    // title becomes the subject and the type is plain text.
                                    mNotesList.readNoteBody(mNote);
                                    String mimeType = "text/plain";
                                    String message = mNote.getText(getActivity());
                                    ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(getActivity());
                                    Intent intent = builder
                                            .setText(message)
                                            .setSubject(mNote.getTitle())
                                            .setType(mimeType)
                                            .getIntent();

                                    String chooserMessage = getString(R.string.send_note);
                                    Intent chooserIntent = Intent.createChooser(intent,chooserMessage);

                                    startActivity(chooserIntent);
                                }
                            }else if(actions[i].equals(getActivity().getString(R.string.remove))){
                                // A locked note is removed with only a toast. An unlocked note is
                                // first stored with setLastNote, then removed, and a snackbar from
                                // getAfterRemove is shown whose action refreshes the host list.
                                if(notesList.isLock(mNote)){
                                    notesList.removeNote(mNote);
                                    Toast.makeText(getActivity(),R.string.note_removed,Toast.LENGTH_SHORT).show();
                                }
                                else {
                                    NotesList.setLastNote(mNote);
                                    notesList.removeNote(mNote);

                                    SnackbarGenerate.getAfterRemove(mRecyclerView, new NotesAction(getActivity()) {
                                        @Override
                                        public void run() {
                                            ((NotesPagerActivity)mActivity).updateList();
                                        }
                                    }).show();
                                }
                                // Saves this tab's type in preferences before the host list
                                // refreshes; the move action does the same before opening its
                                // dialog.
                                QueryPreference.setCurrentType(getActivity(),mType);
                                ((NotesPagerActivity)getActivity()).updateList();

                            }else if(actions[i].equals(getActivity().getString(R.string.move_to_folder))){
                                QueryPreference.setCurrentType(getActivity(),mType);
                                showMoveToFolderDialog(mNote);

                            }else if(actions[i].equals(getActivity().getString(R.string.fasten))){
                                // Pinning sets the position to one above the current maximum, so
                                // the latest pin ranks highest; for example, a maximum of 3 gives
                                // the note position 4.
                                int pos = mNotesList.getMaxPosition();

                                mNote.setPosition(pos+1);
                                mNotesList.updateNote(mNote);
                                ((NotesPagerActivity)getActivity()).updateList();

                            }else if(actions[i].equals(getActivity().getString(R.string.unfasten))){
                                // Position 0 is what bindNote and the menu treat as not pinned.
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
         * Fills every view from the note and resets each optional piece, folder text and both
         * icons, so a reused row keeps nothing from the note it showed before.
         */
        public void bindNote(Note note){
            mNote = note;
            mTitle.setText(mNote.getTitle());

            if(mNote.getFolder()!= null){
                mFolder.setText(mNote.getFolder());
            }else {
                mFolder.setText("");
            }

            DateFormat dateFormat = new DateFormat();
            Calendar calendar = Calendar.getInstance();
            Date date = new Date();
            calendar.setTime(date);
            Calendar calendarNote = Calendar.getInstance();
            calendarNote.setTime(mNote.getDate());

            // Notes from today show only the time, older ones the full date
            if(calendar.get(Calendar.YEAR) == (calendarNote.get(Calendar.YEAR))
                    && (calendar.get(Calendar.MONTH) == calendarNote.get(Calendar.MONTH))
                    && (calendar.get(Calendar.DAY_OF_MONTH) == calendarNote.get(Calendar.DAY_OF_MONTH))){

                String str = dateFormat.format("HH:mm:ss",mNote.getDate()).toString();
                mDate.setText(str);
            }else {
                String str = dateFormat.format("dd MMMM yyyy",mNote.getDate()).toString();
                mDate.setText(str);
            }

            // The alarm icon is shown when at least one notification row exists for the note's
            // uuid. Otherwise it is GONE, which also frees its space.
            List<NoteNotification> list = mNotesList.getNotifications("uuid='"+mNote.getId().toString()+"'");
            if(list.size()>0){
                mImageAlarm.setVisibility(View.VISIBLE);
            }else {
                mImageAlarm.setVisibility(View.GONE);
            }

            // The pin icon follows the same position rule as the long-press menu.
            if(mNote.getPosition()>0){
                mImageFasten.setVisibility(View.VISIBLE);
            }else {
                mImageFasten.setVisibility(View.GONE);
            }

            // A new task runs for each bind. It reads the holder's mNote when it runs rather than
            // when it was started.
            new LoadViewTask().execute();
        }

        protected class LoadViewTask extends AsyncTask<String, Void, String>{
            @Override
            protected String doInBackground(String... strings) {
                // The body is read only when it is not yet loaded and the note is unlocked. A
                // locked note reaches Preview.setBody with its body still unread.
                if(mNote.getBody() == null) {
                    if (!mNotesList.isLock(mNote)) {
                        mNotesList.readNoteBody(mNote);
                    }
                }
                // The returned string carries no data and onPostExecute ignores it.
                return "";
            }


            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread after the background read, so the preview view is
                // updated on the UI thread.
                mPreview.setBody(mNote);
            }
        }
    }

    /**
     * Holds the current list by reference. setNotes only swaps the list, so the caller must call
     * notifyDataSetChanged, as updateUI does.
     */
    private class NotesDetailedListAdapter extends  RecyclerView.Adapter<NotesDetailedListHolder>{

        private List<Note> mNotes;

        public NotesDetailedListAdapter(List<Note> notes) {
            mNotes = notes;
        }


        @Override
        public NotesDetailedListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.item_detailed_list,parent,false);
            NotesDetailedListHolder holder = new NotesDetailedListHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(NotesDetailedListHolder holder, int position) {
            Note note = mNotes.get(position);
            holder.bindNote(note);
        }

        @Override
        public int getItemCount() {
            return mNotes.size();
        }

        public void setNotes(List<Note> notes) {
            mNotes = notes;
        }
    }
}
