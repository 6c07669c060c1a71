/*
 * Opens SettingsActivity on one PreferenceFragment at a time through EXTRA_SHOW_FRAGMENT, and
 * fires preference listeners by hand through change. It then checks the effect on the main screen,
 * on where note files are kept and on rebuilding notes from files. change calls the listener first
 * and stores the value only after the listener accepts it, which is the framework's order, so the
 * listener always sees the old value still stored. The settings field holds the activity opened
 * last, whose result code and recreate are used by the tests.
 */
package mendel.vasilii.notestemplate3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import mendel.vasilii.notestemplate3.activity.SettingsActivity;
import mendel.vasilii.notestemplate3.data.Note;

public class SettingsTest extends AppTestBase {

    private SettingsActivity settings;

    private PreferenceFragment open(Class<?> fragment) {
        Intent intent = new Intent(app, SettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        // PreferenceFragment belongs to the framework fragment manager, not the androidx one, so
        // that manager is asked and its first fragment is the one shown.
        return (PreferenceFragment) settings.getFragmentManager().getFragments().get(0);
    }

    private static void change(Preference preference, Object value) {
        assertTrue(preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value));
        // The value is stored only once the listener has returned true, matched to the preference
        // kind. Anything that is neither a list nor a switch is cast to a multi-select list.
        if (preference instanceof ListPreference) ((ListPreference) preference).setValue((String) value);
        else if (preference instanceof SwitchPreference) ((SwitchPreference) preference).setChecked((Boolean) value);
        else ((MultiSelectListPreference) preference).setValues((java.util.Set<String>) value);
    }

    private String body(File file) throws Exception {
        // Reads the whole note file as UTF-8 so that tests can look for note text in the stored
        // XML.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void viewSettingsChangeTheMainScreen() throws Exception {
        Note inFolder = addNote(R.string.text, "Report", "due");
        inFolder.setFolder("Work");
        notes.updateNote(inFolder);
        addNote(R.string.list, "Todo", "call");
        // The main screen starts first. Its settings item is used only to capture the intent it
        // starts for a result, which receiveResult needs later to return the settings result.
        NotesPagerActivity main = Robolectric.buildActivity(NotesPagerActivity.class).setup().get();
        idle();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_settings));
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;

        PreferenceFragment viewed = open(SettingsActivity.ViewedPreferenceFragment.class);
        // "2" picks the sketch view, types {"0"} leave one type page beside page 0, and hiding
        // folders is switched on.
        change(viewed.findPreference(QueryPreference.PREF_TYPE_VIEW), "2");
        change(viewed.findPreference(QueryPreference.PREF_TYPE_NOTES), new HashSet<>(Arrays.asList("0")));
        change(viewed.findPreference(QueryPreference.PREF_HIDE_FOLDERS), true);
        // Accepted changes set RESULT_OK, and that code is passed on to the main screen below.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(app.getString(R.string.type_view_sketch),
                viewed.findPreference(QueryPreference.PREF_TYPE_VIEW).getSummary());

        shadowOf(main).receiveResult(started, shadowOf(settings).getResultCode(), null);
        idleAll();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // After the result, the pager has two pages with the list page at 1. Page 0 is a sketch
        // list that shows only one of the two stored notes.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.list), pager.getAdapter().getPageTitle(1));
        Object page = pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(page instanceof mendel.vasilii.notestemplate3.fragments.NotesSketchListFragment);
        RecyclerView list = ((androidx.fragment.app.Fragment) page).getView().findViewById(R.id.notes_list_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void storageMovesTheNoteFilesOutAndBack() throws Exception {
        Note note = addNote(R.string.text, "Plans", "go");
        PreferenceFragment storage = open(SettingsActivity.StoragePreferenceFragment.class);
        change(storage.findPreference(QueryPreference.PREF_STORAGE), true);
        // The activity is rebuilt while the files move. The move still has to finish and show its
        // toast.
        settings.recreate(); // turned while the files move
        idleAll();
        assertEquals(app.getString(R.string.files_moved), ShadowToast.getTextOfLatestToast());
        // After the move each note lives in <uuid>.xml under the external "Notes" files directory.
        File external = new File(app.getExternalFilesDir("Notes"), note.getId() + ".xml");
        assertTrue(body(external).contains("go"));

        // With external storage on, updateNote writes the new value into the external file.
        note.getBody().getNoteItem(0).setData("value", "went");
        notes.updateNote(note);
        assertTrue(body(external).contains("went"));
        storage = open(SettingsActivity.StoragePreferenceFragment.class);
        // Turning storage off copies the latest file back to internal storage and leaves the
        // preference false.
        change(storage.findPreference(QueryPreference.PREF_STORAGE), false);
        idleAll();
        assertTrue(body(app.getFileStreamPath(note.getId() + ".xml")).contains("went"));
        assertEquals(false, QueryPreference.getStorage(app));
    }

    @Test
    public void restoreRebuildsNotesWhoseRowsAreGoneAndSaysHowMany() throws Exception {
        // External storage is on before the notes are added, so their files are written
        // externally.
        QueryPreference.setStorage(app, true);
        Note note = addNote(R.string.list, "Todo", "call");
        addNote(R.string.text, "Kept", "x");
        // removeNote drops the note, and restore has to rebuild it from its file. The toast counts
        // one rebuilt note, because the other note still has its row.
        notes.removeNote(note);
        PreferenceFragment storage = open(SettingsActivity.StoragePreferenceFragment.class);
        Preference restore = storage.findPreference(QueryPreference.PREF_RESTORE);
        restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        assertEquals(app.getString(R.string.restore_n_notes) + " (1)", ShadowToast.getTextOfLatestToast());
        Note back = notes.getNote(note.getId());
        notes.readNoteBody(back);
        assertEquals("Todo", back.getTitle());
        assertEquals(app.getString(R.string.list), back.getType());
        assertEquals("- call\n", back.getText(app));
        assertEquals(2, notes.getAllNotes(true).size());

        // Without external storage, restore reads the internal files.
        QueryPreference.setStorage(app, false);
        // External storage is reported unmounted, so restore must look in the internal files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Note internal = addNote(R.string.text, "Plans", "go");
        // Only the database row is deleted, through the private mDatabase field, so the internal
        // file stays behind for restore to find.
        ReflectionHelpers.<SQLiteDatabase>getField(notes, "mDatabase")
                .delete("notes", "uuid=?", new String[]{internal.getId().toString()});
        restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        assertEquals(app.getString(R.string.restore_n_notes) + " (1)", ShadowToast.getTextOfLatestToast());
        back = notes.getNote(internal.getId());
        notes.readNoteBody(back);
        assertEquals("go", back.getText(app));
    }
}
