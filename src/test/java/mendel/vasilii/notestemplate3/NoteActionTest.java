/*
 * Checks how NoteActivity reacts to a custom action intent, with a "uuid" extra or without one,
 * and to a plain-text share sent straight to it. Each test starts the activity through start,
 * which runs the full setup and then idleAll before any view, result intent or stored note is
 * read. The tests on new notes then take the controller through pause, stop and destroy, and read
 * the result intent a second time. The result set at start can change on the way out: an untouched
 * new note turns ACTION_SUCCESS into ACTION_REMOVE.
 */
package mendel.vasilii.notestemplate3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

import mendel.vasilii.notestemplate3.activity.NoteActivity;
import mendel.vasilii.notestemplate3.data.Note;

public class NoteActionTest extends AppTestBase {
    private static final String ACTION = "mendel.vasilii.notestemplate3.action";

    private ActivityController<NoteActivity> start(Intent intent) throws Exception {
        ActivityController<NoteActivity> controller = Robolectric.buildActivity(NoteActivity.class, intent).setup();
        idleAll();
        return controller;
    }

    /**
     * A null uuid leaves the extra out entirely, which is the case that makes NoteActivity create
     * a new note rather than look one up.
     */
    private Intent action(String uuid) {
        Intent intent = new Intent(ACTION);
        if (uuid != null) intent.putExtra("uuid", uuid);
        return intent;
    }

    @Test
    public void anExistingUuidOpensThatNote() throws Exception {
        Note note = addNote(R.string.text, "Plans", "go");
        // The id is passed as a string, and the editor fields must show the stored title and body
        // of that note.
        NoteActivity activity = start(action(note.getId().toString())).get();
        assertEquals("Plans", ((EditText) activity.findViewById(R.id.text_template_title)).getText().toString());
        assertEquals("go", ((EditText) activity.findViewById(R.id.text_template_edit_text)).getText().toString());
    }

    @Test
    public void anUnknownUuidIsReportedNotFound() throws Exception {
        // A random UUID matches no stored note, so the activity has to finish at once with
        // ACTION_NOT_FOUND and must not create a note on the way.
        NoteActivity activity = start(action(UUID.randomUUID().toString())).get();
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(NoteActivity.ACTION_NOT_FOUND, result.getIntExtra("action", -1));
        assertTrue(notes.getAllNotes(true).isEmpty());
    }

    @Test
    public void withoutUuidANewTextNoteIsMadeAndRemovedIfLeftEmpty() throws Exception {
        // Setup alone already yields an ACTION_SUCCESS result that carries the new note's id,
        // before anything is typed.
        ActivityController<NoteActivity> controller = start(action(null));
        Intent result = shadowOf(controller.get()).getResultIntent();
        assertEquals(NoteActivity.ACTION_SUCCESS, result.getIntExtra("action", -1));
        Note note = notes.getNote(UUID.fromString(result.getStringExtra("uuid")));
        assertEquals(app.getString(R.string.text), note.getType());

        // The new note is left untouched and the activity is torn down, so the result switches to
        // ACTION_REMOVE and the note is gone from the store.
        controller.pause().stop().destroy();
        assertEquals(NoteActivity.ACTION_REMOVE, shadowOf(controller.get()).getResultIntent().getIntExtra("action", -1));
        assertNull(notes.getNote(note.getId()));
    }

    @Test
    public void aNewNoteWithTextButNoTitleStays() throws Exception {
        ActivityController<NoteActivity> controller = start(action(null));
        ((EditText) controller.get().findViewById(R.id.text_template_edit_text)).setText("just text");
        // The id is read from the result while the activity is still alive, then used after
        // destroy to fetch the note.
        String uuid = shadowOf(controller.get()).getResultIntent().getStringExtra("uuid");
        controller.pause().stop().destroy();
        assertEquals(NoteActivity.ACTION_SUCCESS, shadowOf(controller.get()).getResultIntent().getIntExtra("action", -1));
        Note note = notes.getNote(UUID.fromString(uuid));
        assertNotNull(note);
        notes.readNoteBody(note);
        assertEquals("just text", note.getText(app));
    }

    @Test
    public void aShareStraightIntoTheEditorMakesATextNote() throws Exception {
        // The subject is expected to become the title and the text the body of a new text note,
        // and the editor opens on it.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Link").putExtra(Intent.EXTRA_TEXT, "https://example.com");
        NoteActivity activity = start(share).get();
        Note note = notes.getAllNotes(true).get(0);
        notes.readNoteBody(note);
        assertEquals("Link", note.getTitle());
        assertEquals("https://example.com", note.getText(app));
        assertEquals("Link", ((EditText) activity.findViewById(R.id.text_template_title)).getText().toString());
        // Unlike the custom action, a share sets no result, so the code stays RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
