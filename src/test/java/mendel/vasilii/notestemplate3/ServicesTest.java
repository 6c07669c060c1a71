/*
 * Runs the reminder services on the test thread: each service is built and created by Robolectric,
 * then onHandleIntent is called directly. remind stores a NoteNotification for a note at a given
 * time. NotificationService posts the reminders that are due; the Postpone action of a posted
 * notification leads to PostponeService, which moves the reminder and starts NotificationService
 * again. AlarmService hands on to NotificationService. The shadow notification manager and the
 * application's shadow record what was posted and which services were started.
 */
package mendel.vasilii.notestemplate3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.UUID;

import mendel.vasilii.notestemplate3.activity.NoteActivity;
import mendel.vasilii.notestemplate3.data.Note;
import mendel.vasilii.notestemplate3.data.NoteNotification;

public class ServicesTest extends AppTestBase {

    /**
     * The reminder is linked to the note by its UUID string, and date is in epoch milliseconds,
     * the same scale as System.currentTimeMillis.
     */
    private NoteNotification remind(Note note, long date) {
        NoteNotification notification = new NoteNotification();
        notification.setId(note.getId().toString());
        notification.setDate(date);
        notes.addNotification(notification);
        return notification;
    }

    private ShadowNotificationManager manager() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void notificationServicePostsDueRemindersWithPostponeAndKeepsLaterOnes() {
        Note due = addNote(R.string.text, "Call mum", "soon");
        Note later = addNote(R.string.list, "Later");
        // One second in the past counts as due, while one hour ahead does not.
        remind(due, System.currentTimeMillis() - 1000);
        remind(later, System.currentTimeMillis() + 3600_000);

        Robolectric.buildService(NotificationService.class).create().get().onHandleIntent(new Intent());

        // Only the due reminder is posted. Its text is the note title, a tap opens NoteActivity on
        // the note with its type as "template", and its first action is Postpone, aimed at
        // PostponeService.
        List<Notification> shown = manager().getAllNotifications();
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("Call mum", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NoteActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(due.getId(), open.getSerializableExtra("note"));
        assertEquals(app.getString(R.string.text), open.getStringExtra("template"));
        assertEquals(app.getString(R.string.postpone), notification.actions[0].title);
        Intent postpone = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(PostponeService.class.getName(), postpone.getComponent().getClassName());

        // Posting raises the stored notification count to 1 and deletes the due reminder's row,
        // selected by a where clause on the uuid column, while the later reminder stays.
        assertEquals(1, QueryPreference.getNotificationNum(app));
        assertTrue(notes.getNotifications("uuid='" + due.getId() + "'").isEmpty());
        assertEquals(1, notes.getNotifications("uuid='" + later.getId() + "'").size());
    }

    @Test
    public void postponeActionMovesTheReminderTenMinutesOnAndCancelsTheShownOne() {
        Note due = addNote(R.string.text, "Call mum", "soon");
        remind(due, System.currentTimeMillis() - 1000);
        Robolectric.buildService(NotificationService.class).create().get().onHandleIntent(new Intent());
        Notification notification = manager().getAllNotifications().get(0);
        Intent postpone = shadowOf(notification.actions[0].actionIntent).getSavedIntent();

        // before is taken just before the service runs. 600_000 ms is ten minutes, and the extra
        // 1_000 ms allows for the time the service takes.
        long before = System.currentTimeMillis();
        Robolectric.buildService(PostponeService.class, postpone).create().get().onHandleIntent(postpone);

        // The posted notification is cancelled, so nothing is left under id 0.
        assertNull(manager().getNotification(0));
        List<NoteNotification> moved = notes.getNotifications("uuid='" + due.getId() + "'");
        assertEquals(1, moved.size());
        assertTrue(moved.get(0).getDate() >= before + 600_000 && moved.get(0).getDate() <= before + 601_000);
        assertEquals(NotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void postponeOfARemovedNoteAddsNothing() {
        // A random UUID belongs to no stored note. Postponing it must leave no reminder at all in
        // the store.
        Intent postpone = PostponeService.getIntent(app, UUID.randomUUID());
        Robolectric.buildService(PostponeService.class, postpone).create().get().onHandleIntent(postpone);
        assertTrue(notes.getNotifications(null).isEmpty());
    }

    @Test
    public void alarmServiceAfterBootHandsOnToNotificationService() {
        Robolectric.buildService(AlarmService.class).create().get().onHandleIntent(new Intent());
        // The only check is that the service started next is NotificationService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
    }
}
