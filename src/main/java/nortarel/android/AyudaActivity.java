package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

public class AyudaActivity extends Activity {
	private View app;
	private Tabbar tab;
	private GeneralController gc;
	private Navigationback navback;
	
	private List<Celda> celdasresultado;
	private BDController bd;
	private Thread ws;
	private ImageButton ib_flecha_left;
	private ImageButton ib_flecha_right;
	private int idioma;
	private TextView tv_navmap_titulo;
	private TextView tv_titulo;
	private TextView tv_text;
	private TextView tv_numero;
	
	private int ayudaActual;
	private int numAyuda;
	
	private int operacio;
	
	GoogleAnalyticsTracker tracker; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ayuda);

		tracker = GoogleAnalyticsTracker.getInstance();
        if(tracker!= null) {
        	tracker.startNewSession("UA-00000000-0", 10, this);
        }
        
    	// Analytics errors are ignored so the help screen still opens.
    	try{
    		//especificamos la path del tracker
    		tracker.trackPageView("/android/ayuda");
    		
    	}catch(Exception e){}
		//creamos la instancia del GeneralController
		gc = GeneralController.getInstance();
		
		//andamos el layout general de la vista
		app = findViewById(R.id.app);
		//inicializamos el tabbar. Hay que pasarle le la vista de la cabecera
		tab = new Tabbar(app,this);
        //inicializamos el navigationback. Hay que pasarle le la vista de la cabecera
        navback = new Navigationback(app,this);
		
		tv_navmap_titulo = (TextView)findViewById(R.id.tv_navigationmap_seccion);
		
		//recogemos la variable id del resources para saber el idioma actual del terminal
		idioma = Integer.parseInt(getResources().getString(R.string.idioma));
		
		//inicializamos el botón izquierdo del navegador de la ayuda
		ib_flecha_left = (ImageButton) findViewById(R.id.ib_flecha_left);
		//inicializamos el botón derecho del navegador de la ayuda
		ib_flecha_right = (ImageButton) findViewById(R.id.ib_flecha_right);
		
		//evento clic en el boton izquierdo del navegador de la ayuda
		ib_flecha_left.setOnClickListener(new View.OnClickListener() { 
	    	//evento clic
	        public void onClick(View v) {
	        	//decrementamos la pagina de ayuda que se mostrará
	        	ayudaActual--;
	        	//si hemos llegado al principio volvemos a enlazar el en fin
	        	if (ayudaActual==0) ayudaActual=numAyuda;
	        	Log.v("zonaActual",String.valueOf(ayudaActual));
	        	//mostramos la nueva pagina de ayuda
				mostrarResultadosUI();
	        }
	    });
		
		//evento clic en el boton derecho del navegador de la ayuda
		ib_flecha_right.setOnClickListener(new View.OnClickListener() { 
	    	//evento clic
	        public void onClick(View v) {
	        	//incrementamos la pagina de ayuda que se mostrará
	        	ayudaActual++;
	        	//si hemos llegado al final volvemos a enlazar con el principio
	        	if (ayudaActual>numAyuda) ayudaActual=1;
	        	Log.v("zonaActual",String.valueOf(ayudaActual));
	        	//mostramos la nueva pagina de ayuda
				mostrarResultadosUI();
	        }
	    });
			
		//lanzamos el listado
		obtenerresultados();
	}
	
	private void obtenerresultados(){
		//creamos un nuevo listado
		celdasresultado = new ArrayList<Celda>();
		
		// These views must be looked up before cargarResultadosBD, because it ends by calling
		// mostrarResultadosUI, which writes to them.
		tv_numero = (TextView)findViewById(R.id.tv_numero);
		tv_titulo = (TextView)findViewById(R.id.tv_titulo);
		tv_text = (TextView)findViewById(R.id.tv_text);
		
		cargarResultadosBD();
	}
	
	public void cargarResultadosBD(){
		//montamos las paginas de ayuda a partir de los recursos

		Celda aux = new Celda();
		aux.setId(1);
		aux.setText1(getString(R.string.ayuda_titulo_1));
		aux.setText2(getString(R.string.ayuda_text_1));
		celdasresultado.add(aux);
		
		Celda aux1 = new Celda();
		aux1.setId(2);
		aux1.setText1(getString(R.string.ayuda_titulo_2));
		aux1.setText2(getString(R.string.ayuda_text_2));
		celdasresultado.add(aux1);
		
		Celda aux2 = new Celda();
		aux2.setId(3);
		aux2.setText1(getString(R.string.ayuda_titulo_3));
		aux2.setText2(getString(R.string.ayuda_text_3));
		celdasresultado.add(aux2);
		
		Celda aux3 = new Celda();
		aux3.setId(4);
		aux3.setText1(getString(R.string.ayuda_titulo_4));
		aux3.setText2(getString(R.string.ayuda_text_4));
		celdasresultado.add(aux3);
		
		Celda aux4 = new Celda();
		aux4.setId(5);
		aux4.setText1(getString(R.string.ayuda_titulo_5));
		aux4.setText2(getString(R.string.ayuda_text_5));
		celdasresultado.add(aux4);
		
		Celda aux5 = new Celda();
		aux5.setId(6);
		aux5.setText1(getString(R.string.ayuda_titulo_6));
		aux5.setText2(getString(R.string.ayuda_text_6));
		celdasresultado.add(aux5);
		
		// Must equal the number of cells added above, because mostrarResultadosUI reads
		// celdasresultado at ayudaActual-1.
		numAyuda = 6;
		ayudaActual = 1;
		
		mostrarResultadosUI();
	}
	
	public void mostrarResultadosUI(){
		// ayudaActual is 1-based and must stay within 1..numAyuda or get() throws.
		Celda celdaAux = celdasresultado.get(ayudaActual - 1);
		// For page 2 of 6 this shows the section title followed by "(2 <comun_de> 6)".
		tv_navmap_titulo.setText(getResources().getString(R.string.navmap_ayuda) + " (" + ayudaActual + " " + getResources().getString(R.string.comun_de) + " " + numAyuda + ")");
		// The cell id, 1 to 6, is shown as the page number.
		tv_numero.setText(String.valueOf(celdaAux.getId()));
		tv_titulo.setText(celdaAux.getText1());
		tv_text.setText(celdaAux.getText2());
	}
	
	protected void onPause() { 
	     super.onPause();
	     System.gc();
	}
	
	protected void onDestroy() { 
	     super.onDestroy();
	     System.gc();
	}
	
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
	   //instanciamos un intent
   		Intent intent = new Intent();
   		//pasamos la referencia de la activity actual. y la activity a la que se quiere dirijir a través del intent
   		intent.setClass(this, MenuActivity.class);
   		//comenzamos la nueva activity
   		startActivity(intent);
      // The menu key opens MenuActivity instead of showing an options menu.
      return false;
   }
}
