/*
 * Builds the settings screen, whose headers come from an XML resource and open one of two
 * preference fragments, shown side by side only on extra-large screens. The activity starts with a
 * cancelled result. The display fragment switches it to OK whenever a display option changes,
 * which lets the caller tell whether note display needs refreshing. The storage fragment moves
 * note files on a background task. The static flag isExiting, shared by the activity and that
 * fragment, blocks the Back key until the move ends.
 */
package mendel.vasilii.notestemplate3.activity;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import java.util.List;
import java.util.Set;

import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.QueryPreference;
import mendel.vasilii.notestemplate3.R;

public class SettingsActivity extends AppCompatPreferenceActivity {

    protected boolean isOk = false;

    /**
     * Определяет что устройство планшет?
     */
    private static boolean isXLargeTablet(Context context) {
        // Masks the size bits out of screenLayout and compares them with the XLARGE constant; the
        // size constants rise with screen size, so any larger class also counts.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        // Stays the result unless a display preference listener sets RESULT_OK, so leaving without
        // changes reports a cancel.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The Up arrow closes the screen through finish(), so it gets the same exit animation
            // as Back.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the custom fade and slide replace the default exit
        // transition.
        overridePendingTransition(R.anim.in_alpha, R.anim.out_left);
    }

    /**
     * Вставляет кнопку "Назад" в панель действий
     */
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onIsMultiPane() {
        // Headers and fragment are shown in two panes only when isXLargeTablet is true; otherwise
        // each header opens its fragment on its own.
        return isXLargeTablet(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    /**
     * Разрешает загрузку только известных фрагментов настроек.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these three fragment class names may be opened from a header; any other name is
        // refused by the preference activity.
        return PreferenceFragment.class.getName().equals(fragmentName) ||
                ViewedPreferenceFragment.class.getName().equals(fragmentName) ||
                StoragePreferenceFragment.class.getName().equals(fragmentName);
    }

    /**
     * Back only closes the screen while isExiting is true; during a storage move it is false, so
     * the user gets a please-wait toast and stays.
     */
    @Override
    public void onBackPressed() {
        //Не даём выйти, пока идёт перенос файлов
        if (StoragePreferenceFragment.isExiting)
            finish();
        else
            Toast.makeText(getApplicationContext(), getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
    }

    /**
     * Этот фрагмент показывает настройки общего вида
     */
    public static class ViewedPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Загрузка настроек из ресурса
            addPreferencesFromResource(R.xml.pref_viewed);
            setHasOptionsMenu(true);

            //Выбор типа отображения записок
            final ListPreference listPreference = (ListPreference) findPreference("type_view_preference");
            // The labels array is indexed by the stored view type, which is a number kept as a
            // string.
            final String[] arrayTv = getResources().getStringArray(R.array.list_types_view);


            // Fallback label, kept if the stored value is not a number or is out of the array's
            // range; both exceptions are swallowed by the catch below.
            String viewSummary = arrayTv[SettingActivity.VIEW_DETAILED_LIST];
            String typeView = QueryPreference.getTypeView(getActivity());
            try {
                viewSummary = arrayTv[Integer.parseInt(typeView)];
            } catch (Exception nfe) {
            }

            listPreference.setSummary(viewSummary);

            listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // Any change to the view type marks the settings result OK for the calling
                    // activity.
                    getActivity().setResult(Activity.RESULT_OK);
                    String value = newValue.toString();
                    // Same parse and fallback as above, applied to the newly chosen value: for
                    // example "1" shows arrayTn label 1, while "x" keeps the detailed-list label.
                    String summary = arrayTv[SettingActivity.VIEW_DETAILED_LIST];
                    try {
                        int i = Integer.parseInt(value);
                        summary = arrayTv[i];
                    } catch (Exception nfe) {
                    }
                    listPreference.setSummary(summary);


                    // Returning true accepts the change, so the framework saves the new value.
                    return true;
                }
            });

            //Определяем какие заметки отображать
            final MultiSelectListPreference multiPreference = (MultiSelectListPreference) findPreference("type_notes_preference");
            final String[] arrayTn = getResources().getStringArray(R.array.list_types_notes);

            // Joins the labels of the selected note types with "; ", for example {"0","2"} gives
            // "label0; label2" in the set's iteration order; values that are not numbers or fall
            // out of range are skipped, and an empty set gives an empty summary.
            String typesSummary = "";

            Set<String> typesNotes = QueryPreference.getTypeNotes(getActivity());
            for (String value : typesNotes) {
                try {
                    int i = Integer.parseInt(value);
                    if (!typesSummary.equals(""))
                        typesSummary = typesSummary + "; ";
                    typesSummary = typesSummary + arrayTn[i];
                } catch (Exception nfe) {
                }
            }


            multiPreference.setSummary(typesSummary);

            multiPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    getActivity().setResult(Activity.RESULT_OK);

                    try {
                        // The multi-select preference passes its value as a set of strings; if the
                        // cast fails, the summary stays unchanged but the change is still
                        // accepted.
                        Set<String> set = (Set<String>) newValue;
                        String summary = "";
                        for (String value : set) {
                            try {
                                int i = Integer.parseInt(value);
                                if (!summary.equals(""))
                                    summary = summary + "; ";
                                summary = summary + arrayTn[i];
                            } catch (Exception nfe) {
                            }

                        }
                        multiPreference.setSummary(summary);
                    } catch (ClassCastException cce) {
                    }

                    return true;
                }
            });

            //Определяем показывать ли папки при старте
            final SwitchPreference hidePreference = (SwitchPreference) findPreference("hide_folders_preference");
            // Changing this switch only needs to mark the result OK; its value is saved by the
            // framework.
            hidePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    getActivity().setResult(Activity.RESULT_OK);
                    return true;
                }
            });

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Up inside the fragment finishes the host activity, which plays the same exit
                // animation.
                getActivity().finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Этот фрагмент показывает настройки хранения
     */
    public static class StoragePreferenceFragment extends PreferenceFragment {
        /**
         * Kept as a field so ProgressTask can flip the switch back after a failed move.
         */
        protected SwitchPreference mStoragePreference;
        /**
         * False while a storage move is running and true otherwise; it is static, so
         * SettingsActivity.onBackPressed reads it without a fragment reference.
         */
        public static boolean isExiting = true;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Загрузка настроек из ресурса
            addPreferencesFromResource(R.xml.pref_storage);
            setHasOptionsMenu(true);

            //Выбор внутреннего или внешнего хранилища
            mStoragePreference = (SwitchPreference) findPreference("storage_preference");

            mStoragePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Blocks Back before the task starts; ProgressTask.onPostExecute sets it to
                    // true again.
                    isExiting = false;
                    boolean state = (boolean) newValue;

                    ProgressTask task = new ProgressTask();
                    task.execute(state);

                    // The new value is saved at once; if the move fails, onPostExecute writes back
                    // the old value and unchecks or rechecks the switch.
                    return true;
                }
            });

            /**Нажали кнопку восстановить*/
            findPreference("restore_preference").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Restores the notes on the calling thread and shows how many came back, for
                    // example "(3)".
                    int n = NotesList.getInstance(getActivity()).restoreNotes();
                    Toast.makeText(
                            getActivity(),
                            getString(R.string.restore_n_notes)
                                    + " (" + n + ")",
                            Toast.LENGTH_SHORT
                    ).show();

                    return true;
                }
            });
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                getActivity().finish();
                return true;
            }
            return super.onOptionsItemSelected(item);
        }

        /**
         * Moves note files to the storage chosen by the switch (true means external) off the UI
         * thread, then reports the outcome on the UI thread.
         */
        protected class ProgressTask extends AsyncTask<Boolean, Void, Boolean> {
            /**
             * Set only when a move fails, to the opposite of the requested state, which is the
             * storage the files are still in.
             */
            protected boolean mState;
            /** Taken when the task is made, as the screen may be recreated before it ends. */
            private final Context mContext = getActivity().getApplicationContext();

            @Override
            protected Boolean doInBackground(Boolean... state) {
                boolean res;

                // state[0] is the single value passed to execute(): true asks for a move to
                // external storage, false for a move to internal storage.
                if (state[0]) {
                    res = NotesList.getInstance(mContext).moveToExternal();
                    if (res == false)
                        mState = false;
                } else {
                    res = NotesList.getInstance(mContext).moveToInternal();
                    if (res == false)
                        mState = true;
                }
                return res;
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                super.onProgressUpdate(values);
            }

            @Override
            protected void onPostExecute(Boolean res) {
                // Lets Back close the screen again, whether the move worked or not.
                isExiting = true;
                if (res) {
                    Toast.makeText(mContext, mContext.getString(R.string.files_moved), Toast.LENGTH_SHORT).show();
                } else {
                    // On failure the saved setting and the switch go back to mState, so the
                    // preference matches where the files really are.
                    QueryPreference.setStorage(mContext, mState);
                    mStoragePreference.setChecked(mState);
                    Toast.makeText(mContext, mContext.getString(R.string.files_not_moved), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
