/*
 * Shows one hotel's detail screen. It takes the hotel id from the launching intent and passes the
 * DETALLEHOTEL operation to the shared GeneralController. cargarResultadosBD then runs three
 * BDController queries (hotel, media, rooms), and mostrarResultadosUI fills the title, the
 * starting price and an image gallery with one indicator dot per media row. mostrarResultados is
 * set only after a hotel row has been displayed, and it gates reservar, ubicarhabitacion and
 * popUpInfo. The room popup sends gc.id and the typed room number to MapaUbicacionActivity.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase que crea la pantalla de hotel detalle
 * 
 * @see Seccion detalle de hoteles
 * 
 *
 */
public class HotelDetalleActivity extends Activity{
	private View app;
	private GeneralController gc;
	private BDController bd;
	private Tabbar tab;
	private Navigationback navback;
	private PopUpTextos poptext;
	private int operacio;
	private Gallery g_hotel;
	/**
	 * One Celda per media row, in query order; this is the data the gallery adapter shows.
	 */
	private List<Celda> celdasresultado;
	private List<Celda> celdasinfo;
	private ImageView iv_popup_cancelar;
	private TextView tv_navmap_titulo;
	private TextView tv_hotel_det_precio;
	private TextView tv_hotel_det_desc;
	private Resultado res;
	private Resultado res2;
	private ArrayList<Resultado> resultados;
	/**
	 * Media rows; their count sets how many dots exist and the wrap-around used when a gallery
	 * item is selected.
	 */
	private ArrayList<Resultado> resultadosAux;
	/**
	 * Room rows; only the first is read, for the starting price.
	 */
	private ArrayList<Resultado> resultadosAux2;
	private int idioma;
	private View rl_det_img;
	private String id;
	private GridView gv_info;
	/**
	 * Stays false until mostrarResultadosUI finds a hotel row, so the action methods do nothing
	 * before data is shown.
	 */
	private boolean mostrarResultados;
	private View ll_puntos_galeria;
	private View ll_compartir;
	private LinearLayout.LayoutParams lp;
	private View ll_contenido;
	private DetalleInfo detI;
	private View ll_popup_ubicar_habitacion;
	private Button b_ubicar;
	private Button b_cancelar;
	private EditText et_num_habitacion;
	GoogleAnalyticsTracker tracker;
	
	/**
	 * Metodo que se ejecuta al iniciar la clase
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.hotel_detalle);
    	tracker = GoogleAnalyticsTracker.getInstance();
    	// The session starts only when getInstance returned a tracker; the later tracker calls sit
    	// in try/catch blocks for that reason.
    	if(tracker!= null) tracker.startNewSession("UA-00000000-0", 10, HotelDetalleActivity.this);
		app = findViewById(R.id.app);
		gc = GeneralController.getInstance();
		tab = new Tabbar(app, HotelDetalleActivity.this);
		tab.cambiarOpcionTab(R.id.ll_tab_hoteles);
		navback = new Navigationback(app, HotelDetalleActivity.this);
		tv_navmap_titulo = (TextView)this.findViewById(R.id.tv_navigationmap_seccion);
		// Used as a 1-based index into gc.strIdiomas, so a resource value of 1 selects get(0).
		idioma = Integer.parseInt(HotelDetalleActivity.this.getResources().getString(R.string.idioma));
		operacio = gc.DETALLEHOTEL;
		
		try{
			// If the intent carries no extras, getExtras() returns null and the catch leaves id
			// empty; gc.id then keeps whatever value it held before.
			id = getIntent().getExtras().getString("id");
			// gc.id lives on the GeneralController singleton, so b_ubicar here and
			// HotelMasInfoActivity both read this value.
			gc.id = id;
		}catch(Exception e){
			id="";
		}
		//contenido hotel
		ll_contenido = this.findViewById(R.id.ll_contenido);
		ll_compartir = this.findViewById(R.id.ll_compartir);

		detI = new DetalleInfo(app,HotelDetalleActivity.this, ll_compartir, operacio);
		
		
		ll_popup_ubicar_habitacion = this.findViewById(R.id.ll_popup_ubicar_habitacion);
		b_ubicar = (Button)this.findViewById(R.id.b_ubicar);
		b_cancelar = (Button)this.findViewById(R.id.b_cancelar);
		et_num_habitacion = (EditText)this.findViewById(R.id.et_num_habitacion);
    	iv_popup_cancelar = (ImageView)this.findViewById(R.id.iv_popup_cancelar);
    	iv_popup_cancelar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ll_popup_ubicar_habitacion.setVisibility(View.GONE);
			}
    	});
    	
    	b_ubicar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				String sNumHab = et_num_habitacion.getText().toString();
				// Blank or whitespace-only input shows an error toast and keeps the popup open.
				if(sNumHab.trim().equals("")){
					Toast.makeText(HotelDetalleActivity.this, 
	        				HotelDetalleActivity.this.getResources().getString(R.string.error_hotel_habitacion_valores), 
	        				Toast.LENGTH_LONG).show();				
				}else{
					Bundle bund = new Bundle();
					bund.putString("id", gc.id);
					bund.putInt("operacio", gc.UBICARHABITACION);
					try{
						// Input that is not an int, such as "12a" or a value above
						// Integer.MAX_VALUE, leaves numHabitacion out of the bundle, but the map
						// screen still opens with the id and operation.
						bund.putInt("numHabitacion", Integer.parseInt(sNumHab));
					}catch(Exception e){
						
					}
					
					Intent intent = new Intent().putExtras(bund);
	    	    	intent.setClass(HotelDetalleActivity.this, MapaUbicacionActivity.class);
    	        	startActivity(intent);
				}
			}
    	});
    	b_cancelar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				ll_popup_ubicar_habitacion.setVisibility(View.GONE);
			}
    	});
		// Called last, so every view field and listener is already in place before any result
		// handling reads them.
		obtenerresultados();
	}
	
	/**
	 * Metodo que obtiene los resultados de la petición 
	 * de BD
	 */
	private void obtenerresultados(){
		// Reset here because cargarResultadosBD appends to this list and does not create it.
		celdasresultado = new ArrayList<Celda>();
		mostrarResultados = false;
		g_hotel = (Gallery)this.findViewById(R.id.g_hotel);
		ll_puntos_galeria = this.findViewById(R.id.ll_puntos_galeria);
		tv_hotel_det_precio = (TextView)this.findViewById(R.id.tv_hotel_det_precio);
		// Hands this activity and the operation to the controller; no method in this class calls
		// cargarResultadosBD or mostrarResultadosUI itself.
		gc.llencarWebService(HotelDetalleActivity.this, operacio);
	}
	
	/**
	 * Metodo que carga los resultados de la BD
	 */
	public void cargarResultadosBD(){
		resultados = new ArrayList<Resultado>();
		// Each of the three queries uses a fresh BDController with the same id and language
		// parameters.
		bd = new BDController();
		bd.conectar(operacio);
		bd.anadirParamString("id", id);
		bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
		resultados = bd.lanzarConsulta();
		
		resultadosAux = new ArrayList<Resultado>();
		bd = new BDController();
		bd.conectar(gc.DETALLEHOTELMULTIMEDIA);
		bd.anadirParamString("id", id);
		bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
		resultadosAux = bd.lanzarConsulta();
		
		resultadosAux2 = new ArrayList<Resultado>();
		bd = new BDController();
		bd.conectar(gc.HOTELHABITACIONES);
		bd.anadirParamString("id", id);
		bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
		resultadosAux2 = bd.lanzarConsulta();
		
		// Only the first row is used; with an empty result, res and res2 keep their previous
		// values, which are null on a first load.
		if(resultados.size() > 0){
			res = resultados.get(0);
		}
		if(resultadosAux2.size() > 0){
			res2 = resultadosAux2.get(0);
		}
		
		for (int i = 0; i < resultadosAux.size(); i++) {	
			Resultado res = resultadosAux.get(i);
			Celda auxCel = new Celda();
			// The cell id is the list index, which matches the view id crearPuntosGaleria gives to
			// each dot.
			auxCel.setId(i);
    		auxCel.setImg(res.getFile());
    		auxCel.setText1(res.getNombre());
    		celdasresultado.add(auxCel);
		}
	}
	
	/**
	 * Metodo que muestra los datos obtenidos en la UI
	 */
	public void mostrarResultadosUI(){
		if(res!=null){
			mostrarResultados = true;
			tv_navmap_titulo.setText(res.getNombre().toUpperCase());
			// gc.id is replaced with the id reported by the hotel row, which other screens then
			// read.
			gc.id = res.getId();
			try{
	   			tracker.trackPageView("/android/hoteles_detalle/" + res.getNombre());             
	   		}catch(Exception e){
	   		}
		}
		if(res2!=null){				
			// With precio "80" the text becomes the localized "from" label, then " 80€ "; without
			// a room row it shows " - ".
			tv_hotel_det_precio.setText(HotelDetalleActivity.this.getResources().getString(R.string.hotel_detalle_desde)
					+ " " + res2.getPrecio() + "€ ");
		}else{
			tv_hotel_det_precio.setText(HotelDetalleActivity.this.getResources().getString(R.string.hotel_detalle_desde)
					+ " - ");
		}
		
		 try{
			 // If dot creation throws, the error is logged and the gallery is still set up.
			 crearPuntosGaleria();
		 }catch(Exception e){
			 Log.v("ERROR GALERIA", e.getMessage());
		 }
		
		 g_hotel.setAdapter(new ImageAdapter(this, celdasresultado));
		 g_hotel.setCallbackDuringFling(true); 
		 g_hotel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
					desactivarPuntosGaleria();
					int i=0;
					System.out.println("Resultado size " + resultadosAux.size());
					// Positions past the media count wrap around: with 4 media rows, position 6
					// lights dot 2. With no media, the raw position is used.
					if(resultadosAux.size()!= 0 && position>=resultadosAux.size()){i = position % resultadosAux.size();}else{i = position;}
					try{
					    // This finds the dot whose id was set to i; if no such view exists, the
					    // cast or the call throws and the exception is ignored.
					    ImageView iv_punto_on = (ImageView)findViewById(i);
					    iv_punto_on.setImageResource(R.drawable.punto_galeria_on);
					}catch(Exception e){}
			     }
			 	
			     public void onNothingSelected(AdapterView<?> arg0) {}
			    
			 });
	}
	
	/**
	 * Metodo que crea los puntos de la galeria
	 */
	private void crearPuntosGaleria(){
		// Appends one "off" dot per media row with ids 0..n-1; each call adds another full set.
		for (int i = 0; i < resultadosAux.size(); i++) {
		    ImageView imageView = new ImageView(HotelDetalleActivity.this);
		    imageView.setId(i);
		    imageView.setImageResource(R.drawable.punto_galeria_off);
		    ((ViewGroup)ll_puntos_galeria).addView(imageView); 
		}
	}
	
	/**
	 * Metodo que desactiva los puntos de la galería
	 */
	private void desactivarPuntosGaleria(){
		 // Turns every dot off so the selection listener can then light exactly one.
		 for (int i = 0; i < resultadosAux.size(); i++) {
			ImageView iv_punto_on = (ImageView)findViewById(i);
			iv_punto_on.setImageResource(R.drawable.punto_galeria_off);
		  }
	}
	
	/**
	 * Metodo que abre el navegador con el servicio de reservas
	 */
	public void reservar(){
		// The per-hotel page view is tracked only after results were shown, but the event is
		// always tracked and the browser always opens.
		if(mostrarResultados){
	   		try{
	    		if(res!=null) tracker.trackPageView("/android/hoteles_detalle/" + res.getNombre() + "/reserva");             
	   		}catch(Exception e){
	   		}
   		}
	   	try{
   			tracker.trackEvent("hoteles", "reservar-hotel", "", 1);             
   		}catch(Exception e){
   		}
    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://back-services.com/booking.htm?channelid=173&mobile=yes&lang=esp"));
    	startActivity(intent);
	}
	
	/**
	 * Metodo que abre la ventana para introducir la
	 * habitacion que luego se localizara
	 */
	public void ubicarhabitacion(){
		if(mostrarResultados){
			ll_popup_ubicar_habitacion.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Metodo que crea la view del popupinfo
	 */
	public void popUpInfo(){
		// Needs a loaded hotel row, because the popup text is that row's description.
		if(mostrarResultados && res!=null){
			poptext = new PopUpTextos(app, 
				HotelDetalleActivity.this,
				6);
			poptext.ponerTexto(res.getDescripcion());
		}
	}
	
	/**
	 * Metodo que actualiza el tab seleccionado
	 */
	protected void onResume() {
		super.onResume();
		if(tab!=null){
			tab.cambiarOpcionTab(R.id.ll_tab_hoteles);
		}
	}
	
	/**
	 * Metodo que libera la memoria cuando la vista se pausa
	 */
	protected void onPause() {
		super.onPause();
		System.gc();
	}
	
	/**
	 * Metodo que libera la memoria cuando la vista destruye
	 */
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * Metodo que abre la pantalla del menú
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Pressing the menu key opens MenuActivity instead, and returning false keeps the system
		// options menu from appearing.
		Intent intent = new Intent();
		intent.setClass(HotelDetalleActivity.this, MenuActivity.class);
		startActivity(intent);
		return false;
	}
}
