/*
 * Preference screen for the view type, shown note types, storage location and folder hiding.
 * onCreate inflates R.xml.preference, writes readable summaries from the stored values and
 * installs change listeners; the view-type, note-type and hide-folders listeners set RESULT_OK.
 * Toggling storage runs ProgressTask, which moves the notes between internal and external storage
 * off the main thread. While it runs, onBackPressed refuses to leave, and if the move fails the
 * previous switch state is restored.
 */
package mendel.vasilii.notestemplate3.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.widget.Toast;

import java.util.Set;

import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.QueryPreference;
import mendel.vasilii.notestemplate3.R;

@SuppressWarnings("deprecation")
public class SettingActivity extends PreferenceActivity {
    /**
     * Indices into R.array.list_types_view; the stored view type string is parsed into one of
     * them.
     */
    public static final int VIEW_LIST = 0;
    public static final int VIEW_DETAILED_LIST = 1;
    public static final int VIEW_SKETCH = 2;
    public static final int TYPE_LIST = 0;
    public static final int TYPE_TABLE = 1;
    public static final int TYPE_TEXT = 2;
    /**
     * Held as a field so ProgressTask can flip the switch back after a failed move.
     */
    SwitchPreference mStoragePreference;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listeners raise the result to RESULT_OK when view type, shown note types or folder
        // hiding change, so the caller knows to reload.
        setResult(RESULT_CANCELED);
        addPreferencesFromResource(R.xml.preference);

        final ListPreference listPreference = (ListPreference) findPreference(QueryPreference.PREF_TYPE_VIEW);
        final String[] arrayTv = getResources().getStringArray(R.array.list_types_view);
        String stringTw = QueryPreference.getTypeView(this);
        String summary;
        try {
            // A stored value that is not a number, or is out of range for the array, falls back to
            // the detailed-list name; e.g. "0" shows arrayTv[0] and "x" shows arrayTv[1].
            summary = arrayTv[Integer.parseInt(stringTw)];
        } catch (Exception e) {
            summary = arrayTv[VIEW_DETAILED_LIST];
        }
        listPreference.setSummary(summary);
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingActivity.this.setResult(RESULT_OK);
                String strValue = newValue.toString();
                String summary;
                try {
                    int value = Integer.parseInt(strValue);
                    summary = arrayTv[value];
                } catch (Exception e) {
                    summary = arrayTv[VIEW_DETAILED_LIST];
                }
                preference.setSummary(summary);
                return true;
            }
        });

        MultiSelectListPreference multiPreference = (MultiSelectListPreference)
                findPreference(QueryPreference.PREF_TYPE_NOTES);
        final String[] arrayTn = getResources().getStringArray(R.array.list_types_notes);
        // Joins the names of the selected types with "; ", e.g. {"0","2"} gives "name0; name2".
        // The order follows the set's iteration, and entries that are not valid indices are
        // skipped.
        summary = "";
        Set<String> setValues = QueryPreference.getTypeNotes(this);
        for (String value : setValues) {
            try {
                int i = Integer.parseInt(value);
                if (!summary.equals(""))
                    summary += "; ";
                summary += arrayTn[i];
            } catch (Exception ex) {

            }
        }

        multiPreference.setSummary(summary);
        multiPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            @SuppressWarnings("unchecked")
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingActivity.this.setResult(RESULT_OK);
                try {
                    // If newValue is not a Set, the cast fails and the summary stays as it was,
                    // but the change is still accepted.
                    Set<String> setValues = (Set<String>) newValue;
                    String summary = "";
                    for (String value : setValues) {
                        try {
                            int i = Integer.parseInt(value);
                            if (!summary.equals(""))
                                summary += "; ";
                            summary += arrayTn[i];
                        } catch (Exception ex) {

                        }
                    }
                    preference.setSummary(summary);
                } catch (ClassCastException ex) {

                }
                return true;
            }
        });

        mStoragePreference = (SwitchPreference)findPreference(QueryPreference.PREF_STORAGE);
        mStoragePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Blocks the back button until onPostExecute resets isExiting; this listener does
                // not change the activity result.
                isExiting = false;
                boolean b = (boolean) newValue;

                ProgressTask task = new ProgressTask();
                task.execute(b);
                // Returning true saves the new value at once, before the move is known to succeed.
                return true;
            }
        });

        SwitchPreference hidePreference = (SwitchPreference)findPreference(QueryPreference.PREF_HIDE_FOLDERS);
        hidePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                SettingActivity.this.setResult(RESULT_OK);

                return true;
            }
        });
    }

    /**
     * True while no move is running; when false, onBackPressed shows a wait toast instead of
     * leaving.
     */
    protected boolean isExiting = true;

    @Override
    public void onBackPressed() {
        if (isExiting)
            super.onBackPressed();
        else
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
    }

    /**
     * doInBackground receives the requested storage flag: true moves to external storage, false to
     * internal. mState is set only when the move fails, to the opposite of the request, and is the
     * value onPostExecute restores.
     */
    protected class ProgressTask extends AsyncTask<Boolean, Void, Boolean> {
        protected boolean mState;
        @Override
        protected Boolean doInBackground(Boolean... params) {
            boolean result;
            if (params[0]) {
                result = NotesList.getInstance(SettingActivity.this).moveToExternal();
                if (!result) {
                    mState = false;
                }
            } else {
                result = NotesList.getInstance(SettingActivity.this).moveToInternal();
                if (!result) {
                    mState = true;
                }
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Void... v) {
            super.onProgressUpdate(v);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            isExiting = true;
            if (result) {
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.files_moved),
                        Toast.LENGTH_SHORT
                ).show();
            } else {
                // Undoes the change the listener already saved, writing both the preference and
                // the switch back to mState.
                QueryPreference.setStorage(SettingActivity.this, mState);
                mStoragePreference.setChecked(mState);
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.files_not_moved),
                        Toast.LENGTH_SHORT
                ).show();
            }
        }
    }
}
