/*
 * Builds an undo snackbar for a removed note. Pressing its action puts NotesList's last note back,
 * clears that slot and then runs the caller's action. Dismissal for any reason also clears the
 * slot, so undo works only while the bar is shown. The caller must call show().
 */
package mendel.vasilii.notestemplate3.noteview;

import android.view.View;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.data.NotesAction;

public class SnackbarGenerate {
    public static Snackbar getAfterRemove(View v, final NotesAction action) {
        // Duration is given in milliseconds, so the bar stays for two seconds.
        Snackbar snackbar = Snackbar.make(v, R.string.cancel_remove, 2000)
                .setAction(R.string.cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NotesList instance =  NotesList.getInstance(view.getContext());
                        Note lastNote = NotesList.getLastNote();

                            // With no stored note the click does nothing, and the caller's action
                            // is skipped as well.
                            if(lastNote!= null) {
                                instance.addNote(lastNote);
                                // Cleared right away so a second restore cannot add the same note
                                // again.
                                NotesList.setLastNote(null);
                            } else
                                return;

                        action.run();
                    }
                })

                .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        super.onDismissed(transientBottomBar, event);
                        // Runs after an action click too, when the slot is already null.
                        NotesList.setLastNote(null);
                    }
                });
        snackbar.setActionTextColor(v.getContext().getResources().getColor(R.color.colorPagerTitle));
        return snackbar;
    }
}
