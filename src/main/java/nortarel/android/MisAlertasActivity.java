package nortarel.android;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.util.ArrayList;

public class MisAlertasActivity extends Activity {

	private GeneralController gc;
	private MediaPlayer mMediaPlayer;
	private TextView tv_titulo_alerta;

	private String titulo;
	private int alertaID;

	// Variables de carga de datos de la BD
	private ArrayList<Resultado> resultados;
	private BDController bd;

	// Numero de operacion que se va a realizar.
	private int operacio;

	// Resultado
	private Resultado res;

	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mis_alertas);

		try {
			tracker = GoogleAnalyticsTracker.getInstance();
			if (tracker != null)
				tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
			tracker.trackPageView("Aviso alerta");
		} catch (Exception e) {
		}

		gc = GeneralController.getInstance();

		try {
			titulo = getIntent().getExtras().getString("titulo");
		} catch (Exception e) {
			titulo = new String("Alarma Parque Ejemplo");
		}
		try {
			alertaID = getIntent().getExtras().getInt("alertaID");
		} catch (Exception e) {
			alertaID = 0;
		}

		System.out.println("Alerta ID " + alertaID);

		// Ponemos el titulo de la alerta en el Text View
		tv_titulo_alerta = (TextView) findViewById(R.id.tv_titulo_alerta);
		tv_titulo_alerta.setText(titulo);

		Button stopAlarm = (Button) findViewById(R.id.b_stop);
		stopAlarm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only a playing alarm is stopped: with the alarm volume at zero it was never prepared.
				if (mMediaPlayer.isPlaying())
					mMediaPlayer.stop();

				// Antes de cerrar ponemos ustilizadas las alertas de la BD a cero
				operacio = gc.ALERTASSISTEMABORRAR;
				obtenerresultados();

			}
		});

		// Empezamos reproduciendo el sonido de la alarma
		playSound(this, getAlarmUri());

	}

	private void playSound(Context context, Uri alert) {
		mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(context, alert);
			final AudioManager audioManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);

			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
		} catch (IOException e) {
			System.out.println("OOPS");
		}
	}

	// Get an alarm sound. Try for an alarm. If none set, try notification,
	// Otherwise, ringtone.
	private Uri getAlarmUri() {
		Uri alert = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_ALARM);
		if (alert == null) {
			alert = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			if (alert == null) {
				alert = RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
			}
		}
		return alert;
	}

	/*
	 * Creamos el metodo para lanzar el WebService desde el GeneralController.
	 */
	private void obtenerresultados() {
		gc.llencarWebService(this, operacio);
	}

	/*
	 * Creamos el metodo para realizar la consulta a la BBDD. Este metodo es
	 * invocado desde el WebService.
	 */
	public void cargarResultadosBD() {
		resultados = new ArrayList<Resultado>();

		// Mediante un if en funcion del valor de la operacion se procedera a
		// realizar una consulta u otra.
		if (operacio == gc.ALERTASSISTEMABORRAR) {

			bd = new BDController();
			bd.conectar(operacio);

			System.out.println("alertaID " + alertaID);

			bd.anadirParamInt("alertaID", alertaID);

			resultados = bd.lanzarConsulta();
			if (resultados.size() > 0)
				res = resultados.get(0);

		}
	}

	/*
	 * Este metodo muestra la informacion en la UI. Si ocurre un error o no hay
	 * informacion para mostrar, se mostrara un mensaje en la pantalla.
	 */
	@SuppressWarnings("hiding")
	public void mostrarResultadosUI() {

		if (operacio == gc.ALERTASSISTEMABORRAR) {

			if (res != null) {
				if (res.getGuardado().equals("1"))
					Toast.makeText(this,
							getResources().getString(R.string.alertas_borrar),
							Toast.LENGTH_LONG).show();
				else
					Toast.makeText(
							this,
							getResources().getString(
									R.string.error_alertas_borrar_resultado),
							Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(
						this,
						getResources().getString(
								R.string.error_alertas_borrar_resultado),
						Toast.LENGTH_LONG).show();
			}

		}

		this.finish();

	}

	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMediaPlayer.release();
		System.gc();
	}

}
