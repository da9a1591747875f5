/*
 * Shows a list of routes through ListAdapter with the RUTASSUBLISTADO operation. obtenerresultados
 * creates the cell list, finds the ListView and passes the operation to
 * GeneralController.llencarWebService. cargarResultadosBD fills the cells, and mostrarResultadosUI
 * attaches them with a click handler that opens RutaMapaActivity.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class RutasListadoActivity extends Activity {
	private  GeneralController gc;
	private Tabbar tab;
	
	private ListView lv_rutas;
	private Thread ws;
	private int operacio;
	private View app;
	private TextView tv_navmap_titulo;
	//Controlador de botones de navegación
	private Navigationback navback;
	private int idioma;
	private List<Celda> celdasresultado;
	private BDController bd;
	private ArrayList<Resultado> resultados;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
	    
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.rutas_listado);
	    gc=GeneralController.getInstance();
	    app=findViewById(R.id.app);
	    tab= new Tabbar(app,this);
        navback= new Navigationback(app,this);
        tv_navmap_titulo=(TextView)findViewById(R.id.tv_navigationmap_seccion);
        tv_navmap_titulo.setText(R.string.navmap_teproponemos);
        idioma=Integer.parseInt(getResources().getString(R.string.idioma));
        operacio=gc.RUTASSUBLISTADO;
  		
  		obtenerresultados();
        
	   
	}
	/**
	 * Must run before cargarResultadosBD and mostrarResultadosUI, because it creates
	 * celdasresultado and finds lv_rutas, which both of them read.
	 */
	private void obtenerresultados() {
		celdasresultado = new ArrayList<Celda>();
		lv_rutas=(ListView)findViewById(R.id.lv_rutas);
		gc.llencarWebService(this, operacio);
	}
	/**
	 * Appends six cells with ids 0 to 5 and texts built from the index and the distance label; a
	 * second call without obtenerresultados in between would leave twelve cells.
	 */
	public void cargarResultadosBD()
	{
		Celda auxCel;
		for(int i=0;i<6;i++)
		{
		 auxCel= new Celda();
		auxCel.setId(i);
		auxCel.setDrawableImg(R.drawable.ic_rutas_misitinerarios);
		auxCel.setDrawableImg2(R.drawable.fondo_celda_espectaculos);
		auxCel.setText1(i+"Text 1");
		auxCel.setText2(getResources().getString(R.string.subfiltro_distancia)+": Text 2");
		celdasresultado.add(auxCel);
		}
	}

	public void mostrarResultadosUI()
	{
		lv_rutas.setAdapter(new ListAdapter(this,R.id.tv_rutas_tit,operacio,celdasresultado));
		lv_rutas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v,
					int position, long id) {
				Celda cel = (Celda)parent.getItemAtPosition(position);
				
				Bundle bund = new Bundle();
				bund.putInt("idCategoria", cel.getId());
				Intent intent = new Intent();
				// The intent carries no extras, so RutaMapaActivity takes its fallback: the
				// RUTASMAPA operation with tipoRuta RUTANINOS.
				intent.setClass(RutasListadoActivity.this, nortarel.android.RutaMapaActivity.class);
				startActivity(intent);
			}

		});
		
	}

	
	/**
	 * The menu key starts MenuActivity in place of an options menu.
	 */
	public boolean onCreateOptionsMenu(android.view.Menu menu){
		
		Intent intent = new Intent(); 
		intent.setClass(this, nortarel.android.MenuActivity.class);
       	startActivity(intent); 
       	return false; 
	}

}
