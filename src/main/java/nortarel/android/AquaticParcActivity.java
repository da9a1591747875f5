package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Clicks on the three submenu buttons are honoured only while resultadosCalculados is true. It is
 * cleared in obtenerresultados and set again at the end of mostrarResultadosUI, so taps during a
 * load are dropped.
 */
public class AquaticParcActivity extends Activity {

	private Tabbar tab;
	private Navigationback navback;
	private GeneralController gc;
	private View app;
	private TextView tv_navmap_titulo;
	private View ll_sub_bt_1,ll_sub_bt_2,ll_sub_bt_3;
	
	private BDController bd;
	private ArrayList<Resultado> resultados;
	private List<Celda> celdasresultado;
	private Thread ws;
	private boolean resultadosCalculados;
	
	private int idioma;
	private int operacio;
	private String tipo;
	
	private ListView lv_aquaticparc;
	
	GoogleAnalyticsTracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.aquatic_parc);
	    
	    /**
	     * Google Analytics
	     */
	    tracker = GoogleAnalyticsTracker.getInstance();
		if(tracker != null){
			tracker.startNewSession("UA-10893909-12", 10, this);
		}
		// Analytics errors are swallowed so that they cannot stop the screen from loading.
		try {
            //google analytics visits PAGE
			tracker.trackPageView("/android/aquaticparc_atracciones_listado");
		} catch (Exception e) {
		}
	    
	    gc = GeneralController.getInstance();
		
		//Obtenemos el layout General
		app = findViewById(R.id.app);
		
		//Creamos la tabbar
		tab = new Tabbar(app,this);
		tab.cambiarOpcionTab(R.id.ll_tab_menu);
		
		//Creamos la barra de navegación
		navback = new Navigationback(app,this);
		
		//Seteamos labels
		tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(R.string.navmap_aquaticpark);
		
		// The idioma string resource must hold an integer, or parseInt throws and onCreate fails.
		idioma = Integer.parseInt(getResources().getString(R.string.idioma));
		
		ll_sub_bt_1 = findViewById(R.id.ll_submenu_boton_1);
		ll_sub_bt_2 = findViewById(R.id.ll_submenu_boton_2);
		ll_sub_bt_3 = findViewById(R.id.ll_submenu_boton_3);
		
		//Los resultados aún no se han calculado
		resultadosCalculados = false;
		
		//Los botones solo responden cuando los resultados ya se han calculado
		ll_sub_bt_1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(resultadosCalculados){
					//Actualizamos el fondo de los botones del submenú
					gc.cambiarBackgroundImg(AquaticParcActivity.this,R.id.ll_submenu_boton_1, R.drawable.fondo_boton_submenu_atracciones_1_on);
					gc.cambiarBackgroundImg(AquaticParcActivity.this,R.id.ll_submenu_boton_2, R.drawable.fondo_boton_submenu_atracciones_2_off);
					gc.cambiarBackgroundImg(AquaticParcActivity.this,R.id.ll_submenu_boton_3, R.drawable.fondo_boton_submenu_atracciones_3_off);
					//Vaciamos la lista actual
					lv_aquaticparc.setAdapter(null);
				
					operacio = gc.AQUATICPARKATRACCIONES;
					tipo = "Atracción";
					try {
						tracker.trackPageView("/android/aquaticparc_atracciones_listado");
					} catch (Exception e) {
					}
					obtenerresultados();
				}
			}
		});
		ll_sub_bt_2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(resultadosCalculados){
					//Actualizamos el fondo de los botones del submenú
					gc.cambiarBackgroundImg(AquaticParcActivity.this,R.id.ll_submenu_boton_1, R.drawable.fondo_boton_submenu_atracciones_1_off);
					gc.cambiarBackgroundImg(AquaticParcActivity.this,R.id.ll_submenu_boton_2, R.drawable.fondo_boton_submenu_atracciones_2_on);
					gc.cambiarBackgroundImg(AquaticParcActivity.this,R.id.ll_submenu_boton_3, R.drawable.fondo_boton_submenu_atracciones_3_off);
					//Vaciamos la lista actual
					lv_aquaticparc.setAdapter(null);
					
					operacio = gc.AQUATICPARKRESTAURANTES;
					tipo = "Restaurante";
					try {
						tracker.trackPageView("/android/aquaticparc_restaurantes_listado");
					} catch (Exception e) {
					}
					obtenerresultados();
				}
			}
		});
		ll_sub_bt_3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(resultadosCalculados){
					//Actualizamos el fondo de los botones del submenú
					gc.cambiarBackgroundImg(AquaticParcActivity.this,R.id.ll_submenu_boton_1, R.drawable.fondo_boton_submenu_atracciones_1_off);
					gc.cambiarBackgroundImg(AquaticParcActivity.this,R.id.ll_submenu_boton_2, R.drawable.fondo_boton_submenu_atracciones_2_off);
					gc.cambiarBackgroundImg(AquaticParcActivity.this,R.id.ll_submenu_boton_3, R.drawable.fondo_boton_submenu_atracciones_3_on);
					//Vaciamos la lista actual
					lv_aquaticparc.setAdapter(null);
					
					operacio = gc.AQUATICPARKTIENDAS;
					tipo = "Tienda";
					try {
						tracker.trackPageView("/android/aquaticparc_tiendas_listado");
					} catch (Exception e) {
					}
					obtenerresultados();
				}
			}
		});
		
		//Por defecto se muestran las atracciones
		operacio = gc.AQUATICPARKATRACCIONES;
		tipo = new String("Atracción");
		obtenerresultados();
	}
    
    private void obtenerresultados(){
    	// This blocks the submenu buttons until the new results are on screen.
    	resultadosCalculados = false;
		//Instanciamos la clase celdaresultado
		celdasresultado = new ArrayList<Celda>();
		//Obtmemos la lista donde se mostraran los resultados
		lv_aquaticparc = (ListView) findViewById(R.id.lv_aquaticparc);
		
	    //Acolamos la llamada
		gc.llencarWebService(this, operacio);
    }
    
    public void cargarResultadosBD(){
		System.out.println("Tipo "+tipo);
		//Instanciamos la clase celdaresultado
		celdasresultado = new ArrayList<Celda>();
		//Instanciamos la clase resultado donde se almacenarán los resultados de la BD
		resultados = new ArrayList<Resultado>();
		//Establecemos conexion con el servidor para obtener los resultados
		bd = new BDController();
		// operacio picks the query and tipo filters it. Each button sets the two as a pair (77 and
		// Atracción, 78 and Restaurante, 79 and Tienda), and they must stay in step.
		bd.conectar(operacio);
		bd.	anadirParamString("tipo", tipo);
		bd.	anadirParamString("zona", "Aquatic Park");
		// idioma is 1-based; for example, idioma 1 reads element 0 of strIdiomas.
		bd.	anadirParamString("idioma",gc.strIdiomas.get(idioma-1));
		resultados = bd.lanzarConsulta();
		
		// For shops, an extra online-shop cell with id 0 goes first, ahead of the query results.
		if(tipo.equals("Tienda")){
			/********************Añadimos una celda especial ´tienda online´********************/
			Celda auxCel = new Celda();
			auxCel.setId(0);
			auxCel.setDrawableImg(R.drawable.fondo_celda_rutas);
			auxCel.setText1(getResources().getString(R.string.tienda_online));
			auxCel.setText2(getResources().getString(R.string.tienda_online_texto));
			celdasresultado.add(auxCel);
		}
    	
		//Rellenaos las celdasresultados con los datos de la BD
		for(int i=0;i<resultados.size();i++){
			Resultado res = resultados.get(i);
			Celda auxCel = new Celda();
			// Result ids must be numeric text, or parseInt throws NumberFormatException.
			auxCel.setId(Integer.parseInt(res.getId()));
			// These tipo literals, including the accent, must match those set in the button
			// handlers, because they choose the cell layout here and the detail screen on click.
			if(tipo.equals("Atracción")){
				auxCel.setImg(res.getLogo());
				//Para evitar error por concatenar null
				String tiempo = res.getTiempoEspera();
				if (tiempo==null) {
					tiempo="0";
				}
				if (tiempo.equals("-1")) {
					tiempo = "-";
				}else {
					tiempo= tiempo+"'";
				}
				auxCel.setText1(tiempo);
			}
			if(tipo.equals("Restaurante")){
				auxCel.setText1(res.getNombre());
				auxCel.setText2(res.getDescripcion());
			}
			if(tipo.equals("Tienda")){
				auxCel.setText1(res.getNombre());
				auxCel.setText2(res.getDescripcion());
				auxCel.setDrawableImg(R.drawable.fondo_celda_espectaculos);
			}
			celdasresultado.add(auxCel);
		}
    }
    
    public void mostrarResultadosUI(){
    	//Mostramos los resultados en la lista
		lv_aquaticparc.setAdapter(new ListAdapter(this,R.id.tv_atracciones_tiempo,operacio,celdasresultado));
		//Capturamos el evento click para una celda
		lv_aquaticparc.setOnItemClickListener(new OnItemClickListener() {
		    public void onItemClick(AdapterView parent, View v, int position, long id) {
		    	//Obtenemos el objeto celda que el usuario ha apretado
		    	Celda cel = (Celda) parent.getItemAtPosition(position);
		    	//Pasamos parametros a otro activity
		    	Bundle bund = new Bundle();
				bund.putString("id", String.valueOf(cel.getId()));
				Intent intent = new Intent().putExtras(bund);
		    	//Abrimos el correspondiente activity (Atraccion,Restaurante o Tienda)
		    	if(tipo.equals("Atracción")){
		    		intent.setClass(AquaticParcActivity.this, AtraccionDetalleActivity.class);
				}
		    	if(tipo.equals("Restaurante")){
		    		intent.setClass(AquaticParcActivity.this, RestauranteDetalleActivity.class);
				}
		    	if(tipo.equals("Tienda")){
		    		// Id 0 is the synthetic online-shop cell added in cargarResultadosBD, so a
		    		// real shop with id 0 would also open the online shop screen.
		    		if(cel.getId()==0){
		    			System.out.println("AQUI TIENDA ONLINE 0 ");
		    			intent.setClass(AquaticParcActivity.this, TiendaOnlineDetalleActivity.class);
		    		}else{
		    			System.out.println("AQUI TIENDA NO ONLINE ");
		    			intent.setClass(AquaticParcActivity.this, TiendaDetalleActivity.class);
		    		}
					
				}
		    	startActivity(intent);
		    }
		});
		//Los resultados ya se han calculado
		resultadosCalculados = true;
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Selects the menu tab again when the user returns from another screen.
    	if(tab!=null){
			tab.cambiarOpcionTab(R.id.ll_tab_menu);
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
    
    //La tecla de menú abre el MenuActivity
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// No menu items are added; the menu key opens MenuActivity instead. Returning false keeps
    	// no menu, so each press of the key comes here again.
    	Intent intent = new Intent();
    	intent.setClass(this, MenuActivity.class);
    	startActivity(intent);
    	return false;
    }
  
}
