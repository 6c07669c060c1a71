package mendel.vasilii.notestemplate3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import drive.DriveStub;
import mendel.vasilii.notestemplate3.activity.CloudActivity;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.fragments.NotNetworkFragment;
import mendel.vasilii.notestemplate3.fragments.RecoveryFromCloudFragment;

public class CloudTest extends AppTestBase {
    private static final String ACCOUNT = "me@example.com";
    private DriveStub drive;

    @Before
    public void startDrive() throws Exception {
        drive = new DriveStub();
        QueryPreference.setDriveUrl(app, "http://127.0.0.1:" + drive.start(0));
        Account account = new Account(ACCOUNT, "com.google");
        shadowOf(AccountManager.get(app)).addAccount(account);
        AccountManager.get(app).setAuthToken(account, NetworkHelper.SCOPE, "token-of-me");
    }

    @After
    public void stopDrive() {
        drive.stop();
    }

    private CloudActivity open() {
        CloudActivity activity = Robolectric.buildActivity(CloudActivity.class).setup().get();
        idle();
        return activity;
    }

    private RecyclerView restore(CloudActivity activity) throws Exception {
        activity.findViewById(R.id.button_restore).performClick();
        idleAll();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof RecoveryFromCloudFragment);
        return shown.getView().findViewById(R.id.recycler_view);
    }

    private String text(Note note) {
        Note stored = notes.getNote(note.getId());
        notes.readNoteBody(stored);
        return stored.getText(app);
    }

    @Test
    public void backUpWipeAndRestoreAllBringsTheNotesBack() throws Exception {
        Note text = addNote(R.string.text, "Shopping", "milk");
        Note list = addNote(R.string.list, "Todo", "call");
        Note table = addNote(R.string.table, "Prices", "tea|3");
        // An account the user has not let the app use gives no token: nothing is sent.
        shadowOf(AccountManager.get(app)).addAccount(new Account("new@example.com", "com.google"));
        QueryPreference.setAccountName(app, "new@example.com");
        CloudActivity activity = open();
        activity.findViewById(R.id.button_backup).performClick();
        idleAll();
        assertEquals(app.getString(R.string.backup_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(ReflectionHelpers.<java.util.Map<?, ?>>getField(drive, "mFiles").isEmpty());

        QueryPreference.setAccountName(app, ACCOUNT);
        activity.findViewById(R.id.button_backup).performClick();
        idleAll();
        assertEquals(app.getString(R.string.backup_done), ShadowToast.getTextOfLatestToast());

        for (Note note : new Note[]{text, list, table}) notes.removeNote(note);
        assertEquals(3, restore(activity).getAdapter().getItemCount());
        activity.findViewById(R.id.recovery_all).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleAll();

        assertEquals(3, notes.getAllNotes(true).size());
        assertEquals("milk", text(text));
        assertEquals("- call\n", text(list));
        assertEquals("tea - 3\n", text(table));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoringANoteThatExistsAsksBeforeReplacingIt() throws Exception {
        QueryPreference.setAccountName(app, ACCOUNT);
        Note note = addNote(R.string.text, "Shopping", "milk");
        Note gone = addNote(R.string.list, "Todo", "call");
        CloudActivity activity = open();
        activity.findViewById(R.id.button_backup).performClick();
        idleAll();
        note.getBody().getNoteItem(0).setData("value", "bread");
        notes.updateNote(note);
        notes.removeNote(gone);

        RecyclerView list = restore(activity);
        // A new note's restore icon tapped twice restores it once.
        View twice = row(list, texts(row(list, 0)).contains("Todo") ? 0 : 1).findViewById(R.id.consolidate);
        twice.performClick();
        twice.performClick();
        idle();
        assertEquals(2, notes.getAllNotes(true).size());
        View row = row(list, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.duplicate).getVisibility());
        row.findViewById(R.id.consolidate).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("bread", text(note));

        row.findViewById(R.id.consolidate).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("milk", text(note));
        assertEquals(0, list.getAdapter().getItemCount());

        activity.findViewById(R.id.recovery_all).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.recreate(); // turned while the restore runs
        idleAll();
    }

    @Test
    public void withoutNetworkTheNoNetworkScreenShows() {
        QueryPreference.setAccountName(app, ACCOUNT);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CloudActivity activity = open();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof NotNetworkFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_buttons).getVisibility());
    }

    @Test
    public void withoutAccountTheChoiceIsAskedAndStored() {
        CloudActivity activity = open();
        RecyclerView accounts = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        row(accounts, 0).performClick();
        idle();
        assertEquals(ACCOUNT, QueryPreference.getAccountName(app));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_buttons).getVisibility());
    }
}
