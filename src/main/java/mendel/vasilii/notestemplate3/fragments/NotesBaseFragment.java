/*
 * Serves as the base for note-list fragments. It opens the password, move-to-folder and new-folder
 * dialogs with itself as target, giving each its own negative request code. activityResult then
 * decodes the intent each dialog sends back. Every branch reads mNotesList, so a subclass must set
 * it before any result arrives. A correct password opens the note in NoteActivity. A folder choice
 * updates the note and has the host NotesPagerActivity refresh its list. Choosing a new folder in
 * the move dialog opens the new-folder dialog for the same note id.
 */
package mendel.vasilii.notestemplate3.fragments;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.UUID;

import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.NotesPagerActivity;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.activity.NoteActivity;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.dialogs.DialogFolder;
import mendel.vasilii.notestemplate3.dialogs.DialogMoveToFolder;
import mendel.vasilii.notestemplate3.dialogs.DialogPassword;

public abstract class NotesBaseFragment extends Fragment {

    /**
     * The request codes are distinct negative values, and activityResult tells the dialogs apart
     * by them.
     */
    protected static final int REQUEST_PASSWORD = -1;
    /**
     * The result intent from a dialog is expected to carry these extra keys.
     */
    protected static final String PASSWORD = "password";
    protected static final String ID = "uuid";
    private static final int REQUEST_FOLDER = -2;
    private static final int REQUEST_NEW_FOLDER = -3;

    protected NotesList mNotesList;

    /**
     * Subclasses redraw their list here; the detailed list just calls updateUI.
     */
    abstract void update();

    protected void showPasswordDialog(Note note){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        DialogPassword dialog = DialogPassword.getInstance(note);
        dialog.setTargetFragment(NotesBaseFragment.this,REQUEST_PASSWORD);
        dialog.show(manager,"select");
    }

    protected void showMoveToFolderDialog(Note note){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        DialogMoveToFolder dialog = DialogMoveToFolder.newInstance(note);
        dialog.setTargetFragment(NotesBaseFragment.this,REQUEST_FOLDER);
        dialog.show(manager,"folder");
    }

    public void showNewFolderDialog(String id){
        FragmentManager manager = getActivity().getSupportFragmentManager();
        DialogFolder dialog = DialogFolder.newInstance(DialogFolder.TYPE_NEW,null,id);
        dialog.setTargetFragment(NotesBaseFragment.this,REQUEST_NEW_FOLDER);
        dialog.show(manager,"folder");
    }

    /**
     * Returns true only for the password request. The two folder branches reach the final return
     * false, so a caller that forwards on false still passes those results up to the superclass.
     */
    protected boolean activityResult(int requestCode, Intent data){
        if(requestCode == REQUEST_PASSWORD){
            String password = data.getStringExtra(PASSWORD);
            String id = data.getStringExtra(ID);
            // isPassword checks the entered text against the note with this id. On a match, that
            // same password is handed to NoteActivity.
            if(mNotesList.isPassword(password,id)){
                UUID uuid = UUID.fromString(id);
                Note note = mNotesList.getNote(uuid);
                Intent intent = NoteActivity.newIntent(getActivity(),uuid,note.getType(),password);
                startActivity(intent);
            }else {
                Toast.makeText(getActivity(),R.string.inc_pass,Toast.LENGTH_SHORT).show();
            }
            return true;
        }
        if(requestCode == REQUEST_FOLDER){
            String id = data.getStringExtra(ID);
            UUID uuid = UUID.fromString(id);
            Note note = mNotesList.getNote(uuid);
            int type = data.getIntExtra("type",-1);
            if(type == DialogMoveToFolder.TYPE_SELECT){
                String name = data.getStringExtra("folder");
                // The dialog's "none" entry maps to a null folder, which takes the note out of any
                // folder.
                if(name.equals(getString(R.string.none))) {
                    note.setFolder(null);
                }else {
                    note.setFolder(name);
                }
                mNotesList.updateNote(note);
                ((NotesPagerActivity)getActivity()).updateList();
            }else if(type == DialogMoveToFolder.TYPE_NEW){
                // Chains into the new-folder dialog with the same id, so its result still names
                // the note to move.
                showNewFolderDialog(id);
            }
        }
        if(requestCode == REQUEST_NEW_FOLDER){
            UUID uuid = UUID.fromString(data.getStringExtra(ID));
            Note note = mNotesList.getNote(uuid);
            String folder = data.getStringExtra("folder");
            // When addFolder returns false the folder is not created, the note keeps its folder
            // and only a toast is shown.
            if(mNotesList.addFolder(folder)){
                note.setFolder(folder);
                mNotesList.updateNote(note);
                // Both calls cast the host to NotesPagerActivity; a NullPointerException thrown
                // there is logged rather than rethrown.
                try{
                    ((NotesPagerActivity)getActivity()).setFolders();
                    ((NotesPagerActivity)getActivity()).setAdapter();
                }catch (NullPointerException e){
                    Log.e("MyException",e.getMessage());
                }
            }else {
                Toast.makeText(getActivity(),getString(R.string.folder_exists) ,Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

}
