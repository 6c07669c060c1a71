package mendel.vasilii.notestemplate3;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import java.util.List;

import mendel.vasilii.notestemplate3.activity.NoteActivity;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.data.NoteNotification;

/**
 * Reminders below API 21: posts every reminder of the notifications table that is due, then arms
 * AlarmReceiver for the next one, or stops it when none is left.
 */
public class NotificationService extends IntentService {
    private static final String CHANNEL_ID = "mendel.vasilii.notestemplate3.short_channel_id";

    public NotificationService() {
        super("NotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        NotesList notesList = NotesList.getInstance(context);
        long now = System.currentTimeMillis();

        for (NoteNotification notification : notesList.getNotifications(null)) {
            if (notification.getDate() > now) break;
            Note note = notesList.getNote(notification.getId());
            if (note != null) makeNotification(context, note);
            notesList.removeNotification(notification.getId());
        }

        List<NoteNotification> next = notesList.getNotifications(null);
        if (next.isEmpty()) {
            AlarmReceiver.ToggleAlarm(context, false, 0);
        } else {
            long sec = Math.max(1, (next.get(0).getDate() - now) / 1000);
            AlarmReceiver.ToggleAlarm(context, true, sec);
        }
    }

    private void makeNotification(Context context, Note note) {
        // The id is the stored counter, the one PostponeService cancels as counter - 1.
        int id = QueryPreference.getNotificationNum(context);

        Intent intent = new Intent(context, NoteActivity.class);
        intent.putExtra("note", note.getId());
        intent.putExtra("template", note.getType());
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent postponeIntent = PendingIntent.getService(context, id,
                PostponeService.getIntent(context, note.getId()), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setContentTitle(getString(R.string.notification))
                .setContentText(note.getTitle())
                .setContentIntent(contentIntent)
                .addAction(R.drawable.ic_notification, getString(R.string.postpone), postponeIntent);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.notify(id, builder.build());
        QueryPreference.setNotificationNum(context, id + 1);
    }
}
