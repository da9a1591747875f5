/*
 * Two-tab screen for photos: one tab takes a photo code and opens DescargaDetalleActivity on a URL
 * built from it, and the other lists the files saved in a fixed folder on external storage as a
 * grid. Each tab switch sets operacio, swaps which panel is visible and calls obtenerresultados,
 * which resets the result state and passes this activity to gc.llencarWebService.
 * cargarResultadosBD fills celdasresultado and error from the folder, and mostrarResultadosUI
 * shows them. Both need obtenerresultados to have run first, because it creates the list and looks
 * up the grid. The chosen photo reaches the detail screen through gc.celdaDescarga together with
 * an "operacio" extra.
 */
package nortarel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DescargasActivity extends Activity {
	   
	private GeneralController gc;
	private View app,ll_sub_bt_right,ll_sub_bt_left,ll_contenido_sec;
	private int operacio;
	private Tabbar tab;
	private Navigationback navback;
	private Resultado res;
	private BDController bd;
	private TextView tv_navmap_titulo;
	private String id;
	private LinearLayout.LayoutParams lp;
	private List<Celda> celdasresultado,celdasinfo;
	private GridView gv_descargas;
	private ArrayList<Resultado> resultados; 
	private boolean mostrarResultados;
	/**
	 * Codes stored in error; 0 means none was recorded.
	 */
	final int ERROR_NO_FOTOS = 1;
	final int ERROR_NO_ACCESO_SD = 2;
	private int error;
	private ScrollView sv_contenido_pri;
	private Button b_descargar;
	private EditText et_codigo;
	GoogleAnalyticsTracker tracker;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.descargas);
		
		tracker = GoogleAnalyticsTracker.getInstance();
		
		if (tracker != null)
			tracker.startNewSession("UA-XXXXXXXX-X",10, this);

		try{
		tracker.trackPageView("/android/descargas_descargar");
		}catch(Exception e){}
		
		app = findViewById(R.id.app);
		
		gc = GeneralController.getInstance();
		tab = new Tabbar(app,this);
		navback = new Navigationback(app,this);
		tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(getResources().getString(R.string.navmap_descargas));
		
		ll_sub_bt_left = findViewById(R.id.ll_submenu_boton_left);
		ll_sub_bt_right = findViewById(R.id.ll_submenu_boton_right);
		
		// The screen opens on the code-entry tab, and nothing is requested until a tab is tapped.
		operacio = gc.DESCARGASOBTENER;

		sv_contenido_pri = (ScrollView) findViewById(R.id.sv_contenido_pri);
		ll_contenido_sec = findViewById(R.id.ll_contenido_sec);
	
		ll_sub_bt_left.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// Each tab lights its own button and dims the other before switching the visible
				// panel.
				gc.cambiarBackgroundImg(DescargasActivity.this, R.id.ll_submenu_boton_left,R.drawable.fondo_boton_submenu_atracciones_left_on);
				gc.cambiarBackgroundImg(DescargasActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_off);
				
				sv_contenido_pri.setVisibility(View.VISIBLE);
				ll_contenido_sec.setVisibility(View.GONE);
				
				operacio = gc.DESCARGASOBTENER;
				try{
				tracker.trackPageView("/android/descargas_descargar");
				}catch(Exception e){}
				obtenerresultados();
			}
		});
		
		ll_sub_bt_right.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				gc.cambiarBackgroundImg(DescargasActivity.this, R.id.ll_submenu_boton_left,R.drawable.fondo_boton_submenu_atracciones_left_off);
				gc.cambiarBackgroundImg(DescargasActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_on);
				
				sv_contenido_pri.setVisibility(View.GONE);
				ll_contenido_sec.setVisibility(View.VISIBLE);
				
				operacio = gc.DESCARGASMISDESCARGAS;
				try{
				tracker.trackPageView("/android/descargas_mis_fotos");
				}catch(Exception e){}
				obtenerresultados();
			}
		});
		
		b_descargar = (Button) findViewById(R.id.b_descargar);
		et_codigo = (EditText) findViewById(R.id.et_codigo);
		
		b_descargar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				String codigo = et_codigo.getText().toString();
				
				// Blank or whitespace-only input shows an alert instead of opening the detail
				// screen.
				if(codigo.trim().equals(""))
				{
					AlertDialog.Builder dialog = new AlertDialog.Builder(DescargasActivity.this);
					dialog.setMessage(getResources().getString(R.string.error_descargas));
					dialog.show();
				}
				else
				{
					// For code ABCD123XY the path parts are ABCD, 123 and FullRes/XY.jpg; a code
					// shorter than 7 characters makes substring throw, and the catch turns that
					// into an error toast.
					try{
						// La URL de la foto se compone a partir de los tramos del código
						String url = "http://www.ridephoto.com/RIDES/"+codigo.substring(0, 4)+"/"
								+ codigo.substring(4, 7)+"/FullRes/"+codigo.substring(7, codigo.length())+".jpg";
						System.out.println("URL "+url);
						gc.celdaDescarga.setImg(url);
						// text1 later names the saved file in DescargaDetalleActivity.saveBitmap.
						gc.celdaDescarga.setText1(codigo);
						gc.celdaDescarga.setText2(codigo.substring(7, codigo.length())+".jpg");
						try
						{
							tracker.trackEvent("descargas", "descargar-foto", "", 0);
						}catch(Exception e){}
						
						Bundle bund = new Bundle();
						// DESCARGASOBTENER makes the detail screen load the photo from the URL
						// instead of a local file.
						bund.putInt("operacio", gc.DESCARGASOBTENER);
						Intent intent = new Intent().putExtras(bund);
						intent.setClass(DescargasActivity.this, DescargaDetalleActivity.class);
						startActivity(intent);
					}catch(Exception e)
					{
						Toast.makeText(DescargasActivity.this, getResources().getString(R.string.error_descargas), Toast.LENGTH_LONG).show();
					}
				}

			}
		});
	}
	
	/**
	 * Resets the list, flag and error before every request; the grid is looked up only for the
	 * saved-photos tab, the only tab that fills it.
	 */
	private void obtenerresultados(){
		celdasresultado = new ArrayList<Celda>();
		
		mostrarResultados = false;
		error = 0;
		
		if(operacio == gc.DESCARGASMISDESCARGAS)
			gv_descargas = (GridView) findViewById(R.id.gv_descargas);
		
		gc.llencarWebService(this, operacio);
	}
	
	/**
	 * Rebuilds results only for the saved-photos tab: each regular file in the folder becomes a
	 * Celda holding that File, and subfolders are skipped. A missing or empty folder leaves
	 * mostrarResultados false and sets ERROR_NO_FOTOS; any exception sets ERROR_NO_ACCESO_SD.
	 * Items are added to the list created by obtenerresultados.
	 */
	public void cargarResultadosBD(){
		resultados = new ArrayList<Resultado>();
		
		
		if(operacio == gc.DESCARGASMISDESCARGAS)
		{
			try{
				System.out.println("ENTRA try");
				
				File root = Environment.getExternalStorageDirectory();

				File rootPath = new File(root, "portaventurafiles");
				
				if(rootPath.exists())
				    if(rootPath != null && rootPath.listFiles() != null)
					{
						for(File file : rootPath.listFiles())
						{
						    if( file.isFile() )
						    {
						    	Celda aux = new Celda();
						    	aux.setFil(file);
						    	celdasresultado.add(aux);
						        mostrarResultados = true;
						        Log.v("ooo", "path__="+file.getName());
						    }
						}
					}
				if(!mostrarResultados)
				{
					error = ERROR_NO_FOTOS;
				}
			} catch (Exception e1) {
				System.out.println("ENTRA catch "+e1.getMessage());
				error = ERROR_NO_ACCESO_SD;
			}
		}
	}

	/**
	 * For the saved-photos tab, shows a toast when nothing was found but still installs the
	 * adapter, so an empty result gives an empty grid.
	 */
	public void mostrarResultadosUI()
	{
		if(operacio == gc.DESCARGASMISDESCARGAS)
		{
			if(!mostrarResultados)
			{
				String mensaje = new String();
				// Any error other than ERROR_NO_FOTOS, including 0, shows the no-SD message.
				if(error == ERROR_NO_FOTOS)
					mensaje = getResources().getString(R.string.error_descargas_no_fotos);
				else
					mensaje = getResources().getString(R.string.error_descargas_no_acceso_sd);
				
				Toast.makeText(this, mensaje, Toast.LENGTH_LONG).show(); 
			}
			gv_descargas.setAdapter(new ListAdapter(this, 0, operacio,celdasresultado));
			gv_descargas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					// The tapped Celda is shared through the controller; with
					// DESCARGASMISDESCARGAS the detail screen decodes that cell's local file.
					gc.celdaDescarga = (Celda)parent.getItemAtPosition(position);
					
					Bundle bund = new Bundle();
					bund.putInt("operacio", gc.DESCARGASMISDESCARGAS);
					Intent intent = new Intent().putExtras(bund);
					intent.setClass(DescargasActivity.this, DescargaDetalleActivity.class);
					startActivity(intent);
				}
			});
		}
	}
	
	public void onResume()
	{
		super.onResume();
		
		// Set by DescargaDetalleActivity.mostrarError; it is cleared after the toast so the
		// message appears once.
		if(gc.errorDescarga == 1)
		{
			Toast.makeText(this, getResources().getString(R.string.error_descargas_out_memoria), Toast.LENGTH_LONG).show(); 
			gc.errorDescarga = 0;
		}
	}
	
	protected void onPause()
	{
		super.onPause();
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
