/*
 * Builds a JSON backup of the stored notes and uploads it, or downloads the newest backup and
 * parses it back into notes. Both jobs run on AsyncTasks so the network work stays off the main
 * thread. onCreateView picks the screen state: offline replaces the container and hides the
 * buttons, while a missing account opens the account dialog, whose result re-runs showAccount. The
 * tasks read the account from QueryPreference when they run and hold only the application context,
 * not the activity.
 */
package mendel.vasilii.notestemplate3.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import mendel.vasilii.notestemplate3.BuildConfig;
import mendel.vasilii.notestemplate3.NetworkHelper;
import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.QueryPreference;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.dialogs.DialogSelectAccount;
import mendel.vasilii.notestemplate3.json.JsonSchema;

/**
 * The cloud screen: backs every note up to the Drive app data folder of the chosen account, or
 * downloads the newest backup and hands its notes to RecoveryFromCloudFragment. Without a network
 * it shows NotNetworkFragment, and without an account it asks for one first.
 */
public class CloudFragment extends Fragment {
    /**
     * Request code that tells onActivityResult the result came from the account dialog.
     */
    private static final int REQUEST_ACCOUNT = 0;

    private TextView mAccountText;
    private View mButtons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cloud_fragment, container, false);
        mAccountText = view.findViewById(R.id.account_text);
        mButtons = view.findViewById(R.id.layout_buttons);
        view.findViewById(R.id.button_backup).setOnClickListener(v -> new BackupTask().execute());
        view.findViewById(R.id.button_restore).setOnClickListener(v -> new RestoreTask().execute());

        // The offline check runs before the account check, so no account dialog appears without a
        // network; the inflated view is still returned even though the container is replaced.
        if (!NetworkHelper.isOnline(getActivity())) {
            mButtons.setVisibility(View.GONE);
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new NotNetworkFragment()).commit();
            return view;
        }
        // A null account means none has been chosen yet; targeting this fragment routes the
        // dialog's answer to onActivityResult under REQUEST_ACCOUNT.
        if (QueryPreference.getAccountName(getActivity()) == null) {
            DialogSelectAccount dialog = DialogSelectAccount.newInstance();
            dialog.setTargetFragment(this, REQUEST_ACCOUNT);
            dialog.show(getParentFragmentManager(), "account");
        }
        // Runs even while the dialog is open, so the buttons stay hidden until an account is
        // stored.
        showAccount();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted selection refreshes the view; a cancelled dialog leaves the buttons
        // hidden.
        if (requestCode == REQUEST_ACCOUNT && resultCode == Activity.RESULT_OK) showAccount();
    }

    private void showAccount() {
        String account = QueryPreference.getAccountName(getActivity());
        mAccountText.setText(account);
        mButtons.setVisibility(account != null ? View.VISIBLE : View.GONE);
    }

    protected class BackupTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The field initializer runs when the task is built on the main thread, so the fragment
         * must still be attached at click time; the application context stays usable after it
         * detaches.
         */
        private final Context mContext = getActivity().getApplicationContext();

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                String account = QueryPreference.getAccountName(mContext);
                NotesList notesList = NotesList.getInstance(mContext);
                JSONArray notes = new JSONArray();
                // Each note's body is loaded into the Note before toJson, so the serialized entry
                // includes it.
                for (Note note : notesList.getAllNotes(true)) {
                    notesList.readNoteBody(note);
                    notes.put(note.toJson(mContext));
                }
                // Records the application id and version code next to the notes and the account in
                // the uploaded object.
                JSONObject app = new JSONObject();
                app.put("id", BuildConfig.APPLICATION_ID);
                app.put("version", BuildConfig.VERSION_CODE);
                JSONObject backup = new JSONObject();
                backup.put(JsonSchema.Main.NOTES, notes);
                backup.put(JsonSchema.Main.ACCOUNT, account);
                backup.put(JsonSchema.Main.APP, app);

                // A token is fetched for the stored account, then the whole backup is uploaded as
                // one string; any exception while building or uploading ends in false and the
                // failure toast.
                NetworkHelper.upload(mContext, NetworkHelper.getToken(mContext, account), backup.toString());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Toast.makeText(mContext, result ? R.string.backup_done : R.string.backup_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    protected class RestoreTask extends AsyncTask<Void, Void, List<Note>> {
        private final Context mContext = getActivity().getApplicationContext();

        @Override
        protected List<Note> doInBackground(Void... voids) {
            try {
                // Returns null both when findNewest finds no backup and on any exception, so
                // onPostExecute cannot tell the two apart.
                String token = NetworkHelper.getToken(mContext, QueryPreference.getAccountName(mContext));
                String id = NetworkHelper.findNewest(mContext, token);
                if (id == null) return null;
                JSONArray json = new JSONObject(NetworkHelper.download(mContext, token, id))
                        .getJSONArray(JsonSchema.Main.NOTES);
                List<Note> notes = new ArrayList<>();
                for (int i = 0; i < json.length(); i++) notes.add(new Note(json.getJSONObject(i)));
                return notes;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Note> notes) {
            // An empty backup, or a fragment that has detached while the task ran, is also
            // reported as a failure; isAdded must be true before getParentFragmentManager is used
            // below.
            if (notes == null || notes.isEmpty() || !isAdded()) {
                Toast.makeText(mContext, R.string.restore_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // The parsed notes reach RecoveryFromCloudFragment only through the NotesList
            // singleton, since that fragment is created without arguments.
            NotesList.getInstance(mContext).setCloudNotes(notes);
            getParentFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new RecoveryFromCloudFragment()).commit();
        }
    }
}
