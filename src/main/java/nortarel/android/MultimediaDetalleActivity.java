/*
 * Shows the multimedia image picked in MultimediaActivity inside a ZoomView. The Celda and its
 * bitmap come from the shared GeneralController.celdaMultimedia, so that screen must have stored
 * them before starting this one. onCreate picks the highlighted tab and the analytics path from
 * the "operacio" extra, sizes the viewing area from the display and hands the bitmap to the
 * ZoomView, while onResume repeats the tab choice.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.IOException;
import java.net.URL;

public class MultimediaDetalleActivity extends Activity{

	private GeneralController gc;
	private View app;
	private Tabbar tab;
	private Navigationback navback;
	private TextView tv_navmap_titulo;


	private BDController bd;
	private Resultado res;
	private Localizacion loc;
	private ZoomView zv_mapa;

	private int operacio;
	private int operacioFrom;
	private String id;

	private int wUbicacion, hUbicacion;
	private int wllContenido, hllContenido;
	private int hFilt;

	private LinearLayout.LayoutParams lp;

	private Bitmap bm_mapa;


	private float FEM_ZOOM = 2.5f;

	private double screenDensity;

	private String perGA;
	private String perGAColetilla;

	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multimedia_detalle);
		
		tracker = GoogleAnalyticsTracker.getInstance();
		if (tracker != null)  tracker.startNewSession("UA-XXXXXXXX-X",10,this);
		
		app = findViewById(R.id.app);	
		gc = GeneralController.getInstance();


		tab = new Tabbar(app, this);
		navback = new Navigationback(app, this);
		tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
		operacio = gc.DETALLEMULTIMEDIA;

		// Missing extras throw, and the catches fall back to an empty id and operation 0.
		try { id = getIntent().getExtras().getString("id"); } catch(Exception e) { id = ""; }
		try { operacioFrom  = getIntent().getExtras().getInt("operacio"); } catch(Exception e) { operacioFrom = 0; }

		if(operacioFrom == gc.DETALLEATRACCION){
			tab.cambiarOpcionTab(R.id.ll_tab_atracciones);
			perGA = "/android/atracciones_detalle/";
			perGAColetilla = "/multimedia/detalle";
		}else if(operacioFrom == gc.DETALLEESPECTACULO){
			tab.cambiarOpcionTab(R.id.ll_tab_espectaculos);
			perGA = "/android/espectaculos_detalle/";
			perGAColetilla = "/multimedia/detalle";
		}else{
			// For any other caller the map tab is highlighted and no analytics path pieces are
			// assigned.
			tab.cambiarOpcionTab(R.id.ll_tab_mapa);
		}
		zv_mapa = (ZoomView)findViewById(R.id.zv_mapa);

		try {
			tv_navmap_titulo.setText(gc.nombreUbicacionActual);
			
			try{ 
				// Wrapped on its own so an analytics exception does not skip the image setup that
				// follows.
				tracker.trackPageView(perGA+gc.nombreUbicacionActual+perGAColetilla); 
			}
			catch(Exception e){ 
			}

			// Parsing the stored image address can throw MalformedURLException, an IOException,
			// which the catch below takes; the ZoomView then gets no image.
			URL img_mapa = new URL(gc.celdaMultimedia.getImg());

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			 
			int statusBarHeight=0;  
			switch(metrics.densityDpi){
				case DisplayMetrics.DENSITY_MEDIUM:
					statusBarHeight = 25;
					break;
			
				case DisplayMetrics.DENSITY_HIGH:
					statusBarHeight = 38;
					break;
			
				case DisplayMetrics.DENSITY_XHIGH:
					statusBarHeight = 50;
					break;  
			
				case DisplayMetrics.DENSITY_LOW:
					statusBarHeight = 19;
					break;
				default:
					statusBarHeight = 25;
				}
			
			System.out.println("statusBarHeight"+statusBarHeight);

			Display display = getWindowManager().getDefaultDisplay();
			int h = display.getHeight();
			int w = display.getWidth();
			
			wllContenido = display.getWidth();
			
			screenDensity = getResources().getDisplayMetrics().density;

			// Height left for the image is the display height minus (75 / density + 0.5),
			// truncated: for h = 800 and density 1.5 that is 800 - 50.5 = 749.5, so 749. hFilt
			// uses 50 the same way and gives 766.
			int HeightMapa = (int)(h - (75/(screenDensity)+0.5) );
			hFilt = (int)(h - (50/(screenDensity)+0.5) );

			hllContenido = HeightMapa;

			System.out.println("hm: "+HeightMapa);

			// The ZoomView receives its activity and operation before setImage is called.
			zv_mapa.setActivity(this);
			zv_mapa.setOperacio(operacio);


			System.out.println("w :"+display.getWidth()+" h: "+HeightMapa);
			
			
			System.out.println("bw :"+gc.celdaMultimedia.getBitm1().getWidth()+"b h: "+gc.celdaMultimedia.getBitm1().getHeight());

			// The bitmap is the copy MultimediaActivity made from the grid cell's drawing cache;
			// getBitm1 must not be null here.
			zv_mapa.setImage(gc.celdaMultimedia.getBitm1(), display.getWidth() , HeightMapa, h, w, 0, 1);

		} catch (IOException e) {
			e.printStackTrace();
		} 

	}
	


	@Override
	protected void onResume() {
		super.onResume();
		// Re-applies the tab choice made in onCreate each time the screen comes back.
		if(tab != null && gc != null) 
			if(operacioFrom == gc.DETALLEATRACCION){
				tab.cambiarOpcionTab(R.id.ll_tab_atracciones);
			}else if(operacioFrom == gc.DETALLEESPECTACULO){
				tab.cambiarOpcionTab(R.id.ll_tab_espectaculos);
			}else{
				tab.cambiarOpcionTab(R.id.ll_tab_mapa);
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


	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Opens MenuActivity instead of building an options menu; returning false means no menu is
		// shown.
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		
		startActivity(intent);

		return false;
	}

}
