/*
 * Lists the products of one online store in a grid and opens the chosen product's article screen.
 * onCreate starts analytics, sets up navigation and reads the store "id" extra. Through
 * obtenerresultados it then creates the cell list and finds the grid before passing the
 * TIENDAONLINEDETALLE operation to the shared GeneralController. cargarResultadosBD turns each
 * returned row into a Celda. mostrarResultadosUI binds those cells to the grid and wires the click
 * that passes a product code to TiendaOnlineArticuloActivity.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Obtiene los productos de una tienda y construye un GridView con ellos
 *
 */
public class TiendaOnlineDetalleActivity extends Activity {
    
    private GeneralController gc;
    private Tabbar tab;
    private Navigationback navback;
    private ArrayList<Resultado> resultados;
    private Resultado res;
    private View app,ll_contenido;
    private int idioma;

    private View ll_compartir;
    private GridView gv_info,gv_objetos;
    private ImageView iv_det_img;
    private TextView tv_navmap_titulo,tv_desc,tv_horario;
    private BDController bd;
    private int operacio;
    private DetalleInfo detI;
    private String id;
    private List<Celda> celdasresultado;
    private List<Celda> celdasinfo;
    private LinearLayout.LayoutParams lp;
	
    GoogleAnalyticsTracker tracker;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        tracker = GoogleAnalyticsTracker.getInstance();
        if(tracker != null){
            tracker.startNewSession("YOUR_GA_TRACKING_ID", 10, this);
        }
        
        // This page view is logged before the layout is set; a missing tracker only makes the call
        // throw into the empty catch.
        try{tracker.trackPageView("/android/tiendas_productos");}catch(Exception e){}
        
        setContentView(R.layout.tienda_online_detalle); //definimos el layout
    	app = findViewById(R.id.app);

        gc = GeneralController.getInstance();
        
        tab = new Tabbar(app,this);
        navback = new Navigationback(app,this);
        
        tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
		idioma = Integer.parseInt(getResources().getString(R.string.idioma));
        operacio = gc.TIENDAONLINEDETALLE;

    	try{
        	// Missing extras make getExtras() null and the call throw, which leaves id empty.
        	id = getIntent().getExtras().getString("id");
    	}catch(Exception e){id = "";}
    	
    	obtenerresultados();
    	
    }

    private void obtenerresultados(){
    	// The list and the grid are prepared before the web service call because
    	// cargarResultadosBD appends to celdasresultado and mostrarResultadosUI uses gv_objetos.
    	celdasresultado = new ArrayList<Celda>();
    	gv_objetos = (GridView) findViewById(R.id.gv_objetos);
    	
    	gc.llencarWebService(this, operacio);
    }

    
	public void cargarResultadosBD() {
		resultados = new ArrayList<Resultado>();
		
		bd = new BDController();
		bd.conectar(operacio);
		bd.anadirParamString("id", id);
		bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
		resultados = bd.lanzarConsulta();

		System.out.println("AQUI 1 : "+resultados.size());
		for (int i = 0; i < resultados.size(); i++){
			Resultado res = resultados.get(i);
			Celda auxCel = new Celda();
			// The cell id is the product code parsed as an int after trimming, so codes must be
			// whole numbers. For example " 0042 " becomes 42, and the click handler later sends it
			// as "42".
			auxCel.setId(Integer.parseInt(res.getCodigo().trim()));
			auxCel.setImg(res.getImagen());
			auxCel.setText1(res.getNombre());
			System.out.println("AQUI "+res.getImagen());
			celdasresultado.add(auxCel);
		}
	}
	
	public void mostrarResultadosUI(){
		tv_navmap_titulo.setText(getResources().getString(R.string.navmap_tiendaonline));
        gv_objetos.setAdapter( new ListAdapter(TiendaOnlineDetalleActivity.this, 0, operacio, celdasresultado));
        gv_objetos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View v, int position, long id) {
            	// The cell's id goes to TiendaOnlineArticuloActivity as the "codigo" extra, which
            	// that screen uses to query the article.
            	Celda cel = (Celda) parent.getItemAtPosition(position);
                Bundle bund = new Bundle();
                bund.putString("codigo", String.valueOf(cel.getId()));
                Intent intent = new Intent().putExtras(bund);
                intent.setClass( TiendaOnlineDetalleActivity.this, TiendaOnlineArticuloActivity.class);
                startActivity(intent);
            }
        });
	}


	
    @Override
    protected void onPause(){super.onPause();System.gc();}
    @Override
    protected void onDestroy(){ super.onDestroy();System.gc();}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu){
	    Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		startActivity(intent);
		return false;
	}
	
}
