/*
 * Sends text/plain shares to NoteShareActivity, which offers stored notes to share into and a
 * button for a new note, and checks what each note holds afterwards. share builds the ACTION_SEND
 * intent from subject and text. tapNote clicks a row of the activity's list, and reread fetches
 * the stored note again with its body, so checks see what was saved rather than the test's own
 * Note object.
 */
package mendel.vasilii.notestemplate3;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import mendel.vasilii.notestemplate3.activity.NoteShareActivity;
import mendel.vasilii.notestemplate3.data.Note;

public class ShareTest extends AppTestBase {

    private NoteShareActivity share(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject).putExtra(Intent.EXTRA_TEXT, text);
        NoteShareActivity activity = Robolectric.buildActivity(NoteShareActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private void tapNote(NoteShareActivity activity, int position) {
        row(activity.findViewById(R.id.notes_list_recycler_view), position).performClick();
        idle();
    }

    private Note reread(Note note) {
        Note stored = notes.getNote(note.getId());
        notes.readNoteBody(stored);
        return stored;
    }

    @Test
    public void newNoteGetsTheSharedTextAndSubject() {
        NoteShareActivity activity = share("Groceries", "milk");
        // A new note is a text note titled by the subject, with the shared text as the "value" of
        // item 0. The editor is then opened on its id.
        activity.findViewById(R.id.button_new_note).performClick();
        Note note = notes.getAllNotes(true).get(0);
        notes.readNoteBody(note);
        assertEquals(app.getString(R.string.text), note.getType());
        assertEquals("Groceries", note.getTitle());
        assertEquals("milk", note.getBody().getNoteItem(0).getData("value"));
        assertEquals(note.getId(), shadowOf(activity).getNextStartedActivity().getSerializableExtra("note"));
    }

    @Test
    public void sharingIntoATableAddsARow() {
        Note table = addNote(R.string.table, "Prices", "tea|3");
        NoteShareActivity activity = share("", "a-b\n---");
        // The shared line "a-b" is added as item 1, split at the hyphen into text1 and text2, and
        // leaves the body with three items.
        tapNote(activity, 0);
        Note stored = reread(table);
        assertEquals(3, stored.getBody().size());
        assertEquals("a", stored.getBody().getNoteItem(1).getData("text1"));
        assertEquals("b", stored.getBody().getNoteItem(1).getData("text2"));

        // A share with a subject and no text adds an empty row.
        tapNote(share("Link", null), 0);
        assertEquals(4, reread(table).getBody().size());
    }

    @Test
    public void sharingIntoALockedNoteNeedsItsPassword() {
        Note locked = addNote(R.string.text, "Secret", "one");
        // The password is set on the note and then saved with updateNote, so the stored note is
        // locked.
        notes.setPassword("pw", locked);
        notes.updateNote(locked);

        NoteShareActivity activity = share("", "two");
        tapNote(activity, 0);
        // A wrong password shows the inc_pass toast and leaves the body unchanged.
        answerDialog(R.id.text_password, "wrong");
        assertEquals(app.getString(R.string.inc_pass), ShadowToast.getTextOfLatestToast());
        assertEquals("one", reread(locked).getBody().getNoteItem(0).getData("value"));

        tapNote(activity, 0);
        answerDialog(R.id.text_password, "pw");
        // The right password appends the shared text on a new line, and the editor it opens
        // receives the password as the "password" extra.
        assertEquals("one\ntwo", reread(locked).getBody().getNoteItem(0).getData("value"));
        assertEquals("pw", shadowOf(activity).getNextStartedActivity().getStringExtra("password"));
    }
}
