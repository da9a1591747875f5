/*
 * Shows the detail screen for one attraction and lets the user check in, share it, read its
 * description or set a wait-time alert for it. The field operacio holds the current operation
 * code: it is handed to gc.llencarWebService, and it also picks which branch runs in
 * cargarResultadosBD and mostrarResultadosUI. cargarResultadosBD fills res or resAlerta from a
 * BDController query, and mostrarResultadosUI reads those fields, so it must run after a load for
 * the same operation. mostrarResultadosUI also writes the place id and name into the shared
 * GeneralController, and the alert save later reads that id back. The public action methods,
 * popUpInfo, compartir, checkin and alerta, all work from res.
 */
package nortarel.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class AtraccionDetalleActivity extends Activity {

	/**
	 * Starts as DETALLEATRACCION. It becomes ALERTASGUARDARENDETALLEATRACCION when the alert popup
	 * opens or Save is pressed, and DETALLEESPECTACULO when the popup is dismissed, a value
	 * neither loading branch here tests.
	 */
	private int operacio;
	private ArrayList<Resultado> resultados;
	/**
	 * First row of the detail query; it stays null when no row comes back, and the share, info and
	 * alert actions check for that.
	 */
	private Resultado res;
	private Resultado resAlerta;
	private BDController bd;
	private List<Celda> celdasinfo;
	private DetalleInfo detI;
	private GridView gv_info;
	private View ll_popup_checkinerror;
	private View ll_popup_crear_alerta;
	private View ll_compartir;
	private PopUpTextos poptext;
	private Compartir com_2;
	private TextView tv_navmap_titulo;
	private TextView tv_espera;
	private TextView tv_distancia;
	private TextView tv_distancia_txt;
	private TextView tv_reloj;
	private String ubicacionNombre;
	private ImageView iv_det_img;
	private ImageView iv_barra;
	private ImageView iv_popup_cancelar;
	private ImageView iv_popup_cancelar_alerta;
	private View ll_contenido;
	private View app;
	private Tabbar tab;
	/**
	 * Place id from the launching intent's "id" extra, or an empty string without extras; it is
	 * sent as a query parameter and forwarded to CheckinsActivity.
	 */
	private String id;
	private boolean imgDraw = false;
	private Spinner s_horario;
	/**
	 * StringresultadoAux2, idsresultadoAux2 and celdasresultadoAux2 are filled together by
	 * gc.montarHorario; the spinner shows the strings, and the selected position indexes the Celda
	 * list.
	 */
	private List<String> StringresultadoAux2;
	private List<Integer> idsresultadoAux2;
	private List<Celda> celdasresultadoAux2;
	/** Navigationback **/
	private Navigationback navback;
	/**
	 * True only when the user is inside the place's radius and not outside the park; checkin reads
	 * it to choose between the error popup and CheckinsActivity.
	 */
	private boolean esAlPunt;
	private int idioma;
	/** Controller **/
	GoogleAnalyticsTracker tracker;
	private GeneralController gc;
	/** Botones **/
	private Button b_guardar_alerta;
	private Button b_cancelar;
	private LinearLayout.LayoutParams lp;
	/** Alertas **/
	private int horario;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.atraccion_detalle);

		/** ANALYTICS **/
		tracker = GoogleAnalyticsTracker.getInstance();
		if (tracker != null) {
			tracker.startNewSession("UA-XXXXXXXX-X", 10, this);
		}

		app = findViewById(R.id.app);
		gc = GeneralController.getInstance();
		tab = new Tabbar(app, this);
		tab.cambiarOpcionTab(R.id.ll_tab_atracciones);
		navback = new Navigationback(app, this);
		tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
		// The resource holds a 1-based language index, so "2" later selects gc.strIdiomas.get(1);
		// a non-numeric value throws NumberFormatException here.
		idioma = Integer.parseInt(this.getResources().getString(R.string.idioma));
		operacio = gc.DETALLEATRACCION;
		// getExtras() is null when the intent carries no extras; the catch turns that into an
		// empty id.
		try {
			id = this.getIntent().getExtras().getString("id");
		} catch (Exception e) {
			id = "";
		}
		obtenerresultados();

		ll_contenido = findViewById(R.id.ll_contenido);
		ll_compartir = findViewById(R.id.ll_compartir);
		ll_popup_checkinerror = findViewById(R.id.ll_popup_checkinerror);
		ll_popup_crear_alerta = findViewById(R.id.ll_popup_crear_alerta);
		b_guardar_alerta = (Button) findViewById(R.id.b_guardar_alerta);
		b_cancelar = (Button) findViewById(R.id.b_cancelar);
		s_horario = (Spinner) findViewById(R.id.s_horario);
		// DetalleInfo and Compartir receive the int value operacio has at this moment, so later
		// changes to the field do not reach them.
		detI = new DetalleInfo(app, this, ll_compartir, operacio);
		com_2 = new Compartir(ll_compartir, this, operacio);
		esAlPunt = false;
		iv_popup_cancelar = (ImageView) findViewById(R.id.iv_popup_cancelar);
		iv_popup_cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_popup_checkinerror.setVisibility(View.GONE);
			}
		});
		iv_popup_cancelar_alerta = (ImageView) findViewById(R.id.iv_popup_cancelar_alerta);
		iv_popup_cancelar_alerta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_popup_crear_alerta.setVisibility(View.GONE);
				// Moving off the alert-save code keeps later loads from sending an alert request
				// or showing its toasts.
				operacio = gc.DETALLEESPECTACULO;
			}
		});
		b_guardar_alerta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Outside the park no alert request is made; the user only gets the general alert
				// error.
				if (gc.onesta == gc.FORAPARC) {
					Toast.makeText(
							AtraccionDetalleActivity.this,
							AtraccionDetalleActivity.this.getResources().getString(R.string.error_alertas_general),
							Toast.LENGTH_LONG).show();
				} else {
					// A new request runs under the alert operation; cargarResultadosBD then sends
					// the device token, gc.id and horario.
					operacio = gc.ALERTASGUARDARENDETALLEATRACCION;
					obtenerresultados();
				}
			}
		});
		b_cancelar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ll_popup_crear_alerta.setVisibility(View.GONE);
				operacio = gc.DETALLEESPECTACULO;
			}
		});
	}

	private void obtenerresultados() {
		gc.llencarWebService(this, operacio);
	}

	/**
	 * With zero rows in the detail branch, res keeps its earlier value, null on first load. The
	 * view lookups below run for every operation, so mostrarResultadosUI always finds them set.
	 */
	public void cargarResultadosBD() {
		// Detalle del lugar
		if (operacio == gc.DETALLEATRACCION) {
			resultados = new ArrayList<Resultado>();
			bd = new BDController();
			bd.conectar(operacio);
			bd.anadirParamString("id", id);
			bd.anadirParamString("idioma", gc.strIdiomas.get(idioma - 1));
			resultados = bd.lanzarConsulta();
			if (resultados.size() > 0) {
				res = resultados.get(0);
			}
		}

		iv_det_img = (ImageView) findViewById(R.id.iv_det_img);
		tv_espera = (TextView) findViewById(R.id.tv_atrac_det_espera);
		tv_distancia = (TextView) findViewById(R.id.tv_atrac_det_distancia);
		tv_reloj = (TextView) findViewById(R.id.tv_reloj);
		iv_barra = (ImageView) findViewById(R.id.iv_barra);
		tv_distancia_txt = (TextView) findViewById(R.id.tv_distancia_txt);

		if (operacio == gc.ALERTASGUARDARENDETALLEATRACCION) {
			bd = new BDController();
			bd.conectar(operacio);
			System.out.println("ubicacionID " + gc.id);
			System.out.println("tiempoEspera " + horario);
			bd.anadirParamString("token", gc.idDispositiu);
			// gc.id was set from res.getId() in mostrarResultadosUI; a non-numeric id makes
			// parseInt throw.
			bd.anadirParamInt("ubicacionID", Integer.parseInt(gc.id));
			bd.anadirParamInt("tiempoEspera", horario);
			resultados = bd.lanzarConsulta();
			// the reply has its own field: res stays the place on screen
			resAlerta = resultados.size() > 0 ? resultados.get(0) : null;
		}
	}

	/**
	 * Applies the loaded data for the current operation. The detail branch fills the header,
	 * image, wait time and distance and decides esAlPunt. The alert branch reports whether the
	 * server saved the alert.
	 */
	public void mostrarResultadosUI() {
		if (operacio == gc.DETALLEATRACCION) {
			if (res != null) {
				try {
					tracker.trackPageView("/android/atracciones_detalle/"
							+ res.getNombre());
				} catch (Exception e) {
				}
				tv_navmap_titulo.setText(res.getNombre().toUpperCase());
				ubicacionNombre = res.getNombre();
				// getIdentifier returns 0 when no drawable named atraccion_<id>_b exists, and
				// getDrawable(0) then throws Resources.NotFoundException; the catches below load
				// the large logo from the network at 480x267 instead.
				try {
					// Si existe la imagen en los recursos la cargamos
					int img = this.getResources().getIdentifier(
							"atraccion_" + res.getId() + "_b", "drawable",
							this.getPackageName());
					double scale = getResources().getDisplayMetrics().density;
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_det_img
							.getLayoutParams();
					// A 15dp right margin converted to pixels with rounding: at density 2.0,
					// 15*2+0.5 = 30.5, cast to 30.
					lp.setMargins(0, 0, (int) (15.0 * scale + 0.5), 0);
					iv_det_img.setLayoutParams(lp);
					iv_det_img.setBackgroundDrawable(getResources().getDrawable(
							img));
					imgDraw = true;
				} catch (Exception e) {
					// Si no existe la cargamos de la red y la aplicamos
					BitmapManager.INSTANCE.loadBitmap(res.getLogoGrande(),
							iv_det_img, 480, 267);
				} catch (OutOfMemoryError e) {
					// Si no existe la cargamos de la red y la aplicamos
					BitmapManager.INSTANCE.loadBitmap(res.getLogoGrande(),
							iv_det_img, 480, 267);
				}
				// A null wait becomes "0", "-1" shows the closed text, and any other value gets a
				// minute mark, so "25" displays as 25'.
				String tiempo = new String();
				tiempo = res.getTiempoEspera();
				if (tiempo == null) {
					tiempo = "0";
				}
				if (tiempo.equals("-1")) {
					tiempo = this.getResources().getString(
							R.string.comun_cerrado); // Cerrado -1
				} else {
					tiempo = tiempo + "'";
				}
				tv_espera.setText(tiempo);
				// Straight-line distance from gc.locationActual, in metres, truncated to int; null
				// or unparsable coordinates make Double.valueOf throw.
				Location ubFi = new Location("");
				ubFi.setLatitude(Double.valueOf(res.getLatitud()));
				ubFi.setLongitude(Double.valueOf(res.getLongitud()));
				int dist = (int) gc.locationActual.distanceTo(ubFi);
				tv_distancia.setText(String.valueOf(dist) + " m");
				// Check-in needs a distance below half the diameter: with "100" the radius is 50,
				// so 49 m enables it and 50 m does not. An empty or null diameter counts as 0,
				// which never enables it.
				String sdiametro = res.getDiametro();
				if (sdiametro == null || sdiametro.equals("")) {
					sdiametro = "0";
				}
				int diametro = Integer.parseInt(sdiametro);
				if (dist < diametro / 2) {
					esAlPunt = true;
				}
				// Stored in the shared controller; the alert save reads gc.id as the ubicacionID.
				gc.id = res.getId();
				gc.nombreUbicacionActual = res.getNombre();
			}
			// Runs even when res is null; outside the park it overrides esAlPunt and hides the
			// wait and distance views.
			if (gc.onesta == gc.FORAPARC) {
				esAlPunt = false;
				tv_espera.setVisibility(View.GONE);
				tv_reloj.setVisibility(View.GONE);
				iv_barra.setVisibility(View.GONE);
				tv_distancia_txt.setVisibility(View.GONE);
				tv_distancia.setText(this.getResources().getString(
						R.string.atracciones_detalle_info_fuera));
			}
		}
		if (operacio == gc.ALERTASGUARDARENDETALLEATRACCION) {
			if (resAlerta != null) {
				// A missing or unparsable guardado counts as 0 and gives the error toast; the
				// popup closes only when the value is positive.
				int guardado = 0;
				try {
					guardado = Integer.parseInt(resAlerta.getGuardado());
				} catch (Exception e) {
				}
				if (guardado > 0) {
					Toast.makeText(this,
							this.getResources().getString(R.string.alertas_crear),
							Toast.LENGTH_LONG).show();
					ll_popup_crear_alerta.setVisibility(View.GONE);
				} else {
					Toast.makeText(
							this,
							this.getResources().getString(
									R.string.error_alertas_crear_resultado),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						this,
						this.getResources().getString(
								R.string.error_alertas_crear_resultado),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	public void popUpInfo() {
		if (res != null) {
			try {
				tracker.trackPageView("/android/atracciones_detalle/"
						+ res.getNombre() + "/info");
			} catch (Exception e) {
			}
			// A new PopUpTextos is built on each call, so the popup shows the current res
			// description.
			poptext = new PopUpTextos(app, this, operacio); // Reseteo control
															// para refrescar la
															// información
			poptext.ponerTexto(res.getDescripcion());
		}
	}

	public void mostrarCompartir() {
		ll_compartir.setVisibility(View.VISIBLE);
		// The shared controller decides which network icons in the share panel are shown.
		gc.mostrarOocultarIconosXS(this, com_2);
	}

	/**
	 * Builds an ACTION_SEND intent for the tapped network icon, then starts the first resolving
	 * activity whose class name contains paraulabuscar. If no activity matches, nothing starts and
	 * no error is shown.
	 */
	public void compartir(int idXS) {
		if (res != null) {
			try {
				tracker.trackPageView("/android/atracciones_detalle/"
						+ res.getNombre() + "/compartir");
			} catch (Exception e) {
			}
		}
		try {
			tracker.trackEvent("atracciones_detalle", "compartir-foto", "", 2);
		} catch (Exception e) {
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		String paraulabuscar = new String("");
		// Without the place only the facebook share, which needs none, can be sent.
		if (res == null && idXS != R.id.iv_facebook) return;
		switch (idXS) {
		case R.id.iv_facebook:
			shareIntent.setType("text/plain");
			if (res != null) {
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, res.getNombre());
			}
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					getString(R.string.nortarel_web));
			paraulabuscar = "facebook";
			break;
		case R.id.iv_gmail:
			shareIntent.setType("image/*");
			Uri u3 = Uri.parse(res.getLogoGrande());
			try {
				// The drawable URI for atraccion_<id>_s replaces the logo URL as the attached
				// stream.
				u3 = Uri.parse("android.resource://nortarel.android/drawable/atraccion_"
						+ res.getId() + "_s");
			} catch (Exception e) {
			}
			shareIntent.putExtra(Intent.EXTRA_STREAM, u3);
			if (res != null) {
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, res.getNombre());
			}
			shareIntent.putExtra(Intent.EXTRA_TEXT,
					Html.fromHtml(res.getDescripcion()));
			paraulabuscar = "com.google.android.gm";
			break;
		case R.id.iv_twitter:
			shareIntent.setType("image/*");
			Uri u2 = Uri.parse(res.getLogoGrande());
			try {
				u2 = Uri.parse("android.resource://nortarel.android/drawable/atraccion_"
						+ res.getId() + "_s");
			} catch (Exception e) {
			}
			shareIntent.putExtra(Intent.EXTRA_STREAM, u2);
			if (res != null) {
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, res.getNombre());
			}
			shareIntent.putExtra(
					Intent.EXTRA_TEXT,
					Html.fromHtml(res.getNombre() + "<br /><br />"
							+ res.getDescripcion()).toString());
			paraulabuscar = "twitter";
			break;
		case R.id.iv_whatsapp:
			Uri u4 = Uri.parse(res.getLogoGrande());
			try {
				u4 = Uri.parse("android.resource://nortarel.android/drawable/atraccion_"
						+ res.getId() + "_s");
			} catch (Exception e) {
			}
			shareIntent.setType("text/plain");
			shareIntent.putExtra(
					Intent.EXTRA_TEXT,
					Html.fromHtml(res.getNombre() + "<br /><br />"
							+ res.getDescripcion()).toString());
			paraulabuscar = "whatsapp";
			break;
		case R.id.iv_googleplus:
			shareIntent.setType("image/*");
			Uri u5 = Uri.parse(res.getLogoGrande());
			try {
				u5 = Uri.parse("android.resource://nortarel.android/drawable/atraccion_"
						+ res.getId() + "_s");
			} catch (Exception e) {
			}
			shareIntent.putExtra(Intent.EXTRA_STREAM, u5);
			shareIntent.putExtra(
					Intent.EXTRA_TEXT,
					Html.fromHtml(res.getNombre() + "<br /><br />"
							+ res.getDescripcion()));
			paraulabuscar = "com.google.android.apps.plus";
			break;
		}
		// here we get a list of all activities which can be perform this
		// action,
		// get the relevant intent and
		// start the activity properly
		List<ResolveInfo> activityList = getPackageManager()
				.queryIntentActivities(shareIntent, 0);
		// The loop variable app hides the app field inside this loop. setComponent targets the
		// matched activity directly, so no chooser appears, and break keeps it to a single launch.
		for (final ResolveInfo app : activityList) {
			System.out.println(app.activityInfo.name);
			if ((app.activityInfo.name).contains(paraulabuscar)) {
				final ActivityInfo activity = app.activityInfo;
				final ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				shareIntent.setComponent(name);
				startActivity(shareIntent);
				break;
			}
		}
	}

	public void checkin() {
		if (!esAlPunt) {
			ll_popup_checkinerror.setVisibility(View.VISIBLE);
		} else {
			Bundle bund = new Bundle();
			// The preferences wrapper is created once and kept on the shared controller for later
			// screens.
			if (gc.mobileData == null) {
				gc.mobileData = new ObscuredSharedPreferences(this,
						this.getSharedPreferences("NORTAREL_PREF_FILE", MODE_PRIVATE));
			}
			// A saved non-empty nick adds the premio flag for CheckinsActivity.
			if (!gc.mobileData.getString("nick", "").equals("")) {
				bund.putBoolean("premio", true);
			}
			bund.putString("id", id);
			Intent intent = new Intent();
			intent.setClass(this, CheckinsActivity.class).putExtras(bund);
			startActivity(intent);
		}
	}
	
	/**
	 * A codigo of "" or "null" counts as 0. A value of 1 or more, for example "3", opens the alert
	 * popup with the schedule spinner, while "0" shows the not-available toast. Other non-numeric
	 * text makes parseInt throw.
	 */
	public void alerta() {
		if (res != null) {
			try {
				tracker.trackPageView("/android/atracciones_detalle/"
						+ res.getNombre() + "/alertas");
			} catch (Exception e) {
			}
			String codigo = res.getCodigo();
			if(codigo.equals("") || codigo.equals("null")) {
				codigo = "0";
			}
			if(Integer.parseInt(codigo) >= 1) {
				// The alert operation is set as soon as the popup opens, so Save only has to issue
				// the request.
				operacio = gc.ALERTASGUARDARENDETALLEATRACCION;
				ll_popup_crear_alerta.setVisibility(View.VISIBLE);
				celdasresultadoAux2 = new ArrayList<Celda>();
				StringresultadoAux2 = new ArrayList<String>();
				idsresultadoAux2 = new ArrayList<Integer>();
				gc.montarHorario(StringresultadoAux2, idsresultadoAux2,
						celdasresultadoAux2,
						this);
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item,
						StringresultadoAux2);
				aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				s_horario.setAdapter(aa);
				s_horario
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							public void onItemSelected(AdapterView parent,
									View v, int position, long id) {
								// The position indexes the Celda list, so montarHorario must fill
								// it in the same order and length as the displayed strings.
								horario = (celdasresultadoAux2.get(position)).getId();
							}
	
							public void onNothingSelected(AdapterView<?> adapterView) {
								return;
							}
						});
			} else {
				Toast.makeText(this,
						this.getResources().getString(R.string.error_alertas_atraccion),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-highlights the attractions tab when returning to this screen.
		if (tab != null) {
			tab.cambiarOpcionTab(R.id.ll_tab_atracciones);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Asks the JVM for a collection when leaving the screen; the request may be ignored.
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/** Menu **/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key opens MenuActivity instead of inflating an options menu. Returning false
		// keeps no options menu, so the next press calls this again.
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		startActivity(intent);
		return false;
	}
}
