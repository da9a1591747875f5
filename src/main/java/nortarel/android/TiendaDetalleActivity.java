/*
 * Shows one shop's detail screen. onCreate sets up the layout, tab bar, back navigation and
 * analytics session, reads the shop "id" extra and hands the DETALLETIENDA operation to the shared
 * GeneralController. cargarResultadosBD queries that shop by id and language and looks up the
 * views. mostrarResultadosUI then fills the name, image, description and opening hours from the
 * first row. Both methods share res and the view fields, so cargarResultadosBD has to run before
 * mostrarResultadosUI or popUpInfo can show anything.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Muestra el detalle de una tienda:
 * 		- Nombre
 * 		- Imagen
 * 		- Descripción
 * 		- Horarios
 * 		- Detalle Info
 * 		- Tabbar
 */

public class TiendaDetalleActivity extends Activity {
    
    private GeneralController gc;
    private Tabbar tab;
    private Navigationback navback;
    private TextView tv_navmap_titulo;
    private ArrayList<Resultado> resultados;
    private Resultado res;
    private View app,ll_contenido;
    private int idioma;
    private View ll_compartir;
    private GridView gv_info;
    private ImageView iv_det_img;
    private TextView tv_desc,tv_horario;
    private BDController bd;
    private PopUpTextos poptext;
    private int operacio;
    private DetalleInfo detI;
    private String id;
    private String isFotorider ;
    private LinearLayout ll_info_descargar;
    private LinearLayout ll_info_tienda;

    private LinearLayout.LayoutParams lp;
    private List<Celda> celdasinfo;
	
    GoogleAnalyticsTracker tracker;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.tienda_detalle); //definimos el layout 

        tracker = GoogleAnalyticsTracker.getInstance();
        if(tracker != null){
            tracker.startNewSession("YOUR_GA_TRACKING_ID", 10, this);
        }

    	app = findViewById(R.id.app);

    	gc = GeneralController.getInstance();
    	
        tab = new Tabbar(app,this);
        navback = new Navigationback(app,this);
        
        tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
		// R.string.idioma holds a 1-based language number; it is used later as idioma-1 to index
		// gc.strIdiomas, so "1" selects the first entry.
		idioma = Integer.parseInt(getResources().getString(R.string.idioma));
        operacio = gc.DETALLETIENDA;
    	try{
        	// With no extras getExtras() returns null and the call throws; the catch then leaves
        	// id as the empty string.
        	id = getIntent().getExtras().getString("id");
    	}catch(Exception e){id = "";}
    	
    	obtenerresultados();
    	
    	ll_contenido = findViewById(R.id.ll_contenido); 
        detI = new DetalleInfo(app,this, ll_compartir, operacio);
        
    }

    private void obtenerresultados(){
    	gc.llencarWebService(this, operacio);
    }

    
	/**
	 * Only the first returned row is kept in res; with no rows res keeps its earlier value, null
	 * on a fresh activity, and mostrarResultadosUI then shows nothing.
	 */
	public void cargarResultadosBD() {
		resultados = new ArrayList<Resultado>();
		
		bd = new BDController();
		bd.conectar(operacio);
		bd.anadirParamString("id", id);
		bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
		resultados = bd.lanzarConsulta();
		if (resultados.size() > 0)
			res = resultados.get(0);
		
        iv_det_img = (ImageView) findViewById(R.id.iv_det_img);
        tv_desc = (TextView) findViewById(R.id.tv_tienda_detalle_desc);
        tv_horario = (TextView) findViewById(R.id.tv_tienda_detalle_horario);

	}
	
	public void mostrarResultadosUI(){
		
		if (res!=null){
			// A null, empty or literal "null" Fotorider value is treated as "0"; only 1 shows the
			// download panel, and INVISIBLE keeps its space in the layout.
			isFotorider = res.getFotorider();
	        if(isFotorider==null){ isFotorider = "0"; }
	        if(isFotorider.equals("") || isFotorider.equals("null")){ isFotorider = "0"; }
	
			ll_info_tienda = (LinearLayout)findViewById(R.id.ll_info_tienda);
			ll_info_tienda.setVisibility(View.VISIBLE);
	
			ll_info_descargar = (LinearLayout)findViewById(R.id.ll_info_descargar);
			
			if(Integer.parseInt(isFotorider) != 1){
				ll_info_descargar.setVisibility(View.INVISIBLE);
			}else{
				ll_info_descargar.setVisibility(View.VISIBLE);
			}
	
	        tv_navmap_titulo.setText(res.getNombre().toUpperCase());
	        // Analytics failures, including a null tracker, are swallowed so they cannot stop the
	        // screen from filling in.
	        try{tracker.trackPageView("/android/tiendas_detalle/"+res.getNombre());}catch(Exception e){}
	        
	        int resID;
	        try{
	        	// getIdentifier returns 0 when there is no bundled drawable named "tienda_<id>",
	        	// so getDrawable throws and the catch loads res.getLogoGrande() at 480 by 267
	        	// instead; an OutOfMemoryError takes the same fallback.
	        	resID = getResources().getIdentifier("tienda_"+res.getId(),"drawable", getPackageName());
	        	iv_det_img.setBackgroundDrawable(getResources().getDrawable(resID));
	        }catch(Exception e){
	        	BitmapManager.INSTANCE.loadBitmap(res.getLogoGrande(), iv_det_img, 480, 267);
	        }catch(OutOfMemoryError e){
	        	BitmapManager.INSTANCE.loadBitmap(res.getLogoGrande(), iv_det_img, 480, 267);
	        }
	        
	        
	        tv_desc.setText( res.getDescripcion());
	        tv_horario.setText( res.getHorario());
			
	        // Records the shown shop's id and name on the shared GeneralController instance.
	        gc.id = res.getId();
	        gc.nombreUbicacionActual = res.getNombre();
		}
	}
	
	/**
	 * Only acts once res is loaded: logs an ".../info" page view and opens a PopUpTextos with the
	 * shop description.
	 */
	public void popUpInfo() {
		if (res!=null){
			
			try{tracker.trackPageView("/android/tiendas_detalle/"+res.getNombre()+"/info");}catch(Exception e){}
			poptext = new PopUpTextos(app, this, operacio);
	        poptext.ponerTexto(res.getDescripcion());
			
		}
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
