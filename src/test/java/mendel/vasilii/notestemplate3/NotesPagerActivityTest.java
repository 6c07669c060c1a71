/*
 * Drives the main screen, NotesPagerActivity, through listing, adding, searching, folder filtering
 * and choosing which note types get pages, where page 0 is the all page. start keeps the
 * ActivityController in a field so that a test can destroy the activity and start a fresh one.
 * currentList gets the RecyclerView of the current page by asking the pager's adapter for the
 * Fragment at that position. The notes store and QueryPreference are shared by the activity and
 * the test, so tests seed them before start and read them back afterwards.
 */
package mendel.vasilii.notestemplate3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import mendel.vasilii.notestemplate3.activity.NoteActivity;
import mendel.vasilii.notestemplate3.data.Note;

public class NotesPagerActivityTest extends AppTestBase {

    /**
     * Kept so that a test can pause, stop and destroy the first activity before it starts another.
     */
    private ActivityController<NotesPagerActivity> controller;

    private NotesPagerActivity start() {
        controller = Robolectric.buildActivity(NotesPagerActivity.class).setup();
        idle();
        return controller.get();
    }

    private ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.view_pager);
    }

    private RecyclerView currentList(Activity activity) {
        ViewPager pager = pager(activity);
        // Asks the adapter for the fragment at the current position and reads its list. The
        // fragment must already have a view, or getView gives null.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return page.getView().findViewById(R.id.notes_list_recycler_view);
    }

    @Test
    public void opensOnAllWithTheStoredNotes() {
        addNote(R.string.text, "Shopping", "milk");
        addNote(R.string.list, "Todo", "call");
        NotesPagerActivity activity = start();
        ViewPager pager = pager(activity);
        // With two stored notes, the pager opens on page 0, titled all, out of four pages, and
        // that page lists both notes.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(app.getString(R.string.all), pager.getAdapter().getPageTitle(0));
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(2, currentList(activity).getAdapter().getItemCount());
    }

    @Test
    public void addOnATypePageMakesANoteOfThatPageAndOpensIt() {
        // Type ids are saved as strings in a set. With "1" and "2" chosen, page 2 is the text
        // page, as the next check shows.
        QueryPreference.setTypeNotes(app, new HashSet<>(Arrays.asList("1", "2")));
        NotesPagerActivity activity = start();
        ViewPager pager = pager(activity);
        pager.setCurrentItem(2);
        idle();
        assertEquals(app.getString(R.string.text), pager.getAdapter().getPageTitle(2));

        // On a type page the add button creates the note at once with the page's type. It then
        // opens NoteActivity with the note's UUID as a Serializable "note" extra and the type's
        // title as "template".
        activity.findViewById(R.id.fab_add).performClick();

        List<Note> all = notes.getAllNotes(true);
        assertEquals(1, all.size());
        assertEquals(app.getString(R.string.text), all.get(0).getType());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(all.get(0).getId(), opened.getSerializableExtra("note"));
        assertEquals(app.getString(R.string.text), opened.getStringExtra("template"));
    }

    @Test
    public void addOnAllOffersTheThreeTypes() {
        NotesPagerActivity activity = start();
        // The all page has no type of its own, so the button shows a dialog of the three types
        // instead. The set comparison ignores the order in which they are listed.
        activity.findViewById(R.id.fab_add).performClick();
        idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(new HashSet<>(Arrays.asList("Text", "List", "Table")), new HashSet<>(Arrays.asList(
                list.getAdapter().getItem(0), list.getAdapter().getItem(1), list.getAdapter().getItem(2))));
        // Choosing the third entry creates a note whose type string equals that entry's label.
        list.performItemClick(null, 2, 2);
        assertEquals(list.getAdapter().getItem(2), notes.getAllNotes(true).get(0).getType());
    }

    @Test
    public void searchNarrowsTheListAndClosingItBringsAllBack() {
        addNote(R.string.text, "Shopping", "milk");
        addNote(R.string.text, "Ideas", "an app");
        NotesPagerActivity activity = start();
        pager(activity).setCurrentItem(3);
        idle();
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("shop", true);
        idle();
        // After submitting, the pager stands on the text page, which lists one note. Only
        // "Shopping" can match "shop", and only if letter case is ignored.
        assertEquals(app.getString(R.string.text), pager(activity).getAdapter().getPageTitle(pager(activity).getCurrentItem()));
        assertEquals(1, currentList(activity).getAdapter().getItemCount());
        // Collapsing the search view clears the query held by the notes store, so the list shows
        // both notes again.
        search.collapseActionView();
        idle();
        assertEquals(2, currentList(activity).getAdapter().getItemCount());
        assertNull(notes.getQuery());
    }

    @Test
    public void folderChoiceFiltersAndIsRemembered() {
        Note work = addNote(R.string.text, "Report", "due");
        // The folder is set on the note and also registered through addFolder, which gives the
        // spinner two entries; position 1 is the Work folder.
        work.setFolder("Work");
        notes.updateNote(work);
        notes.addFolder("Work");
        addNote(R.string.text, "Shopping", "milk");
        NotesPagerActivity activity = start();
        Spinner spinner = activity.findViewById(R.id.spinner_folder);
        assertEquals(2, spinner.getCount());
        // Choosing Work narrows the list to the one note in it and saves the choice in
        // QueryPreference.
        spinner.setSelection(1);
        idle();
        assertEquals(1, currentList(activity).getAdapter().getItemCount());
        assertEquals("Work", QueryPreference.getFolder(app));

        controller.pause().stop().destroy();
        // Clears the folder held by the notes store, so the filter seen after the restart can only
        // come from the saved preference.
        notes.setFolder(null);
        activity = start();
        assertEquals(1, ((Spinner) activity.findViewById(R.id.spinner_folder)).getSelectedItemPosition());
        assertEquals(1, currentList(activity).getAdapter().getItemCount());
    }

    @Test
    public void typeChooserChangesThePages() {
        NotesPagerActivity activity = start();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_types));
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // The first two rows are ticked in the multi-choice dialog and OK applies them, leaving
        // two pages with the text page at position 1.
        list.performItemClick(list.getChildAt(0), 0, 0);
        list.performItemClick(list.getChildAt(1), 1, 1);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        ViewPager pager = pager(activity);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.text), pager.getAdapter().getPageTitle(1));
    }
}
