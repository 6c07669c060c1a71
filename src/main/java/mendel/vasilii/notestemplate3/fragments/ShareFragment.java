package mendel.vasilii.notestemplate3.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.UUID;

import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.activity.NoteShareActivity;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.dialogs.DialogPassword;

/**
 * Screen of the share target: the shared text goes into a new note, or is appended to the note
 * tapped in the list. A locked note asks for its password first.
 */
public class ShareFragment extends Fragment {

    private static final int REQUEST_PASSWORD = 0;
    private static final String PASSWORD = "password";
    private static final String ID = "uuid";

    private NotesList mNotesList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_fragment, container, false);
        mNotesList = NotesList.getInstance(getActivity());

        view.findViewById(R.id.button_new_note).setOnClickListener(
                v -> ((NoteShareActivity) getActivity()).newNote());

        RecyclerView recyclerView = view.findViewById(R.id.notes_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new ShareAdapter(mNotesList.getAllNotes(true)));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || requestCode != REQUEST_PASSWORD) return;
        String password = data.getStringExtra(PASSWORD);
        String id = data.getStringExtra(ID);
        if (mNotesList.isPassword(password, id)) {
            ((NoteShareActivity) getActivity()).addToNotes(mNotesList.getNote(UUID.fromString(id)), password);
        } else {
            Toast.makeText(getActivity(), R.string.inc_pass, Toast.LENGTH_SHORT).show();
        }
    }

    private class ShareHolder extends RecyclerView.ViewHolder {
        private Note mNote;
        private TextView mTitle;
        private TextView mType;
        private View mLock;

        public ShareHolder(View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.item_list_title);
            mType = itemView.findViewById(R.id.item_list_type);
            mLock = itemView.findViewById(R.id.alarm);
            itemView.findViewById(R.id.consolidate).setVisibility(View.GONE);
            itemView.setOnClickListener(v -> {
                if (mNotesList.isLock(mNote)) {
                    DialogPassword dialog = DialogPassword.getInstance(mNote);
                    dialog.setTargetFragment(ShareFragment.this, REQUEST_PASSWORD);
                    dialog.show(getParentFragmentManager(), "password");
                } else {
                    ((NoteShareActivity) getActivity()).addToNotes(mNote, "");
                }
            });
        }

        public void bindNote(Note note) {
            mNote = note;
            mTitle.setText(note.getTitle());
            mType.setText(note.getType());
            mLock.setVisibility(mNotesList.isLock(note) ? View.VISIBLE : View.GONE);
        }
    }

    private class ShareAdapter extends RecyclerView.Adapter<ShareHolder> {
        private List<Note> mNotes;

        public ShareAdapter(List<Note> notes) {
            mNotes = notes;
        }

        @Override
        public ShareHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShareHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_list, parent, false));
        }

        @Override
        public void onBindViewHolder(ShareHolder holder, int position) {
            holder.bindNote(mNotes.get(position));
        }

        @Override
        public int getItemCount() {
            return mNotes.size();
        }
    }
}
