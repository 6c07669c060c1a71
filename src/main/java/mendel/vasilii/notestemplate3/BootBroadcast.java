/*
 * Starts AlarmService when the broadcast arrives, only below Lollipop, and logs any failure to
 * start instead of letting it escape; on newer levels it does nothing.
 */
package mendel.vasilii.notestemplate3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class BootBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        try {
            Intent servIntent = new Intent(context, AlarmService.class);
            context.startService(servIntent);
        } catch (Exception e) {
            Log.e("Errors", e.toString(), e);
        }
    }
}
