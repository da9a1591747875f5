/*
 * Shows one downloaded photo in a zoomable view and lets the user share it. onCreate reads the
 * "operacio" extra to choose the source: the remote image URL in the shared GeneralController's
 * celdaDescarga, or the local file held by that same cell. It hands the choice to the
 * BitmapManager singleton, sized to the height left between the share bar and the navigation bar.
 * saveBitmap writes gc.bm_imagen to a JPEG and sets fileSave, which the share button reads to
 * decide between sending that file or only the URL text. mostrarError flags a failure in the
 * controller and closes the screen.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DescargaDetalleActivity extends Activity {

	private GeneralController gc;
	private View app,ll_compartir,ll_navigation_map,ll_compartir_boton,ll_contenido;
	private int operacio,hFilt,wUbicacion,hUbicacion,operacioFrom,hllContenido,wllContenido;
	private Tabbar tab;
	private Navigationback navback;
	private Localizacion loc;
	private Resultado res;
	private BDController bd;
	private String id;
	private Bitmap bm_mapa; 
	private double screenDensity;
	private LinearLayout.LayoutParams lp;
	private ZoomView zv_mapa;
	/**
	 * True only after saveBitmap has written the JPEG; while it is false (the default) the share
	 * button sends the image URL as text instead of a file.
	 */
	private boolean fileSave;
	private float FEM_ZOOM = 2.5f;
	private TextView tv_navmap_titulo;
	private PopUpTextos poptext;
	/**
	 * Target of saveBitmap: a new file named after the entered code for remote photos, or the
	 * cell's own file for local ones.
	 */
	private File fImagen;
	GoogleAnalyticsTracker tracker;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.descarga_detalle);
		
		tracker = GoogleAnalyticsTracker.getInstance();
		
		if (tracker != null)
			tracker.startNewSession("UA-XXXXXXXX-X",10, this);

		try{
			tracker.trackPageView("/android/descargas_detalle");
		}catch(Exception e){}
		
		app = findViewById(R.id.app);
		
		gc = GeneralController.getInstance();
		navback = new Navigationback(app,this);
		tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(getResources().getString(R.string.navmap_descargas));
		
		operacio = gc.DETALLEDESCARGA;
		
		ll_compartir = findViewById(R.id.ll_compartir);
		ll_navigation_map = findViewById(R.id.ll_navigation_map);
		ll_compartir_boton = findViewById(R.id.ll_compartir_boton);
		ll_contenido = findViewById(R.id.ll_contenido);
		zv_mapa = (ZoomView) findViewById(R.id.zv_mapa);
	
		try{
			Bundle bd =  getIntent().getExtras();
			// Without extras getExtras returns null, so the call throws; the catch falls back to
			// 0.
			operacioFrom = bd.getInt("operacio");
		}catch (Exception e){
			operacioFrom = 0;
		}
		
		ll_compartir_boton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				
				if(fImagen != null && fileSave)
				{
					try
					{
						tracker.trackEvent("descargas_detalle", "compartir-foto", "", 2);
					}catch(Exception e){}
					
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

					shareIntent.setType("image/jpeg");
					Uri uri = Uri.parse("file://" + fImagen);
					shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
					
					// The chooser's result arrives in onActivityResult, which closes this screen.
					startActivityForResult(Intent.createChooser(shareIntent, getResources().getString(R.string.descarga_detalle_compartir)), 0);
				}
				// Nothing saved yet, or the save failed: only the image URL stored in
				// celdaDescarga is shared, as plain text.
				if(!fileSave)
				{
					try
					{
						tracker.trackEvent("descargas_detalle", "compartir-foto", "", 2);
					}catch(Exception e){}
					
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, gc.celdaDescarga.getImg());

					shareIntent.putExtra(Intent.EXTRA_STREAM,  R.drawable.ic_launcher);
					
					startActivityForResult(Intent.createChooser(shareIntent, getResources().getString(R.string.descarga_detalle_compartir)), 0);
				}
			}
		});
		
		try{
		gc.calculsPantalla(this);
		int statusBarHeight = gc.getStatusBarHeight();
		float factorMultiplicador = gc.getFactorMultiplicador();

		System.out.println("statusBarHeight"+statusBarHeight);
		// CALCULOS PARA ADAPTAR EL MAPA AL TAMANO DE LA PANTALLA 
		Display display = getWindowManager().getDefaultDisplay(); 
		int h = display.getHeight();
		int w = display.getWidth();
		
		wllContenido = display.getWidth();
		
		screenDensity = getResources().getDisplayMetrics().density;
		
		RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) ll_compartir.getLayoutParams();
		int hTab = lparam.height;
		
		lparam = (RelativeLayout.LayoutParams) ll_navigation_map.getLayoutParams(); 
		int hnavmap = lparam.height;
		
		// Height left for the photo is the display height minus the fixed layout heights of the
		// share and navigation bars, e.g. 800 - 100 - 60 = 640 px.
		int HeightMapa = h - hTab -hnavmap;

		// With density 2.0, 50 / 2.0 + 0.5 = 25.5, so an 800 px display gives (int) 774.5 = 774.
		hFilt = (int) (h - (50 / screenDensity + 0.5f));
		
		hllContenido = HeightMapa;
		
		System.out.println("hm: "+HeightMapa);
	
		zv_mapa.setActivity(this);
		zv_mapa.setOperacio(operacio);
		
		try{
			// The shared singleton is configured with this activity, operacio and the computed
			// sizes before either load call below draws into zv_mapa.
			BitmapManager.INSTANCE.vaciarCache();

			BitmapManager.INSTANCE.setAct(this);
			BitmapManager.INSTANCE.setOperacio(operacio);
			BitmapManager.INSTANCE.setWidth(display.getWidth());
			BitmapManager.INSTANCE.setHeightBitmap(HeightMapa);
			BitmapManager.INSTANCE.setHeightTotal(HeightMapa);
			BitmapManager.INSTANCE.setFactorMultiplicador(factorMultiplicador);
			// Photos reached by code are loaded from their URL; photos picked from the saved list
			// are decoded from their local file.
			if(operacioFrom == gc.DESCARGASOBTENER)
				BitmapManager.INSTANCE.loadBitmapWithoutWH(gc.celdaDescarga.getImg(), zv_mapa,0 ,0);
			else
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, halving memory,
				// and inScaled false stops density scaling of the decoded size.
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inScaled = false;   
				BitmapManager.INSTANCE.putBitmap("", zv_mapa, 32, 32,BitmapFactory.decodeFile(gc.celdaDescarga.getFil().getAbsolutePath(),options));
			}
		}				
		catch(Exception e)
		{
			System.out.println("Problem bitmap "+e.getMessage());
		}catch(OutOfMemoryError eo)
		{
			// OutOfMemoryError is an Error, not an Exception, so it needs this separate catch; the
			// user is told and a collection is requested.
			Toast.makeText(this, getResources().getString(R.string.error_descargas_out_memoria), Toast.LENGTH_LONG).show(); 
			System.gc();
			System.out.println("Problem bitmap "+eo.getMessage());
		}
		
		
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Any result from the share chooser, a cancel included, closes this screen.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		finish();
	}
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	   // onBackPressed exists only from API level 5, so on older releases the back key is
    	   // routed to it here; the SDK string is parsed as an integer.
    	   if (Integer.parseInt(Build.VERSION.SDK) < 5
    			    && keyCode == KeyEvent.KEYCODE_BACK
    			    && event.getRepeatCount() == 0) {
    			        Log.d("CDA", "onKeyDown Called");
    			        onBackPressed();
    			   }

    			    return super.onKeyDown(keyCode, event);
    			}
    
	/**
	 * Writes gc.bm_imagen as a quality-100 JPEG and records the outcome in fileSave. Remote photos
	 * get a new file named celdaDescarga.getText1() plus ".jpg" in a fixed folder on external
	 * storage; local photos overwrite the file they were opened from. Even if creating the new
	 * file throws, the write is still tried and its result decides fileSave; a failed write
	 * deletes the file.
	 */
	public void saveBitmap()
	{
		System.out.println("ENTRA SAVE");
		
		if(operacioFrom == gc.DESCARGASOBTENER)
		{
			try 
			{
				System.out.println("ENTRA try");
	
				File root = Environment.getExternalStorageDirectory();
	
				System.out.println("MEM 1 Usable "+root.getUsableSpace()+" total "+root.getTotalSpace()+" free "+root.getFreeSpace());
	
				File rootPath = new File(root, "portaventurafiles");
				if(!rootPath.exists())
					rootPath.mkdirs();
				fImagen = new File(rootPath,gc.celdaDescarga.getText1()+".jpg");
				fImagen.createNewFile();
				fileSave = true;
			} catch (IOException e1) {
				System.out.println("ENTRA catch "+e1.getMessage());
				fileSave = false;
			}
		}
		else
			fImagen = gc.celdaDescarga.getFil();
		
		folderExists(fImagen);
		
		try{
			
			System.out.println("ENTRA try 2");
			
			FileOutputStream out = new FileOutputStream(fImagen);
			// The stream is closed in finally, so a compress failure still releases the file
			// before the catch deletes it.
			try{ gc.bm_imagen.compress(Bitmap.CompressFormat.JPEG, 100, out); }finally{ out.close(); }
			System.out.println(fImagen.getAbsolutePath());
			fileSave = true;
		} catch(Exception e){
			System.out.println("ENTRA 2 catch "+e.getMessage());
			fImagen.delete();
			fileSave = false;
		}
	}

	public void mostrarError()
    {
		// DescargasActivity.onResume checks this flag to show the out-of-memory message once the
		// list screen returns.
		gc.errorDescarga = 1;
		// Sin esto la siguiente imagen que cargue BitmapManager se guardaria como foto
		BitmapManager.INSTANCE.setAct(null);
		BitmapManager.INSTANCE.setOperacio(0);
		System.out.println("Entrar error mostrar error");
    	finish();
    }
	
	/**
	 * Creates the missing parent folders of the given file; the file itself is not created here.
	 */
	private static void folderExists(File dir)
	{
		System.out.println("-=-=- : "+dir.getAbsolutePath());

		if(!dir.getParentFile().exists())
		{
			dir.getParentFile().mkdirs();
		}
	}
	
	public void onBackPressed() {
	   Log.d("CDA", "onBackPressed Called");
	   finish();
	}
	
	protected void onPause()
	{
		super.onPause();
		// Requests a collection whenever the screen leaves the foreground, as the photo bitmap can
		// be large.
		System.gc();
	}
	
	protected void onDestroy()
	{
	    super.onDestroy();
		System.gc();
	}

	/**
	 * Opens MenuActivity instead of building an options menu; returning false keeps the system
	 * menu from showing.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		Intent intent = new Intent();
		intent.setClass(this, MenuActivity.class);
		startActivity(intent);
		return false;
	}
	
}
