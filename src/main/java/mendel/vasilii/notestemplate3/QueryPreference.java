/*
 * Static accessors over the app's default SharedPreferences, with one getter and setter pair per
 * key. Each getter supplies its own default for an absent key. Each setter writes with apply(),
 * which updates the in-memory values at once and writes to disk asynchronously. The type view,
 * type notes, storage and hide folders keys are also looked up by SettingActivity through
 * findPreference, so those strings must match the keys of its preference screen.
 */
package mendel.vasilii.notestemplate3;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class QueryPreference {
    //typeNotes
    public final static String PREF_TYPE_NOTES = "type_notes_preference";
    /**
     * Private keys are reached only through this class's accessors.
     */
    private final static String PREF_CURRENT_TYPE = "current_type";

    //type view
    public final static String PREF_TYPE_VIEW = "type_view_preference";
    /**
     * Distinct from PREF_TYPE_VIEW: getViewType/setViewType and getTypeView/setTypeView read and
     * write two separate entries.
     */
    private final static String PREF_VIEW_TYPE = "view_type";

    //notification
    private  final static String PREF_NOTIFICATION_NUM = "notification_num";
    private  final static String PREF_NOTIFICATION_TIME = "notification_time";

    //other
    private final static String PREF_FOLDER = "folder";
    public final static String PREF_STORAGE = "storage_preference";
    public final static String PREF_HIDE_FOLDERS = "hide_folders_preference";


    //go to play
    public final static String PREF_GO_TO_PLAY = "go_to_play_preference";

    //remind Date
    public final static String PREF_REMIND_DATE = "remind_date_preference";
    public final static String PREF_ACCOUNT_NAME = "account_name_preference";
    public final static String PREF_RESTORE = "restore_preference";
    //cloud
    public final static String PREF_DRIVE_URL = "drive_url_preference";

    /**
     * Returns null until setCurrentType has stored a value.
     */
    public static String getCurrentType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_CURRENT_TYPE, null);
    }

    public static void setCurrentType(Context context, String currentType) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_CURRENT_TYPE, currentType)
                .apply();
    }

    public static String getViewType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_VIEW_TYPE, null);
    }

    public static void setViewType(Context context, String currentType) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_VIEW_TYPE, currentType)
                .apply();
    }

    /**
     * Defaults to 0 when never set; PostponeService cancels the notification whose id is one less
     * than this number.
     */
    public static int getNotificationNum(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(PREF_NOTIFICATION_NUM, 0);
    }

    public static void setNotificationNum(Context context, int num) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putInt(PREF_NOTIFICATION_NUM, num)
                .apply();
    }

    public static long getNotificationTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_NOTIFICATION_TIME, 0);
    }

    public static void setNotificationTime(Context context, long time) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_NOTIFICATION_TIME, time)
                .apply();
    }

    public static String getFolder(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_FOLDER, null);
    }

    public static void setFolder(Context context, String folder) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_FOLDER, folder)
                .apply();
    }

    /**
     * Defaults to "1", which SettingActivity parses as the index VIEW_DETAILED_LIST into its list
     * of view names; the value is kept as a string, not an int.
     */
    public static String getTypeView(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_TYPE_VIEW, "1");
    }
    public static void setTypeView(Context context, String typeView){
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_TYPE_VIEW, typeView)
                .apply();
    }


    /**
     * With nothing stored, the default set holds all three codes "0", "1" and "2". Under the
     * SharedPreferences contract the returned set must not be modified; change a copy and pass it
     * to setTypeNotes.
     */
    public static Set<String> getTypeNotes(Context context){
        Set<String> list = new HashSet<>();
        list.add("0");
        list.add("1");
        list.add("2");

        return PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(PREF_TYPE_NOTES, list);
    }
    public static void setTypeNotes(Context context, Set<String> typeNotes){
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putStringSet(PREF_TYPE_NOTES, typeNotes)
                .apply();
    }

    /**
     * False by default; SettingActivity's storage task writes it back to the previous value when
     * moving the files fails.
     */
    public static boolean getStorage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_STORAGE, false);
    }
    public static void setStorage(Context context, boolean newMode) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_STORAGE, newMode)
                .apply();
    }

    public static boolean getHideFolders(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_HIDE_FOLDERS, false);
    }
    public static void setHideFolders(Context context, boolean newMode) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_HIDE_FOLDERS, newMode)
                .apply();
    }
    /**
     * Unlike the other flags, this one defaults to true.
     */
    public static boolean getGoToPlay(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_GO_TO_PLAY, true);
    }
    public static void setGoToPlay(Context context, boolean newMode) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(PREF_GO_TO_PLAY, newMode)
                .apply();
    }

    /**
     * Returns 0 when no remind date was stored.
     */
    public static long getRemindDate(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_REMIND_DATE, 0);
    }
    public static void setRemindDate(Context context, long remindDate) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putLong(PREF_REMIND_DATE, remindDate)
                .apply();
    }
    /**
     * Returns null until an account name is saved.
     */
    public static String getAccountName(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_ACCOUNT_NAME, null);
    }
    public static void setAccountName(Context context, String accountName){
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_ACCOUNT_NAME, accountName)
                .apply();
    }

    /**
     * Base URL of the Drive REST API, Drive's own unless set.
     */
    public static String getDriveUrl(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_DRIVE_URL, "https://www.googleapis.com");
    }
    /**
     * The stored value replaces the default base URL that getDriveUrl returns.
     */
    public static void setDriveUrl(Context context, String driveUrl){
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString(PREF_DRIVE_URL, driveUrl)
                .apply();
    }

}
