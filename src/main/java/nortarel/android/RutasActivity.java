/*
 * Lists the route choices as four fixed cells built from string and drawable resources, shown
 * through ListAdapter with the LISTADORUTAS operation. Nothing is fetched: obtenerresultados only
 * builds the cells and sets the click handler. Cells 1 to 3 open RutaAtraccionesActivity with
 * their id as the tipoRuta extra, while cell 4 opens RutasUsuarioActivity with no extras.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class RutasActivity extends Activity {
	private  GeneralController gc;
	private Tabbar tab;


	private List<Celda> celdasresultado;

	private ListView lv_rutas;
	private Thread ws;
	private int operacio;
	private View app;
	private TextView tv_navmap_titulo;
	//Controlador de botones de navegación
	private Navigationback navback;
	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		setContentView(R.layout.rutas);

		tracker = GoogleAnalyticsTracker.getInstance();
		if (tracker!=null)
		{
			// Start the tracker, dispatching every 10 seconds
			tracker.startNewSession("UA-XXXXXXXX-X", 10, this);

		}
		// Tracking errors, including a null tracker, are swallowed so the list still opens.
		try
		{
			tracker.trackPageView("/android/rutas_inicio");
		}
		catch(Exception e)
		{}
		gc=GeneralController.getInstance();
		app=findViewById(R.id.app);
		tab= new Tabbar(app,this);
		navback= new Navigationback(app,this);
		tv_navmap_titulo=(TextView)findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(R.string.navmap_rutas);
		// Only handed to ListAdapter; this class starts no web service with it.
		operacio=gc.LISTADORUTAS;

		obtenerresultados();

	}

	private void obtenerresultados() {
		celdasresultado = new ArrayList<Celda>();
		lv_rutas=(ListView)findViewById(R.id.lv_rutas);
		Celda auxCel;

		auxCel= new Celda();
		// Cell ids are sent as tipoRuta on click, and id 4 is the one routed to
		// RutasUsuarioActivity instead, so changing an id changes where that row leads.
		auxCel.setId(1);
		auxCel.setDrawableImg(R.drawable.ic_rutas_ninos);
		auxCel.setDrawableImg2(R.drawable.fondo_celda_espectaculos);
		auxCel.setText1(getString(R.string.rutas_titulo_ninos));
		auxCel.setText2(getString(R.string.rutas_descripcion_ninos));
		celdasresultado.add(auxCel);

		auxCel= new Celda();
		auxCel.setId(2);
		auxCel.setDrawableImg(R.drawable.ic_rutas_descubrir);
		auxCel.setDrawableImg2(R.drawable.fondo_celda_espectaculos);
		auxCel.setText1(getString(R.string.rutas_titulo_descubrir));
		auxCel.setText2(getString(R.string.rutas_descripcion_descubrir));
		celdasresultado.add(auxCel);

		auxCel= new Celda();
		auxCel.setId(3);
		auxCel.setDrawableImg(R.drawable.ic_rutas_salvajes);
		auxCel.setDrawableImg2(R.drawable.fondo_celda_espectaculos);
		auxCel.setText1(getString(R.string.rutas_titulo_salvajes));
		auxCel.setText2(getString(R.string.rutas_descripcion_salvajes));
		celdasresultado.add(auxCel);

		auxCel= new Celda();
		auxCel.setId(4);
		auxCel.setDrawableImg(R.drawable.ic_rutas_misitinerarios);
		auxCel.setDrawableImg2(R.drawable.fondo_celda_rutas);
		auxCel.setText1(getString(R.string.rutas_titulo_misitinerarios));
		auxCel.setText2(getString(R.string.rutas_descripcion_misitinerarios));
		celdasresultado.add(auxCel);

		lv_rutas.setAdapter(new ListAdapter(this,R.id.tv_rutas_tit,operacio,celdasresultado));
		
		lv_rutas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v,
					int position, long id) {
				// The clicked cell is read back from the adapter, and its id alone decides the
				// target.
				Celda cel = (Celda)parent.getItemAtPosition(position);
				
				Bundle bund = new Bundle();
				bund.putInt("tipoRuta", cel.getId());
				
				Intent intent = new Intent();
				
				// The user-route screen is started without the bundle; the other three rows carry
				// tipoRuta.
				if(cel.getId()==4)
				{
					
					try
					{
						tracker.trackEvent("rutas", "crear_ruta", "", 1);
					}
					catch(Exception e)
					{}
					intent.setClass(RutasActivity.this, nortarel.android.RutasUsuarioActivity.class);
					startActivity(intent);
					
				}
				else
				{
					try
					{
						tracker.trackEvent("rutas", "ver_detalle", cel.getText1(), 1);
					}
					catch(Exception e)
					{}
					intent.setClass(RutasActivity.this, nortarel.android.RutaAtraccionesActivity.class).putExtras(bund);
					startActivity(intent);
				}
			}

		});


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




	
	/**
	 * As on the map screen, the menu key starts MenuActivity and no options menu is shown.
	 */
	public boolean onCreateOptionsMenu(android.view.Menu menu){
		
		Intent intent = new Intent(); 
		intent.setClass(this, nortarel.android.MenuActivity.class);
       	startActivity(intent); 
       	return false; 
	}



	


}
