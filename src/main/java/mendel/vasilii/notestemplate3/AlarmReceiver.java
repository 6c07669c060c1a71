/*
 * Schedules and handles a repeating wake-up alarm that starts NotificationService, but only on
 * platform levels below Lollipop; on newer levels both entry points return at once. ToggleAlarm
 * stores the due time in QueryPreference and sets or cancels the repeating broadcast, and
 * onReceive compares that stored time with the clock each time the alarm fires.
 */
package mendel.vasilii.notestemplate3;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    private static final long SECOND = 1000; // 1000 миллисекунд

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG_TAG");
        // The 10-minute timeout frees the lock even if the release below is never reached.
        wakeLock.acquire(SECOND * 60 * 10); // удержание wakelock 10 минут
        Log.d("MyService", "start alarm");
        // Fires when the stored time is at most 30 seconds ahead or already past; right after
        // ToggleAlarm(ctx, true, 60), the first firing sees about 60000 ms left and skips.
        if (QueryPreference.getNotificationTime(context) - System.currentTimeMillis() <= SECOND * 30) {
            Log.d("MyService", "next start service");
            try {
                context.startService(new Intent(context, NotificationService.class));
            } catch (Exception e) {
                Log.e("MyTag", "Not start service", e);
            }
        }
        wakeLock.release();
    }

    public static void ToggleAlarm(Context context, Boolean on, long sec) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Both the on and off calls use request code 0 and the same component, so cancel matches
        // the alarm set earlier.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT);
        if (on) {
            QueryPreference.setNotificationTime(context, System.currentTimeMillis() + sec * SECOND);
            Log.d("MyService", "setRepeat = " + sec);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), SECOND * sec, pIntent);
        } else {
            Log.d("MyService", "cancel alarm = " + sec);
            alarmManager.cancel(pIntent);
        }
    }
}
