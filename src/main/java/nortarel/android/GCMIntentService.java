package nortarel.android;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Push receiver: the web service's message for an alert sets the alarm that opens
 * MisAlertasActivity now, with the PendingIntent that AlertasActivity cancels on deletion.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onMessage(Context context, Intent intent) {
		int alertaID = Integer.parseInt(intent.getStringExtra("alertaID"));
		Bundle bund = new Bundle();
		bund.putString("titulo", intent.getStringExtra("titulo"));
		bund.putInt("alertaID", alertaID);
		Intent alarma = new Intent(context, MisAlertasActivity.class);
		alarma.putExtras(bund);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, alertaID, alarma, Intent.FLAG_ACTIVITY_NEW_TASK);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
	}
}
