/*
 * Robolectric tests for the notes list screen, its long-press menu, the folder dialogs and the
 * folder editing screen, each checked against the note store. longPressAction opens a row's
 * long-press dialog and picks an entry by index. In these tests index 0 pins or unpins, 1 sends, 2
 * moves to a folder and 3 removes. moveTo then answers the folder dialog that the move opened.
 * popupItem and findList reach the list inside the latest popup window shown by a folder row's
 * edit button.
 */
package mendel.vasilii.notestemplate3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import mendel.vasilii.notestemplate3.activity.EditFoldersActivity;
import mendel.vasilii.notestemplate3.activity.NoteActivity;
import mendel.vasilii.notestemplate3.data.Note;

public class ListScreenTest extends AppTestBase {

    private NotesPagerActivity main() throws Exception {
        NotesPagerActivity activity = Robolectric.buildActivity(NotesPagerActivity.class).setup().get();
        idleAll();
        return activity;
    }

    /**
     * Long-presses the row at the given position in the notes list, then clicks the dialog list
     * entry whose index is action.
     */
    private void longPressAction(NotesPagerActivity activity, int position, int action) {
        row(activity.findViewById(R.id.notes_list_recycler_view), position).performLongClick();
        idle();
        ListView actions = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        actions.performItemClick(null, action, action);
        idle();
    }

    /** Picks an entry of the move-to-folder dialog, or asks it for a new folder named so. */
    private void moveTo(String folder, String newFolder) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (newFolder == null) {
            RecyclerView folders = dialog.findViewById(R.id.recycler_view);
            // Every folder row whose texts contain the name is clicked, because the loop does not
            // stop at the first match.
            for (int i = 0; i < folders.getAdapter().getItemCount(); i++) {
                View row = row(folders, i);
                if (texts(row).contains(folder)) row.performClick();
            }
        } else {
            dialog.findViewById(R.id.button_new_folder).performClick();
            idle();
            nameFolder(newFolder);
        }
        idle();
    }

    private void nameFolder(String name) {
        answerDialog(R.id.text_folder, name);
    }

    @Test
    public void movingFromTheEditorToAFolderANewOneAndNone() throws Exception {
        notes.addFolder("Work");
        Note note = addNote(R.string.text, "Report", "due");
        ActivityController<NotesPagerActivity> main = Robolectric.buildActivity(NotesPagerActivity.class).setup();
        android.widget.Spinner spinner = main.get().findViewById(R.id.spinner_folder);
        // Index 0 of the spinner is "All", so index 1 selects "Work".
        spinner.setSelection(1);
        idle();
        main.pause().stop();
        ActivityController<NoteActivity> editor = Robolectric.buildActivity(NoteActivity.class,
                NoteActivity.newIntent(app, note.getId(), note.getType(), "")).setup();
        idleAll();
        editor.get().findViewById(R.id.button_to_folder).performClick();
        idle();
        moveTo("Work", null);
        // Pausing and resuming the editor comes before each read of the store.
        editor.pause().resume();
        assertEquals("Work", notes.getNote(note.getId()).getFolder());

        editor.get().findViewById(R.id.button_to_folder).performClick();
        idle();
        // "work" differs from the existing "Work" only in case, yet it must be refused with the
        // folder-exists toast.
        moveTo(null, "work");
        assertEquals(app.getString(R.string.folder_exists), ShadowToast.getTextOfLatestToast());
        editor.get().findViewById(R.id.button_to_folder).performClick();
        idle();
        moveTo(null, "Home");
        editor.pause().resume();
        assertEquals("Home", notes.getNote(note.getId()).getFolder());
        assertEquals(Arrays.asList("Home", "Work"), notes.getFolders(null));

        editor.get().findViewById(R.id.button_to_folder).performClick();
        idle();
        moveTo(app.getString(R.string.none), null);
        editor.pause().resume();
        assertNull(notes.getNote(note.getId()).getFolder());
        editor.pause().stop().destroy();
        main.restart().resume();
        // "Home" now sits before "Work", moving "Work" from index 1 to index 2. The spinner must
        // still select "Work" after the list resumes.
        assertEquals(Arrays.asList("All", "Home", "Work"), Arrays.asList(spinner.getItemAtPosition(0),
                spinner.getItemAtPosition(1), spinner.getItemAtPosition(2)));
        assertEquals("Work", spinner.getSelectedItem());
    }

    @Test
    public void movingFromTheLongPressMenu() throws Exception {
        notes.addFolder("Work");
        Note note = addNote(R.string.text, "Report", "due");
        NotesPagerActivity activity = main();
        longPressAction(activity, 0, 2);
        moveTo("Work", null);
        assertEquals("Work", notes.getNote(note.getId()).getFolder());

        longPressAction(activity, 0, 2);
        moveTo(null, "Home");
        assertEquals("Home", notes.getNote(note.getId()).getFolder());
        android.widget.Spinner spinner = activity.findViewById(R.id.spinner_folder);
        // Three spinner entries: "All" plus the two folders.
        assertEquals(3, spinner.getCount());
    }

    @Test
    public void editFoldersAddsRenamesAndRemoves() throws Exception {
        Note note = addNote(R.string.text, "Report", "due");
        note.setFolder("Work");
        notes.updateNote(note);
        notes.addFolder("Work");
        Activity activity = Robolectric.buildActivity(EditFoldersActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.fab_add).performClick();
        idle();
        nameFolder("Home");
        assertEquals(Arrays.asList("Home", "Work"), notes.getFolders(null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        RecyclerView folders = activity.findViewById(R.id.recycler_view);
        // Row 0 holds "Work" here: renaming it through popup item 0 turns "Work" into "Office" and
        // moves the note with it. Popup item 1 then removes the folder and clears the note's
        // folder to null.
        row(folders, 0).findViewById(R.id.button_edit).performClick();
        idle();
        popupItem(0);
        nameFolder("Office");
        assertEquals(Arrays.asList("Home", "Office"), notes.getFolders(null));
        assertEquals("Office", notes.getNote(note.getId()).getFolder());
        assertTrue(texts(row(folders, 0)).contains("Office"));

        row(folders, 0).findViewById(R.id.button_edit).performClick();
        idle();
        popupItem(1);
        assertEquals(Arrays.asList("Home"), notes.getFolders(null));
        assertNull(notes.getNote(note.getId()).getFolder());
        assertEquals(1, folders.getAdapter().getItemCount());
    }

    private void popupItem(int position) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // Searches the popup's content view for a list, since the popup's entries are clicked
        // through that list.
        ListView items = findList(popup.getContentView());
        items.performItemClick(items.getChildAt(position), position, position);
        idle();
    }

    /**
     * Depth-first search that returns the first ListView found under the view, or null when there
     * is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void pinPutsTheNoteFirstAndUnpinPutsItBack() throws Exception {
        Note old = addNote(R.string.text, "Old", "a");
        // The pause makes "New" the newer note, so it is listed first before any pin.
        Thread.sleep(5);
        addNote(R.string.text, "New", "b");
        NotesPagerActivity activity = main();
        RecyclerView list = activity.findViewById(R.id.notes_list_recycler_view);
        assertTrue(texts(row(list, 0)).contains("New"));
        // Pinning "Old" (row 1) moves it to the top, shows its consolidate view and stores a
        // position above 0. Unpinning sets the position back to 0 and puts "New" first again.
        longPressAction(activity, 1, 0);
        idleAll();
        assertTrue(texts(row(list, 0)).contains("Old"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.consolidate).getVisibility());
        assertTrue(notes.getNote(old.getId()).getPosition() > 0);

        longPressAction(activity, 0, 0);
        idleAll();
        assertTrue(texts(row(list, 0)).contains("New"));
        assertEquals(0, notes.getNote(old.getId()).getPosition());
    }

    @Test
    public void sendOffersTheNoteAsPlainText() throws Exception {
        QueryPreference.setTypeView(app, "0");
        addNote(R.string.list, "Todo", "call");
        NotesPagerActivity activity = main();
        // Send wraps a plain-text intent in a chooser. A checklist line "call" is sent as "-
        // call\n" and the title is used as the subject.
        longPressAction(activity, 0, 1);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("- call\n", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Todo", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void removeFromTheListCanBeUndone() throws Exception {
        QueryPreference.setTypeView(app, "2");
        Note note = addNote(R.string.table, "Prices", "tea|3");
        NotesPagerActivity activity = main();
        // Removing from the list deletes the note and empties the adapter at once. The snackbar
        // action restores it, and the table row "tea|3" reads back as "tea - 3\n".
        longPressAction(activity, 0, 3);
        assertNull(notes.getNote(note.getId()));
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.notes_list_recycler_view)).getAdapter().getItemCount());
        activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idleAll();
        Note back = notes.getNote(note.getId());
        notes.readNoteBody(back);
        assertEquals("tea - 3\n", back.getText(app));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.notes_list_recycler_view)).getAdapter().getItemCount());
    }
}
