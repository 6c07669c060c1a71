/*
 * Hosts the note list, opening NotesListFragment for the "all" category string with a null second
 * argument.
 */
package mendel.vasilii.notestemplate3.activity;

import androidx.fragment.app.Fragment;

import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.SingleFragmentActivity;
import mendel.vasilii.notestemplate3.fragments.NotesListFragment;

public class NotesListActivity extends SingleFragmentActivity {

    @Override
    protected Fragment createFragment() {
        return NotesListFragment.newInstance(getString(R.string.all), null);
    }
}
