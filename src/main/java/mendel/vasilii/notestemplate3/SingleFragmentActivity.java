package mendel.vasilii.notestemplate3;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Hosts the one fragment that createFragment builds in R.id.fragment_container. After a
 * re-creation the fragment manager restores it, so it is not added again.
 */
public abstract class SingleFragmentActivity extends AppCompatActivity {

    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);

        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.fragment_container) == null) {
            Fragment fragment = createFragment();
            if (fragment != null) {
                fm.beginTransaction().add(R.id.fragment_container, fragment).commit();
            }
        }
    }
}
