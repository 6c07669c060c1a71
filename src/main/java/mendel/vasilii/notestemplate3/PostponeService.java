/*
 * Postpones a note's reminder by ten minutes in the background. getIntent packs the note UUID
 * under the "uuid" extra, and onHandleIntent reads it back. It then stores a NoteNotification due
 * ten minutes from now in NotesList, cancels the shown notification, starts NotificationService
 * and shows a toast. When NotesList has no note for the id, only a warning is logged and nothing
 * is stored or cancelled.
 */
package mendel.vasilii.notestemplate3;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.UUID;

import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.data.NoteNotification;

public class PostponeService extends IntentService {
    /**
     * Extra key shared by getIntent and onHandleIntent; both must use it for the UUID to
     * round-trip.
     */
    private static final String ID = "uuid";

    public static Intent getIntent(Context context, UUID uuid) {
        Intent intent = new Intent(context, PostponeService.class);
        intent.putExtra(ID, uuid);
        return intent;
    }



    public PostponeService() {
        super("PostponeService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UUID uuid = (UUID) intent.getSerializableExtra(ID);

        Context context = getApplicationContext();

        NotesList notesList = NotesList.getInstance(context);
        Note note = notesList.getNote(uuid);
        if (note != null) {
            NoteNotification noteNotification = new NoteNotification();
            noteNotification.setId(uuid.toString());
            // 1000*60*10 = 600000 ms, so a call at time t schedules the reminder for t + 10
            // minutes; the product fits in an int.
            noteNotification.setDate(System.currentTimeMillis() + 1000*60*10);

            notesList.addNotification(noteNotification);

            //сброс показа уведомления
            int notifnum = QueryPreference.getNotificationNum(context);
            NotificationManager notifMgr;
            notifMgr = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
            // The cancelled id is one below the counter kept in preferences, e.g. a stored counter
            // of 5 cancels notification 4.
            notifMgr.cancel(notifnum - 1);
            // NotificationService arms the alarm for the stored reminder, as after the editor.
            context.startService(new Intent(context, NotificationService.class));
            showToast();
        } else {
            Log.w("MyService", "postpone is null");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MyTag", "service destroy");
    }

    public void showToast() {
        // onHandleIntent runs on the IntentService worker thread, so the toast is posted to the
        // main looper instead of being shown directly.
        final PostponeService context = this;
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(context, R.string.notify_postpone, Toast.LENGTH_SHORT).show();

            }
        });
    }
}
