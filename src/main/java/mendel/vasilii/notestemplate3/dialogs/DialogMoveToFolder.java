/*
 * Dialog that lets the user pick a folder for a note or ask for a new folder. It lists the folder
 * names from NotesList with a none entry in first place. Tapping a row calls selectFolder, which
 * sends the note id, the chosen name and TYPE_SELECT to the target fragment. The new-folder button
 * instead sends the id with TYPE_NEW and no folder name. Both paths reply with RESULT_OK and
 * dismiss the dialog themselves, so a target fragment must be set before it is shown.
 */
package mendel.vasilii.notestemplate3.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.data.Note;

public class DialogMoveToFolder extends DialogFragment {

    public static final String ID = "uuid";
    public static final String FOLDER = "folder";
    public static final String TYPE = "type";

    /**
     * This value tells the receiver which of the two result paths built the intent.
     */
    public static final int TYPE_SELECT = 0;
    public static final int TYPE_NEW = 1;

    protected Button mButton;
    protected RecyclerView mRecyclerView;
    protected FolderAdapter mAdapter;

    /**
     * A null note stores a null id, and every result from this dialog then carries a null ID
     * extra.
     */
    public static DialogMoveToFolder newInstance(Note note){
        DialogMoveToFolder dialog = new DialogMoveToFolder();
        Bundle args = new Bundle();
        if(note != null)
            args.putString(ID, note.getId().toString());
        else
            args.putString(ID, null);
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialog_move_to_folder, null);

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<String> folders = NotesList.getInstance(getActivity()).getFolders(null);
        //add none option
        folders.add(0, getString(R.string.none));

        // The adapter keeps this same list, so row 0 is the none entry and row i+1 shows the
        // folder at index i of what getFolders returned.
        mAdapter = new FolderAdapter(folders);
        mRecyclerView.setAdapter(mAdapter);

        mButton = (Button) v.findViewById(R.id.button_new_folder);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Only the id and TYPE_NEW are put here, with no FOLDER extra.
                intent.putExtra(ID, getArguments().getString(ID));
                intent.putExtra(TYPE, TYPE_NEW);
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                DialogMoveToFolder.this.dismiss();
            }
        });

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle("")
                .create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The chosen row's text is passed as it is, so choosing the none row sends the localized none
     * string, not null.
     */
    protected void selectFolder(String folder){
        Intent intent = new Intent();
        intent.putExtra(ID, getArguments().getString(ID, null));
        intent.putExtra(FOLDER, folder);
        intent.putExtra(TYPE, TYPE_SELECT);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        dismiss();
    }

    /**
     * Makes the window dialog_width pixels wide, wraps its height and centers it. This runs on
     * every resume, after onCreateDialog has built the dialog.
     */
    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();
        int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * Adapter over the folder name list, with one row for each entry in the order given.
     */
    private class FolderAdapter extends RecyclerView.Adapter<FolderHolder>{

        protected List<String> mFolders;

        public FolderAdapter(List<String> folders){
            mFolders = folders;
        }

        @NonNull
        @Override
        public FolderHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(getActivity())
                    .inflate(R.layout.folder_item, viewGroup, false);
            return new FolderHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull FolderHolder folderHolder, int pos) {
            folderHolder.bindHolder(mFolders.get(pos));
        }

        @Override
        public int getItemCount() {
            return mFolders.size();
        }
    }

    private class FolderHolder extends RecyclerView.ViewHolder{

        protected View mView;
        protected ImageView mImageView;
        protected TextView mTextView;

        public FolderHolder(View v){
            super(v);
            this.mView =  v;
            // The listener reads the text view at click time, so it sends the name the holder was
            // last bound to. mTextView is assigned just below, before any click can arrive.
            this.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectFolder(mTextView.getText().toString());
                }
            });
            mTextView = (TextView) v.findViewById(R.id.text_folder);
        }

        public void bindHolder(String folder){
            mTextView.setText(folder);
        }
    }
}
