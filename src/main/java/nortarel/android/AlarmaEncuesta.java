/*
 * Shows a one-time survey notification when the service is started. Each start spawns a worker
 * thread that reads the shared GeneralController's realizarEncuesta flag and posts a message to a
 * Handler on the main thread. That handler builds and posts the notification. Notificar clears
 * realizarEncuesta and sets encuestaRealizada, so later starts post nothing until the flag is set
 * again.
 */
package nortarel.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.Random;

public class AlarmaEncuesta extends Service implements Runnable{
	
	private GeneralController gc;
	
	public final static int APP_ID_NOTIFICATION = 0;
	private NotificationManager mManager;
	
	private final int MSG_KEY_ES_IMPAR = 1;
	private final int MSG_KEY_ES_PAR = 2;
	
	@Override
	public void run() {
		Random myRandom = new Random();
		int numeroAleatorio = myRandom.nextInt();
		Log.e("alarmChecker", "se genero un "+ numeroAleatorio);
		// The flag is read on the worker thread, but the notification work is handed to the
		// handler instead of being done here.
		if (!gc.realizarEncuesta) {
			handler.sendEmptyMessage(MSG_KEY_ES_IMPAR);
		}
		else
			handler.sendEmptyMessage(MSG_KEY_ES_PAR);
	}
	
	/**
	 * Created with no Looper argument while the service is being built, so it binds to that
	 * thread's Looper, which is the main one for a service; only MSG_KEY_ES_PAR leads to a
	 * notification.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case MSG_KEY_ES_PAR:
					Notificar();
				break;

			default:
				break;
			}
		};
	};

	private void Notificar(){
		// Clearing the request first means a later start of the service takes the other branch in
		// run.
		gc.realizarEncuesta = false;
		gc.encuestaRealizada = true;
		Bundle bund = new Bundle();
		bund.putBoolean("encuesta", true);
		// Tapping the notification opens MainActivity with the boolean extra encuesta set to true.
		Intent intentNot = new Intent(AlarmaEncuesta.this, MainActivity.class).putExtras(bund);
		Notification notification = new Notification.Builder(AlarmaEncuesta.this).setSmallIcon(R.drawable.ic_launcher).setTicker(getString(R.string.encuesta_notificacion_mensaje)).setWhen(System.currentTimeMillis())
				.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.encuesta_notificacion_mensaje)).setContentIntent(PendingIntent.getActivity(getBaseContext(), 0, intentNot, Intent.FLAG_ACTIVITY_NEW_TASK)).build();
		notification.defaults |= Notification.DEFAULT_LIGHTS;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// Plain assignment replaces any flags the builder set, so the light flag must be ORed in
		// after this line, not before it.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		try{

			notification.ledARGB = 0xff00ff00;
			notification.ledOnMS = 300;
			notification.ledOffMS = 1000; //1 second
			notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		}catch(Exception e){
		}
		// The id is a fixed 0, so a new survey notification replaces one that is still showing.
		mManager.notify(APP_ID_NOTIFICATION, notification);
	}
	
	@Override
	public void onCreate() {
		gc = GeneralController.getInstance();
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Thread thread=new Thread(this);
		thread.start();
	 
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
