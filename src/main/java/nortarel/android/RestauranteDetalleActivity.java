/*
 * Shows one restaurant's details and decides whether the user is close enough to check in there.
 * onCreate reads the id extra and asks GeneralController to run the web service for
 * DETALLERESTAURANTE. cargarResultadosBD and mostrarResultadosUI are public and are not called
 * within this class. cargarResultadosBD must run first because it sets res and looks up views that
 * mostrarResultadosUI fills. mostrarResultadosUI derives esAlPunt from the distance between
 * gc.locationActual and the restaurant, and checkin reads that flag to either show an error popup
 * or open CheckinsActivity.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class RestauranteDetalleActivity extends Activity {
	
	// --------- COMUNES ----------------------------------------------------------------------------------------------------------
	GoogleAnalyticsTracker tracker;
	private View app;
	private Tabbar tab;
	private Navigationback navback;
	private GeneralController gc;
	private int operacio;	
	private int idioma;
	private BDController bd;
	private ArrayList<Resultado> resultados;
	private Resultado res;
	private String id;
	
	// --------- ACTIVITY ESPECIFICA ----------------------------------------------------------------------------------------------
	private TextView tv_navmap_titulo;
	private LinearLayout ll_info_reserva;
	private TextView tv_desc, tv_horario;
	private ImageView iv_det_img;
	private List<Celda> celdasinfo;
	private GridView gv_info;
	private View ll_compartir;
	private DetalleInfo detI;
	private LinearLayout.LayoutParams lp;
	private View ll_contenido;
	private View ll_popup_checkinerror;
	private ImageView iv_popup_cancelar;
	private boolean esAlPunt;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restaurante_detalle);
		
		// -------------------- GA --------------------
		tracker = GoogleAnalyticsTracker.getInstance();
		if (tracker != null)
			tracker.startNewSession("UA-00000000-0", 10, this); // INICIO TRACKS
		// ---------------------------------------------
		
		app = this.findViewById(R.id.app);
		this.gc = GeneralController.getInstance();
		tab = new Tabbar(app, this);
		navback = new Navigationback(app, this);
		tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
		// Language number kept in a string resource; it is used 1-based, so idioma 1 selects
		// strIdiomas.get(0).
		idioma = Integer.parseInt(this.getResources().getString(R.string.idioma));
		operacio = gc.DETALLERESTAURANTE;	
		// Missing extras throw here and fall back to an empty id. A present bundle without "id"
		// yields null instead, since Bundle.getString returns null for absent keys.
		try{
			id = getIntent().getExtras().getString("id");
		}catch (Exception e){
			id = "";
		}
		obtenerresultados();
		
		ll_contenido = findViewById(R.id.ll_contenido);
		ll_popup_checkinerror = findViewById(R.id.ll_popup_checkinerror);
		detI = new DetalleInfo(app, this, ll_compartir, operacio);
		// Starts false, so check-in stays refused until mostrarResultadosUI proves the user is in
		// range.
		esAlPunt = false;
		iv_popup_cancelar = (ImageView) findViewById(R.id.iv_popup_cancelar);
		iv_popup_cancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ll_popup_checkinerror.setVisibility(View.GONE);
			}
		});

	}
	
	private void obtenerresultados() {		
		gc.llencarWebService(this, operacio);
	}
	
	/**
	 * Queries the local database with the id and the language code, keeping only the first row.
	 * With no rows, res keeps its earlier value, null on first use.
	 */
	public void cargarResultadosBD() {
		resultados = new ArrayList<Resultado>();
		bd = new BDController();
		bd.conectar(operacio);
		bd.anadirParamString("id", id);
		bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
		resultados = bd.lanzarConsulta();
		if (resultados.size()>0) res = resultados.get(0);		
			
		iv_det_img = (ImageView) findViewById(R.id.iv_det_img);		
		tv_desc = (TextView)findViewById(R.id.tv_restaurante_detalle_desc);
		tv_horario = (TextView)findViewById(R.id.tv_restaurante_detalle_horario);
	}

	public void mostrarResultadosUI() {
		
		// With no result nothing is filled in and esAlPunt stays false.
		if (res != null) {
			
			ll_info_reserva = (LinearLayout) findViewById(R.id.ll_info_reserva);
			try {
				// Only a reservas value of exactly 1 shows the booking info. Any other number,
				// null or non-numeric text hides it, and the FORAPARC check below can still hide
				// it afterwards.
				if (Integer.parseInt(res.getReservas())!=1){
					ll_info_reserva.setVisibility(View.INVISIBLE);
				}else{
					ll_info_reserva.setVisibility(View.VISIBLE);
				}
			}catch (Exception e) {
				ll_info_reserva.setVisibility(View.INVISIBLE);
			}
			if (gc.onesta == gc.FORAPARC) ll_info_reserva.setVisibility(View.INVISIBLE);

			// -------------------- GA ------------------------------------------------------------------------------------------------------			
			try {
				// Any exception here, including a null tracker, is swallowed so tracking never
				// blocks the screen.
				tracker.trackPageView("/android/restaurantes_detalle/" + res.getNombre());
			} catch (Exception e) {}
			// ------------------------------------------------------------------------------------------------------------------------------
			
			// ------ Area Navigationmap superior ------
			tv_navmap_titulo.setText(res.getNombre().toUpperCase());
			// -----------------------------------------
			
			try {
				// getIdentifier returns 0 when no drawable named restaurante_<id>_b is bundled.
				// getDrawable(0) then throws, so the large logo is loaded at 480x267 instead, as
				// it also is when decoding runs out of memory.
				int resID = getResources ().getIdentifier ("restaurante_" + res.getId() + "_b", "drawable", getPackageName ());
				iv_det_img.setBackgroundDrawable(getResources().getDrawable(resID));
				
				
			} catch (Exception ex) {
				BitmapManager.INSTANCE.loadBitmap(res.getLogoGrande(), iv_det_img, 480, 267);
			} catch (OutOfMemoryError e) {
				BitmapManager.INSTANCE.loadBitmap(res.getLogoGrande(), iv_det_img, 480, 267);
			}
			
			tv_desc.setText(res.getDescripcion());
			tv_horario.setText(res.getHorario());
			
			// dist is in metres, truncated to int. Distance 20 against diameter 50 (radius 25) allows
			// check-in. A null or empty diameter becomes 0, which never allows it. Here esAlPunt
			// is only ever set to true.
			Location ubFi = new Location("");
			// A null or non-numeric latitude or longitude throws here, and nothing in this method
			// catches it.
			ubFi.setLatitude(Double.valueOf(res.getLatitud()));
			ubFi.setLongitude(Double.valueOf(res.getLongitud()));
			// Requires gc.locationActual to be non-null; distanceTo gives metres as a float.
			int dist = (int) gc.locationActual.distanceTo(ubFi);
			
			String sdiametro = res.getDiametro();
			if (sdiametro == null || sdiametro.equals("")) sdiametro = "0";
			int diametro = Integer.parseInt(sdiametro);
			if (dist < diametro / 2) esAlPunt = true;
			
			// Publishes the restaurant's id and name on the shared GeneralController singleton.
			gc.id = res.getId();
			gc.nombreUbicacionActual = res.getNombre();
			
		}
		
		// Applied even when res is null, so being outside the park always blocks check-in.
		if (gc.onesta == gc.FORAPARC) esAlPunt = false; //onesta
	}

	/**
	 * Not called within this class. Its result depends on esAlPunt as computed by
	 * mostrarResultadosUI.
	 */
	public void checkin(){
		if (!esAlPunt){
			ll_popup_checkinerror.setVisibility(View.VISIBLE);
		} else {
			Bundle bund = new Bundle();
			// Lazily wraps the private preference file the first time any screen needs it.
			if (gc.mobileData==null){
				gc.mobileData = new ObscuredSharedPreferences(this, this.getSharedPreferences("NORTAREL_PREF_FILE", Context.MODE_PRIVATE));
			}
			// A stored non-empty nick marks the check-in as eligible for a prize.
			if (!gc.mobileData.getString("nick","").equals("")){
				bund.putBoolean("premio", true);
			}
			bund.putString("id", id);
			Intent intent = new Intent();
			intent.setClass(this,CheckinsActivity.class).putExtras(bund);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		System.gc();
	}
	
	@Override
	protected void onDestroy() {		
		super.onDestroy();
		System.gc();
	}
	
	// Creación opciones menú
	public boolean onCreateOptionsMenu(Menu menu) {
		// Opens MenuActivity instead of building an options menu; returning false means no system
		// menu is shown.
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		startActivity(intent);
		return false;
	}	

}
