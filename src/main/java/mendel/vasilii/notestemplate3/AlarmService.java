package mendel.vasilii.notestemplate3;

import android.app.IntentService;
import android.content.Intent;

/**
 * Started by BootBroadcast below API 21: the alarm is lost on reboot, so NotificationService posts
 * what fell due meanwhile and arms it again for the next reminder.
 */
public class AlarmService extends IntentService {

    public AlarmService() {
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startService(new Intent(this, NotificationService.class));
    }
}
