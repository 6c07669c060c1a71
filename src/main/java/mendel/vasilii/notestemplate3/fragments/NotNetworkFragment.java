/*
 * Shows the not_network_fragment layout inflated without attaching, and has no state or listeners
 * of its own.
 */
package mendel.vasilii.notestemplate3.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mendel.vasilii.notestemplate3.R;

public class NotNetworkFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.not_network_fragment, container, false);

    }
}
