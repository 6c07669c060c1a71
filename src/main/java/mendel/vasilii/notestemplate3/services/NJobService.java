/*
 * Schedules one-shot JobScheduler jobs for note reminders and posts a notification for the note
 * when such a job runs. setNotesNotification registers a job under the caller's id with a delay
 * and a 30-second deadline window, and cancelNotesNotification drops it. onStartJob uses a
 * positive job id to look up a NotificationInfo in the NotesList singleton, then finds its note
 * and posts a notification that opens NoteActivity. Each posted notification takes its id from a
 * counter kept in QueryPreference, which is then advanced, so successive notifications get
 * successive ids.
 */
package mendel.vasilii.notestemplate3.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import mendel.vasilii.notestemplate3.NotesList;
import mendel.vasilii.notestemplate3.QueryPreference;
import mendel.vasilii.notestemplate3.R;
import mendel.vasilii.notestemplate3.activity.NoteActivity;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.data.NotificationInfo;

public class NJobService extends JobService {
    public static final int JOB_ID = 0;
    /**
     * onStartJob shows nothing for ids that are not above zero, so a job under this id or JOB_ID
     * only gets cancelled when it runs.
     */
    public static final int DAILY_ID = -1;

    private static final String LONG_CHANNEL_ID = "mendel.vasilii.everydayner.long_channel_id";
    private static final String SHORT_CHANNEL_ID = "mendel.vasilii.notestemplate3.short_channel_id";

    public static void setNotesNotification(Context context, int id, long triggerTime){
        Log.d("MyTag", "set note notification");
        ComponentName serviceComponent = new ComponentName(context, NJobService.class);
        JobInfo.Builder builder = new JobInfo.Builder(id,serviceComponent);
        // setMinimumLatency is relative to now, so triggerTime is a delay rather than a clock
        // time; for example 60000 lets the job run after one minute and forces it by 90000 ms.
        builder.setMinimumLatency(triggerTime);
        builder.setOverrideDeadline(triggerTime + DateUtils.SECOND_IN_MILLIS * 30);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(scheduler != null) {
            // Clears any pending job with the same id before the new one is registered, so
            // rescheduling a reminder moves it rather than adding another.
            scheduler.cancel(id);
            scheduler.schedule(builder.build());
        } else{
            Log.i("MyTag","scheduler = null!");
        }
    }

    public static void cancelNotesNotification(Context context, int id) {
        Log.d("MyTag", "cancel note notification");
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if(scheduler != null)
            scheduler.cancel(id);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d("MyTag", "onStartJob");
        int id = params.getJobId();

        // Only positive ids are keys of NotificationInfo entries; ids 0 and -1 skip straight to
        // cancelling.
        if(id > 0) // this is notification id
            showNotification(id);

        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if(scheduler != null) {
            Log.d("MyTag", "cancel job");
            // Removes the job under this id once it has run, whatever its id.
            scheduler.cancel(id);
        }
        stopSelf();
        return true;
    }

    private void showNotification(int id) {
        NotesList  notesList = NotesList.getInstance(getApplicationContext());

        NotificationInfo info = notesList.getNotificationInfo(id);

        if(info == null)
            return;

        Note note = notesList.getNote(info.getNoteId());

        if(note == null) { // it might be deleted
            // The info record is deleted through its note id, and no notification is posted.
            notesList.deleteNotificationInfo(info.getNoteId());
            return;
        }

        Log.d("MyTag", "note not null");
        makeNotification(note);

        // Clears the note's notification entry, keyed by the note id as a string, after the
        // notification is posted.
        notesList.removeNotification(note.getId().toString());
    }

    private void makeNotification(Note note){
        Context context = getApplicationContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // For Android Oreo and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A channel's light and vibration settings cannot be changed once it exists, so
            // deleting and recreating it applies the values set below.
            manager.deleteNotificationChannel(SHORT_CHANNEL_ID); // if it was created before

            int importance = NotificationManager.IMPORTANCE_HIGH;
            String channelName = "notification channel";

            NotificationChannel channel = new NotificationChannel(SHORT_CHANNEL_ID, channelName, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{200, 400, 200, 400});
            manager.createNotificationChannel(channel);
        }

        // The counter is both the notification id and the PendingIntent request code; if it reads
        // 5, this notification is posted as 5 and 6 is stored afterwards.
        int id = QueryPreference.getNotificationNum(context);

        Log.d("MyTag", "make notification id="+id);

        Intent intent = new Intent(context, NoteActivity.class);

        // NoteActivity receives the note id under "note" and the note type under "template".
        intent.putExtra("note", note.getId());
        intent.putExtra("template", note.getType());

        // The notification id is the request code, so an earlier notification keeps its own intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        int color = getResources().getColor(R.color.colorPrimary);

        Notification.Builder nBuilder;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // For Android Oreo and above
            nBuilder = new Notification.Builder(getApplicationContext(),SHORT_CHANNEL_ID);
        }else {
            // Below Oreo there is no channel, so vibration is set on each notification instead.
            nBuilder = new Notification.Builder(getApplicationContext());
            nBuilder.setVibrate(new long[]{200, 400, 200, 400});
        }

        nBuilder.setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setColor(color)
                .setContentTitle(getString(R.string.notification))
                .setContentText(note.getTitle());


        Notification notification = nBuilder.build();

        // On Oreo and above the channel supplies the green light, so these fields are only set on
        // older versions.
        if(Build.VERSION.SDK_INT <  Build.VERSION_CODES.O) { // only below Android O
            notification.ledARGB = Color.GREEN;
            notification.ledOnMS = 500;
            notification.ledOffMS = 500;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }

        manager.notify(id, notification);

        QueryPreference.setNotificationNum(context, id + 1);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the system to reschedule the job if it is stopped before finishing.
        return true;
    }
}
