/*
 * Robolectric tests that drive the note editor through its views and then check what the note
 * store holds. Each test creates notes through the shared base class and opens the editor with
 * open. It then acts on views and calls leave, so that pause, stop and destroy run before stored
 * reads the note and its body back. The editor field keeps the controller of the last opened
 * editor, and row, swipe, click and editorFragment all act on it. The reminder tests also run the
 * job service by hand, using JobParameters built by reflection.
 */
package mendel.vasilii.notestemplate3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import mendel.vasilii.notestemplate3.activity.NoteActivity;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.data.NoteNotification;
import mendel.vasilii.notestemplate3.fragments.ListTemplateFragment;
import mendel.vasilii.notestemplate3.fragments.TableTemplateFragment;
import mendel.vasilii.notestemplate3.fragments.TextTemplateFragment;
import mendel.vasilii.notestemplate3.noteview.Preview;
import mendel.vasilii.notestemplate3.services.NJobService;

public class EditorTest extends AppTestBase {
    /**
     * Controller of the most recently opened editor; the helpers below read it, so they only make
     * sense after open and until the next open replaces it.
     */
    private ActivityController<NoteActivity> editor;

    /**
     * setup takes the activity through create, start and resume; idleAll then lets posted work
     * finish, so the fragment and its views exist before the test touches them.
     */
    private NoteActivity open(Intent intent) throws Exception {
        editor = Robolectric.buildActivity(NoteActivity.class, intent).setup();
        idleAll();
        return editor.get();
    }

    /**
     * Opens an existing note by its id and type, with an empty string as the last argument of
     * newIntent.
     */
    private NoteActivity open(Note note) throws Exception {
        return open(NoteActivity.newIntent(app, note.getId(), note.getType(), ""));
    }

    /**
     * The tests read a note back only after this call, because the edits are expected to reach the
     * store on the way out of the activity.
     */
    private void leave() {
        editor.pause().stop().destroy();
    }

    private Fragment editorFragment() {
        return editor.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private View row(int position) {
        return row(editor.get().findViewById(R.id.note_recycler_view), position);
    }

    /**
     * row(position) is called first so the row is laid out and has a view holder. The touch helper
     * is taken to be item decoration 0, and its private callback is read by reflection so that
     * onSwiped can be called with a right swipe directly instead of simulating a drag.
     */
    private void swipe(int position) {
        RecyclerView list = editor.get().findViewById(R.id.note_recycler_view);
        row(position);
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(helper, "mCallback");
        callback.onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.RIGHT);
        idle();
    }

    private void click(int id) {
        editor.get().findViewById(id).performClick();
        idle();
    }

    /**
     * Reads a fresh copy from the store rather than the in-memory note, then loads its body
     * separately; when the note is gone the result is null and no body is read.
     */
    private Note stored(Note note) {
        Note stored = notes.getNote(note.getId());
        if (stored != null) notes.readNoteBody(stored);
        return stored;
    }

    @Test
    public void textNoteTypedAndLeftIsSavedAndShownWithItsPreview() throws Exception {
        Note note = new Note(app.getString(R.string.text));
        notes.addNote(note);
        Date created = note.getDate();
        // The 5 ms pause lets the date written on save be strictly after the creation date checked
        // below.
        Thread.sleep(5);
        NoteActivity activity = open(note);
        ((EditText) activity.findViewById(R.id.text_template_title)).setText("Shopping");
        ((EditText) activity.findViewById(R.id.text_template_edit_text)).setText("milk");
        leave();

        Note saved = stored(note);
        assertEquals("Shopping", saved.getTitle());
        assertEquals("milk", saved.getBody().getNoteItem(0).getData("value"));
        assertTrue(saved.getDate().after(created));

        // A fresh list screen must show the saved title in its first row, and the row's preview
        // view must hold a note whose text is the typed body.
        NotesPagerActivity main = Robolectric.buildActivity(NotesPagerActivity.class).setup().get();
        idleAll();
        RecyclerView list = main.findViewById(R.id.notes_list_recycler_view);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(texts(row).contains("Shopping"));
        Note previewed = ReflectionHelpers.getField(row.findViewById(R.id.item_list_body), "mNote");
        assertEquals("milk", previewed.getText(app));

        Note second = addNote(R.string.text, "");
        activity = open(second);
        ((EditText) activity.findViewById(R.id.text_template_edit_text)).setText("eggs");
        // The toolbar keeps its up button in a private field, so it is read by reflection;
        // clicking it must finish the editor, and leave still runs the rest of the lifecycle so
        // the second note is saved.
        View up = ReflectionHelpers.getField(activity.findViewById(R.id.toolbar), "mNavButtonView");
        up.performClick();
        idle();
        assertTrue(activity.isFinishing());
        leave();
        assertEquals("eggs", stored(second).getText(app));
    }

    @Test
    public void aNewNoteLeftEmptyIsDroppedWhenTheListShowsAgain() throws Exception {
        // Sets the type filter preference to the single value "2" before the list screen is built.
        QueryPreference.setTypeNotes(app, new HashSet<>(Arrays.asList("2")));
        ActivityController<NotesPagerActivity> main = Robolectric.buildActivity(NotesPagerActivity.class).setup();
        idle();
        ((androidx.viewpager.widget.ViewPager) main.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        idle();
        // The add button stores a new note at once (one note in the store), before any editor
        // opens.
        main.get().findViewById(R.id.fab_add).performClick();
        assertEquals(1, notes.getAllNotes(true).size());
        main.pause().stop();
        // Opens the editor from the intent the list started and leaves without typing; once the
        // list resumes, the empty note must be gone from the store.
        open(shadowOf(main.get()).getNextStartedActivity());
        leave();
        main.restart().resume();
        idle();
        assertTrue(notes.getAllNotes(true).isEmpty());
    }

    /** Scrolling through a long note rebinds its rows, which is no edit. */
    private void scrollAndLeave(int type, String value) throws Exception {
        // Sixty identical lines make the note longer than the screen, so the large scroll below
        // rebinds rows. The stored date is recorded first; an unchanged date after leaving shows
        // that rebinding was not saved as an edit.
        Note note = addNote(type, "Long", java.util.Collections.nCopies(60, value).toArray(new String[0]));
        Date date = stored(note).getDate();
        open(note);
        row(0);
        ((RecyclerView) editor.get().findViewById(R.id.note_recycler_view)).scrollBy(0, 20000);
        leave();
        assertEquals(date, stored(note).getDate());
    }

    @Test
    public void checklistLinesAreAddedCheckedSortedAndSwipedAway() throws Exception {
        // Runs the scroll check for a checklist before testing edits on a second note.
        scrollAndLeave(R.string.list, "x");
        Note note = addNote(R.string.list, "Todo");
        open(note);
        ListTemplateFragment fragment = (ListTemplateFragment) editorFragment();
        // The add-line menu item creates row 0.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.add_line));
        EditText first = row(0).findViewById(R.id.list_template_edit_text);
        first.setText("milk");
        // The next-action on row 0's editor is what makes row 1 exist for the following line.
        first.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ((EditText) row(1).findViewById(R.id.list_template_edit_text)).setText("bread");
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.add_line));
        ((EditText) row(2).findViewById(R.id.list_template_edit_text)).setText("tea");

        // Checks "bread" (row 1). With checked items on top the order becomes bread, milk, tea;
        // with checked items at the bottom it becomes milk, tea, bread.
        row(1).findViewById(R.id.list_template_checkbox).performClick();
        click(R.id.button_checked_top);
        assertEquals(Arrays.asList("bread", "milk", "tea"), lines(note, fragment));
        click(R.id.button_checked_bottom);
        assertEquals(Arrays.asList("milk", "tea", "bread"), lines(note, fragment));

        // After a long press on the checked-top button the order is bread, milk, tea again.
        // Checking "milk" (row 2) then gives bread, tea, milk.
        editor.get().findViewById(R.id.button_checked_top).performLongClick();
        idle();
        assertEquals(Arrays.asList("bread", "milk", "tea"), lines(note, fragment));
        row(2).findViewById(R.id.list_template_checkbox).performClick();
        idle();
        assertEquals(Arrays.asList("bread", "tea", "milk"), lines(note, fragment));

        // Swiping row 2 removes "milk", leaving two lines, both still checked ("+").
        swipe(2);
        leave();
        Note saved = stored(note);
        assertEquals(2, saved.getBody().size());
        assertEquals("bread", saved.getBody().getNoteItem(0).getData("text"));
        assertEquals("+", saved.getBody().getNoteItem(0).getData("checkbox"));
        assertEquals("tea", saved.getBody().getNoteItem(1).getData("text"));
        assertEquals("+", saved.getBody().getNoteItem(1).getData("checkbox"));
    }

    /**
     * Reads the fragment's own private copy of the note, so the order shown in the editor can be
     * checked before anything is saved.
     */
    private List<String> lines(Note note, Fragment fragment) {
        Note shown = ReflectionHelpers.getField(fragment, "mNote");
        String[] lines = new String[shown.getBody().size()];
        for (int i = 0; i < lines.length; i++) lines[i] = shown.getBody().getNoteItem(i).getData("text");
        return Arrays.asList(lines);
    }

    @Test
    public void tableRowsAreAddedEditedAndSwipedAway() throws Exception {
        // Runs the scroll check for a table, with each of the 60 lines holding two cells.
        scrollAndLeave(R.string.table, "x|y");
        Note note = addNote(R.string.table, "Prices");
        open(note);
        TableTemplateFragment fragment = (TableTemplateFragment) editorFragment();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.add_line));
        ((EditText) row(0).findViewById(R.id.table_template_text_1)).setText("tea");
        EditText price = row(0).findViewById(R.id.table_template_text_2);
        price.setText("3");
        // The next-action on the second cell of row 0 creates row 1.
        price.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        ((EditText) row(1).findViewById(R.id.table_template_text_1)).setText("milk");
        ((EditText) row(1).findViewById(R.id.table_template_text_2)).setText("2");
        // A third, empty row is added and row 0 ("tea") is swiped away. The saved body therefore
        // has two rows: milk with 2 first, then the empty one.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.add_line));
        swipe(0);
        leave();

        Note saved = stored(note);
        assertEquals(2, saved.getBody().size());
        assertEquals("milk", saved.getBody().getNoteItem(0).getData("text1"));
        assertEquals("2", saved.getBody().getNoteItem(0).getData("text2"));
    }

    @Test
    public void convertingKeepsIdTitleFolderAndPosition() throws Exception {
        // Converting text to a list turns "+ milk" into a checked line "milk" and "bread" into an
        // unchecked line ("-"). Converting back writes "+ milk\n- bread\n". The id, title, folder
        // and position survive both conversions.
        Note note = addNote(R.string.text, "Shopping", "+ milk\nbread");
        note.setFolder("Home");
        note.setPosition(3);
        notes.updateNote(note);
        open(note);
        click(R.id.button_to_list);
        idleAll();
        assertTrue(editorFragment() instanceof ListTemplateFragment);
        Note list = stored(note);
        assertEquals(app.getString(R.string.list), list.getType());
        assertEquals("Shopping", list.getTitle());
        assertEquals("Home", list.getFolder());
        assertEquals(3, list.getPosition());
        assertEquals("milk", list.getBody().getNoteItem(0).getData("text"));
        assertEquals("+", list.getBody().getNoteItem(0).getData("checkbox"));
        assertEquals("-", list.getBody().getNoteItem(1).getData("checkbox"));

        click(R.id.button_to_text);
        idleAll();
        assertTrue(editorFragment() instanceof TextTemplateFragment);
        assertEquals("+ milk\n- bread\n", stored(note).getText(app));
        assertEquals("Home", stored(note).getFolder());
        leave();

        // Table to list joins cells with "-" and drops an empty second cell: "tea|3" becomes "-
        // tea-3" and "milk|" becomes "- milk". Table to text joins cells with " - ": "a|b" becomes
        // "a - b\n".
        Note table = addNote(R.string.table, "Prices", "tea|3", "milk|");
        open(table);
        click(R.id.button_to_list);
        idleAll();
        assertEquals("- tea-3\n- milk\n", stored(table).getText(app));
        leave();
        Note table2 = addNote(R.string.table, "Sizes", "a|b");
        open(table2);
        click(R.id.button_to_text);
        idleAll();
        assertEquals("a - b\n", stored(table2).getText(app));
    }

    @Test
    public void aPasswordLocksTheNoteEverywhereUntilItIsUnlocked() throws Exception {
        Note note = addNote(R.string.text, "Secret", "hidden words");
        // The raw note file in app storage is named after the note id with an ".xml" suffix; it is
        // read directly to see whether the body is stored in plain text.
        File file = app.getFileStreamPath(note.getId() + ".xml");
        open(note);
        click(R.id.button_lock);
        answerDialog(R.id.text_password, "pw");
        leave();
        assertTrue(notes.isLock(note));
        // Once locked, the file bytes must not contain the body, yet reading through the store
        // still yields the plain text.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("hidden words"));
        assertEquals("hidden words", stored(note).getText(app));

        QueryPreference.setTypeView(app, "0");
        NotesPagerActivity main = Robolectric.buildActivity(NotesPagerActivity.class).setup().get();
        idle();
        RecyclerView list = main.findViewById(R.id.notes_list_recycler_view);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        // In list view type "0", a locked note's row shows its alarm view.
        assertEquals(View.VISIBLE, row.findViewById(R.id.alarm).getVisibility());
        row.performClick();
        idle();
        // A wrong password must show the incorrect-password toast and start nothing. The right one
        // starts the editor with the note id under "note" and the password under "password".
        answerDialog(R.id.text_password, "wrong");
        assertEquals(app.getString(R.string.inc_pass), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        row.performClick();
        idle();
        answerDialog(R.id.text_password, "pw");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(note.getId(), opened.getSerializableExtra("note"));
        assertEquals("pw", opened.getStringExtra("password"));

        row.performLongClick();
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(app.getString(R.string.no_send), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        open(note);
        // Pressing lock on a locked note unlocks it with no dialog, and the file holds the plain
        // body again after leaving.
        click(R.id.button_lock);
        leave();
        assertFalse(notes.isLock(note));
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("hidden words"));
    }

    @Test
    public void aReminderFromTheEditorIsScheduledPostedAndOpensTheNote() throws Exception {
        Note note = addNote(R.string.text, "Call mum", "soon");
        open(note);
        click(R.id.button_alarm);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The alarm button opens a date picker, and confirming it opens a time picker; both are
        // confirmed through their positive buttons.
        date.updateDate(2030, Calendar.JANUARY, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Calendar.set leaves the seconds and milliseconds of the current time in place. Both
        // sides are divided by 60000 so the comparison is in whole minutes.
        Calendar expected = Calendar.getInstance();
        expected.set(2030, Calendar.JANUARY, 15, 10, 30);
        List<NoteNotification> rows = notes.getNotifications(null);
        assertEquals(1, rows.size());
        assertEquals(expected.getTimeInMillis() / 60000, rows.get(0).getDate() / 60000);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        assertEquals(1, jobs.size());
        leave();

        NJobService service = Robolectric.buildService(NJobService.class).create().get();
        // Running the pending job must post one notification and remove the reminder row.
        service.onStartJob(jobParameters(jobs.get(0).getId()));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue(notes.getNotifications(null).isEmpty());
        // A second reminder for another note is scheduled and run. The first notification's
        // content intent must still be live afterwards, and opening it must show the first note's
        // title.
        NoteNotification second = new NoteNotification();
        second.setId(addNote(R.string.list, "Buy milk").getId().toString());
        notes.addNotification(second);
        mendel.vasilii.notestemplate3.data.NotificationInfo.addNotification(app, second);
        service.onStartJob(jobParameters(scheduler.getAllPendingJobs().get(0).getId()));
        assertFalse(shadowOf(shown.get(0).contentIntent).isCanceled());
        NoteActivity opened = open(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        assertEquals("Call mum", ((EditText) opened.findViewById(R.id.text_template_title)).getText().toString());
    }

    @Test
    public void theReminderDialogClearsOrEditsTheReminder() throws Exception {
        Note note = addNote(R.string.text, "Call mum", "soon");
        NoteNotification reminder = new NoteNotification();
        reminder.setId(note.getId().toString());
        // The reminder is set one hour ahead (3600_000 ms), and adding it must leave exactly one
        // pending job.
        reminder.setDate(System.currentTimeMillis() + 3600_000);
        notes.addNotification(reminder);
        mendel.vasilii.notestemplate3.data.NotificationInfo.addNotification(app, reminder);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(1, scheduler.getAllPendingJobs().size());

        open(note);
        click(R.id.button_alarm);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With a reminder present, the alarm button opens a dialog whose edit button leads to the
        // date picker. Its clear button removes both the stored reminder and the pending job.
        dialog.findViewById(R.id.button_edit).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        ShadowDialog.getLatestDialog().dismiss();

        click(R.id.button_alarm);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_clear).performClick();
        idle();
        assertTrue(notes.getNotifications(null).isEmpty());
        assertTrue(scheduler.getAllPendingJobs().isEmpty());
    }

    /**
     * Builds JobParameters through the constructor with the most parameters (on a tie the first
     * one found is kept). Primitive int, boolean and long parameters get zero values, because
     * newInstance cannot pass null for a primitive; all other parameters stay null. The private
     * jobId field is then set, so the service sees the id of the job being run.
     */
    static JobParameters jobParameters(int jobId) throws Exception {
        Constructor<?> longest = null;
        for (Constructor<?> c : JobParameters.class.getDeclaredConstructors()) {
            if (longest == null || c.getParameterCount() > longest.getParameterCount()) longest = c;
        }
        Object[] args = new Object[longest.getParameterCount()];
        Class<?>[] types = longest.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (types[i] == int.class) args[i] = 0;
            else if (types[i] == boolean.class) args[i] = false;
            else if (types[i] == long.class) args[i] = 0L;
        }
        longest.setAccessible(true);
        JobParameters params = (JobParameters) longest.newInstance(args);
        ReflectionHelpers.setField(params, "jobId", jobId);
        return params;
    }

    @Test
    public void removingFromTheEditorAsksFirstAndTheListOffersUndo() throws Exception {
        Note note = addNote(R.string.text, "Old", "stuff");
        // The list is built and stopped first, so it can be resumed after the editor finishes.
        ActivityController<NotesPagerActivity> main = Robolectric.buildActivity(NotesPagerActivity.class).setup();
        main.pause().stop();
        NoteActivity activity = open(note);
        click(R.id.button_delete);
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button of the confirmation keeps the note. The positive button deletes it
        // and finishes the editor with RESULT_OK.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNotNull(notes.getNote(note.getId()));
        click(R.id.button_delete);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(notes.getNote(note.getId()));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        leave();

        main.restart().resume();
        idle();
        // The resumed list shows a snackbar whose action must bring the note back with its body.
        View undo = main.get().getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_action);
        undo.performClick();
        idle();
        assertEquals("stuff", stored(note).getText(app));
    }
}
