/*
 * Schedules and cancels note reminders through NJobService, using job ids that NotesList hands out
 * and stores per note id. Instances pair a note id with its job id and a state of STATE_NEW or
 * STATE_COMPLETED.
 */
package mendel.vasilii.notestemplate3.data;

import android.content.Context;
import android.util.Log;

import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.services.NJobService;

public class NotificationInfo {
    public static final int STATE_NEW = 0;
    public static final int STATE_COMPLETED = 1;

    protected String mNoteId;
    protected int mJobId;
    protected int mState;

    public static void addNotification(Context context, NoteNotification ni){
        // Delay until the due time, for example a date 5000 ms ahead gives 5000; if the time has
        // already passed, the reminder fires after 30 seconds instead.
        long time = ni.getDate() - System.currentTimeMillis();
        Log.d("MyTag","time="+time);

        if (time > 0)
            NJobService.setNotesNotification(
                    context,
                    NotesList.getInstance(context).addNotification(ni.getId()),
                    time);
        else
            NJobService.setNotesNotification(
                    context,
                    NotesList.getInstance(context).addNotification(ni.getId()),
                    30*1000L);
    }

    public static void cancelNotification(Context context, String noteId){

        // Looks up the job id recorded for this note and cancels that job.
        NJobService.cancelNotesNotification(
                context,
                NotesList.getInstance(context).
                        getNotificationInfo(noteId).
                        getJobId());
    }

    public String getNoteId() {
        return mNoteId;
    }

    public void setNoteId(String noteId) {
        mNoteId = noteId;
    }

    public int getJobId() {
        return mJobId;
    }

    public void setJobId(int jobId) {
        mJobId = jobId;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }
}
