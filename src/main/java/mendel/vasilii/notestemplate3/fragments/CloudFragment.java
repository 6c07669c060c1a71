package mendel.vasilii.notestemplate3.fragments;

import androidx.fragment.app.Fragment;

public class CloudFragment extends Fragment {
}
