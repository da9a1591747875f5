package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Extra information screen for the show whose id, name and description the detail screen left in
 * gc. It lists that show's times grouped by weekday.
 */
public class EspectaculoMasInfoActivity extends Activity{

	// Seccions de la activity
    //    
    // tab          : Tabbar principal, que engloba tots els botons de la part inferior
    // app          : Vista principal del layout
    // lp           : Valor total de la finestra
    // navback      : Barra navigation map, conte el boto enrere i el mapa de navegacio
    
    GoogleAnalyticsTracker tracker;
    
	//Altres
    private View app;
    private Tabbar tab;
    private Navigationback navback;
	private LinearLayout.LayoutParams lp;
	private	GeneralController gc;
	private BDController bd;
	private int operacio;
	private boolean resultadosCargados;
	private GridView gv_info;
    private Horarios horario;
    private ListView lv_horarios;
    private View ll_mas_info;
    private int diaAplicar;
    private ArrayList<Resultado> resultados;
    private ArrayList<MatrizResultados> amr;
    private List<Celda> celdasresultado;
    private List<Celda> celdasinfo;
    private TextView tv_desc;
	private PopUpTextos poptext;
	private TextView tv_navmap_titulo;
	private int idioma;

    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {

        // Crida al metode de la classe pare
        super.onCreate(savedInstanceState);

        // Contingut per defecte de la clase (s'omplira posteriorment)
        setContentView(R.layout.espectaculo_mas_info);
        
        app = findViewById(R.id.app);
        
        //Instanciamos las globales
    	gc = GeneralController.getInstance();
    	
        //Layout tabbar
        tab = new Tabbar(app, this );
        tab.cambiarOpcionTab(R.id.ll_tab_espectaculos);
        
        //Obtenim idioma del sistema
    	idioma=Integer.parseInt(this.getResources().getString(R.string.idioma));

        navback = new Navigationback(app, this);
        tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);

        ll_mas_info = findViewById(R.id.ll_mas_info);
        
        // Instanciar el manejador de horarios
        horario = new Horarios(app, this);
        
        resultadosCargados=false;
        
        // 13 selects the schedule query.
        operacio = gc.DETALLEESPECTACULOINFO;
        obtenerresultados();
        
        ll_mas_info.setOnClickListener(new ListView.OnClickListener() {
			public void onClick(View v) {
				poptext = new PopUpTextos(app, EspectaculoMasInfoActivity.this, operacio);
				// Two line breaks are put before the description text.
				poptext.ponerTexto("<br /><br />"+gc.descripcion);

			}
		});
        
    }

    private void obtenerresultados() {
    	//Obtener los datos
    	gc.llencarWebService(this, operacio);
    	
        celdasresultado= new ArrayList<Celda>();
    }
    

	/**
	 * Must run before mostrarResultadosUI and cargarHorario, because tv_desc and lv_horarios are
	 * looked up here.
	 */
	public void cargarResultadosBD() {
		
		resultados = new ArrayList<Resultado>();
		
		bd = new BDController();
		
		// La BBDD combrova este valor per a saber quina
		// cridada es la que s'ha d'efectuar
		
		bd.conectar(operacio);
		
		bd.anadirParamString("id", gc.id);
		System.out.println("IDIOMA " + idioma);
		bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
		resultados = bd.lanzarConsulta();
		
        amr = new ArrayList<MatrizResultados>();
 
        String dia = new String();
        
        // Builds one entry per day in gc.diasSemana, in that order; rows whose day text matches
        // none of them are dropped.
        for (int i=0; i< gc.diasSemana.size(); i++){
        	dia = gc.diasSemana.get(i);
        	
        	MatrizResultados mr= new MatrizResultados();
        	mr.setTexto(dia);
        	
        	ArrayList<Resultado> results= new ArrayList<Resultado>();
        	
        	for (int j=0; j< resultados.size(); j++){
        		Resultado r = resultados.get(j);
        		if (r.getDiaSemana().equals(dia)){
        			results.add(r);
        			
        		}
        		
        	}
        	mr.setResults(results);

        	amr.add(mr);
        	
        }
        
        resultadosCargados = true;
        diaAplicar = 1;
        
        tv_desc = (TextView) this.findViewById(R.id.tv_desc_info);
        lv_horarios = (ListView) this.findViewById(R.id.lv_horarios);

	}
	

	public void mostrarResultadosUI(){
       	tracker = GoogleAnalyticsTracker.getInstance();
        
        if(tracker!=null) {
			tracker.startNewSession("UA-00000000-0", 10, EspectaculoMasInfoActivity.this);
        }
        	try{
        		tracker.trackPageView("/android/espectaculos_detalle/" + gc.nombreUbicacionActual + "/info");
        	}
        	catch(Exception e){}

        	// gc.nombreUbicacionActual must be non-null here, as it is upper-cased directly.
        	tv_navmap_titulo.setText(gc.nombreUbicacionActual.toUpperCase());
        	tv_desc.setText(gc.descripcion);

    cargarHorario(1);
	}
 
    /**
     * daplicar is one-based: 1 shows amr.get(0). Before results are loaded, only the day is
     * stored.
     */
    public void cargarHorario(int daplicar){
    	diaAplicar = daplicar;
    	if (resultadosCargados){
    		MatrizResultados mr = amr.get(diaAplicar-1);
            
            celdasresultado= new ArrayList<Celda>();
        	
        	for (int i = 0; i < mr.getResults().size(); i++) {
                Celda celdaAux = new Celda();
                Resultado r = mr.getResults().get(i);
                                
                // Each row id must parse as an integer.
                celdaAux.setId(Integer.parseInt(r.getId()));
                celdaAux.setText1(r.getHora());
                
                celdasresultado.add(celdaAux);
                
    		}
        	

        	
    	  	lv_horarios.setAdapter(new ListAdapter(this,R.id.tv_atracciones_tiempo, operacio, celdasresultado));

           	
    	
			// The list is given a fixed height that fits every row.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lv_horarios.getLayoutParams();
			lp.height = measureRealHeight(mr.getResults().size(), lv_horarios);
			lv_horarios.setLayoutParams(lp);
    	}
	}
    
    

    
    /**
     * Height in pixels for the given rows at 20 dp each, with no spacing between them. At density
     * 1.5 a row is 30 px (30.5 truncated), so 3 rows give 90 px and 0 rows give 0.
     */
    private int measureRealHeight (int rows, ListView grid)
    {
    	
    	//Scaling de la imageView
		double screenDensity = this.getResources().getDisplayMetrics().density;
    	int columnHeight = (int)(20.0 * screenDensity + 0.5);
    	
    	int heightCal = (columnHeight*rows)+((rows-1)*0);
    	
    	return heightCal;
    } 
    
	
    // onResume es la segona funcio cridada degut al cicle de vida  
    // de les activitys d'android. Aquesta funcio es cridada despres 
    // del onCreate i posteriorment per a cada execucio. Es interessant 
    // posar-la junt amb el seguent mètode onPause per optimitzar memoria
    
    @Override
    protected void onResume(){
        
    	super.onResume();
    	
        if(tab != null)
        	tab.cambiarOpcionTab(R.id.ll_tab_espectaculos);

    }
    
    // onPause es la primera funcio de fi de cicle en Android, el primer pas abans de 
    // destruir (onDestroy) la activity.
    
    @Override
    protected void onPause() {
         super.onPause();
         System.gc();
    }
    
    // onDestroy marca la destruccio de la activity
    
    @Override
    protected void onDestroy() {
         super.onDestroy();
         System.gc();
    }
    
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) 
    {
    	
        // Crear una nova instancia de Intent
        Intent intent = new Intent();
        
        // Assignam la activitat que es posara al intent
        intent.setClass(this, MenuActivity.class);

        startActivity(intent);
        return false;
    }     
      
}
