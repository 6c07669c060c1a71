/*
 * Hosts an EditFoldersFragment through SingleFragmentActivity's createFragment hook and closes
 * with a custom exit animation.
 */
package mendel.vasilii.notestemplate3.activity;

import androidx.fragment.app.Fragment;

import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.SingleFragmentActivity;
import mendel.vasilii.notestemplate3.fragments.EditFoldersFragment;

public class EditFoldersActivity extends SingleFragmentActivity {
    @Override
    protected Fragment createFragment() {
        return new EditFoldersFragment();
    }

    @Override
    public void finish() {
        super.finish();
        // Called right after super.finish() so the in_alpha/out_left pair replaces the default
        // closing transition.
        overridePendingTransition(R.anim.in_alpha, R.anim.out_left);
    }

}
