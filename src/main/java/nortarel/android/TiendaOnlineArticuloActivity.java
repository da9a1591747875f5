/*
 * Shows one online-store article and lets the user pay for it through a PayPal web checkout.
 * onCreate sets up navigation, analytics and the PayPal library, adds a checkout button with a
 * click handler that builds the payment request, reads the "codigo" extra and passes the
 * TIENDAONLINEARTICULO operation to the shared GeneralController. cargarResultadosBD loads the
 * article row and looks up the views. mostrarResultadosUI fills those views and sets precio, the
 * amount the click handler later posts. The click handler reads res and precio, so a press before
 * the data has loaded posts nothing.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.paypal.android.MECL.CheckoutButton;
import com.paypal.android.MECL.PayPal;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * Muestra el detalle de un articulo online (de una tienda):
 * 		- Imagen
 * 		- Nombre
 * 		- Precio
 * 		- Precio Oferta
 * 		- Descripcion
 * 		- Botón de Comprar-Pagar
 * 		- Tabbar
 */
public class TiendaOnlineArticuloActivity extends Activity {
    
    private GeneralController gc;
    private Tabbar tab;
    private Navigationback navback;
    private PayPal ppObj;
    private ArrayList<Resultado> resultados;
    private Resultado res;
    private View app,ll_contenido;
    private int idioma;
	private ProgressBar pb_cargando;

    private View ll_compartir;
    private GridView gv_info,gv_objetos;
    private ImageView iv_articulo_img;
    private TextView tv_nombre,tv_precio,tv_preciooferta, tv_tienda_online_horario, tv_tienda_online_desc;
    private BDController bd;
    private int operacio;
	private String codigo;
    private List<Celda> celdasresultado;
    private List<Celda> celdasinfo;
    private DetalleInfo detI;
    private LinearLayout.LayoutParams lp;
    private TextView tv_navmap_titulo;
    /**
     * The amount sent as itemprice; it stays 0 until mostrarResultadosUI parses a price.
     */
    private float precio = 0;
    private View ll_paypal, ll_comprar;
	private WebView wbPayPal;
    
	GoogleAnalyticsTracker tracker;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.out.println("Entra tienda online");
        setContentView(R.layout.tienda_online_articulo); //definimos el layout

    	app = findViewById(R.id.app);
    	pb_cargando = (ProgressBar) findViewById(R.id.pb_cargando);

        gc = GeneralController.getInstance();
        
        tracker = GoogleAnalyticsTracker.getInstance();
        if(tracker != null){
            tracker.startNewSession("YOUR_GA_TRACKING_ID", 10, this);
        }
        
        tab = new Tabbar(app,this);
        navback = new Navigationback(app,this);
        
        tv_navmap_titulo = (TextView) findViewById(R.id.tv_navigationmap_seccion);
        idioma = Integer.parseInt(getResources().getString(R.string.idioma));
        operacio = gc.TIENDAONLINEARTICULO;

        ll_paypal = findViewById(R.id.ll_paypal);

		//Configuracion del boton de PAYPAL
		if(ppObj == null) {
			// ppObj is a fresh field at this point, so this setup runs on every onCreate. It
			// requests a device reference token for the app id, passing a ResultDelegate callback,
			// and then sets the PayPal language from R.string.idioma_paypal.
			PayPal.fetchDeviceReferenceTokenWithAppID(this, "YOUR_PAYPAL_APP_ID", 1, new ResultDelegate());
			ppObj = PayPal.getInstance();
			ppObj.setLanguage(getResources().getString(R.string.idioma_paypal));
		}

		View.OnClickListener payClick = new View.OnClickListener(){
			public void onClick(View v) {												
				// Purchases are only allowed when gc.onesta equals gc.DINTREPARC; otherwise a
				// toast with the atracciones_detalle_info_fuera text is shown.
				if(gc.onesta == gc.DINTREPARC){
					if(res!=null){
						try{tracker.trackEvent("tiendas", "comprar", res.getNombre() ,3);}catch(Exception ignored){}
						try{tracker.trackPageView("/android/tiendas/pago_"+res.getNombre());}catch(Exception ignored){}

						// The whole screen is replaced by a JavaScript-enabled WebView that runs
						// the payment pages, so the article layout is no longer visible after
						// this.
						wbPayPal = new WebView(TiendaOnlineArticuloActivity.this);
						wbPayPal.getSettings().setJavaScriptEnabled(true);
						setContentView(wbPayPal);		
						wbPayPal.setWebChromeClient(new WebChromeClient());
						wbPayPal.setWebViewClient(new WebViewClient() {
							// The payment site signals its outcome through the URL. A URL
							// containing "cancel.php" shows the cancelled toast and closes the
							// activity. One containing "compraok.php" logs a confirmation page
							// view, shows the success toast and closes it. Returning false lets
							// the WebView load the URL itself.
							public boolean shouldOverrideUrlLoading(WebView view, String url){
								System.out.println("SO "+url);
								if(url.contains("cancel.php")){ Toast.makeText(TiendaOnlineArticuloActivity.this, getResources().getString(R.string.tienda_compra_cancelada), Toast.LENGTH_LONG).show(); finish(); }
								else if(url.contains("compraok.php")){ try{tracker.trackPageView("/android/tiendas/confirmacion_compra_"+res.getNombre());}catch(Exception ignored){}Toast.makeText(TiendaOnlineArticuloActivity.this, getResources().getString(R.string.tienda_compra_correcta), Toast.LENGTH_LONG).show(); finish(); }
								return false;
							}
							
							// Repeats the same URL checks when a page starts loading, so loads
							// that do not pass through shouldOverrideUrlLoading, such as the
							// initial POST, are caught as well.
							public void onPageStarted(WebView view, String url, Bitmap favicon){
								System.out.println("OPS "+url);
								if(url.contains("cancel.php")){ Toast.makeText(TiendaOnlineArticuloActivity.this, getResources().getString(R.string.tienda_compra_cancelada), Toast.LENGTH_LONG).show(); finish(); }
								if(url.contains("compraok.php")){ try{tracker.trackPageView("/android/tiendas/confirmacion_compra_"+res.getNombre());}catch(Exception ignored){}Toast.makeText(TiendaOnlineArticuloActivity.this, getResources().getString(R.string.tienda_compra_correcta), Toast.LENGTH_LONG).show(); finish(); }
							}
							
							public void onPageFinished(WebView view, String url, Bitmap fav){
								System.out.println("OPF "+url);
								if(url.contains("cancel.php")){ Toast.makeText(TiendaOnlineArticuloActivity.this, getResources().getString(R.string.tienda_compra_cancelada), Toast.LENGTH_LONG).show(); finish(); }
								if(url.contains("compraok.php")){ try{tracker.trackPageView("/android/tiendas/confirmacion_compra_"+res.getNombre());}catch(Exception ignored){} Toast.makeText(TiendaOnlineArticuloActivity.this, getResources().getString(R.string.tienda_compra_correcta), Toast.LENGTH_LONG).show(); finish(); }			
							}
						});

						new BigDecimal(precio);
						String url = new String("https://payments.example/process.php?");
						// el nombre se codifica para que no rompa los parametros del formulario
						String nombre = String.valueOf(res.getNombre());
						try{ nombre = URLEncoder.encode(nombre, "UTF-8"); }catch(UnsupportedEncodingException ignored){}
						// Form fields: itemname, itemprice as the float text of precio (15.0f
						// gives "15.0"), itemnumber as the article code, and drt as
						// gc.paypalDeviceToken.
						String postData = "";
						postData = postData+"itemname="+nombre;
						postData = postData+"&itemprice="+precio;
						postData = postData+"&itemnumber="+res.getCodigo();
						postData = postData+"&drt="+gc.paypalDeviceToken;

						// postUrl takes the request body as bytes, so the form string is converted
						// with UTF-8.
						wbPayPal.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
						wbPayPal.requestFocus(View.FOCUS_DOWN);
					}
				}else{ Toast.makeText(TiendaOnlineArticuloActivity.this, getResources().getString(R.string.atracciones_detalle_info_fuera), Toast.LENGTH_LONG).show(); }
			}
		};

		//Inicializamos el boton de paypal: le otorgamos evento y lo añadimos al layout creado en el xml
		CheckoutButton launchPayPalButton = ppObj.getCheckoutButton(this, 0, 0);
		// The checkout button sits at the bottom left of its parent with a 10 px bottom margin.
		// ll_paypal must be a ViewGroup for the cast when the button is added.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.bottomMargin = 10;
		launchPayPalButton.setLayoutParams(params);
		launchPayPalButton.setOnClickListener(payClick);
		((ViewGroup)ll_paypal).addView(launchPayPalButton);

    	try{
        	// Missing extras make getExtras() null and the call throw, which leaves codigo empty.
        	codigo = getIntent().getExtras().getString("codigo");
    	}catch(Exception e){codigo = "";}
    	
    	obtenerresultados();
    }
    
    private void obtenerresultados(){
    	gc.llencarWebService(this, operacio);
    }
  
	/**
	 * Looks up the article by code and language and keeps only the first row; with no rows res
	 * keeps its previous value, null on a fresh activity. The views are found here, so this must
	 * run before mostrarResultadosUI.
	 */
	public void cargarResultadosBD() {
		resultados = new ArrayList<Resultado>();
		
		bd = new BDController();
		bd.conectar(operacio);
		bd.anadirParamString("codigo", codigo);
		bd.anadirParamString("idioma", gc.strIdiomas.get(idioma-1));
		resultados = bd.lanzarConsulta();
		System.out.println("RESULTADOS SIZE: "+resultados.size());
		if (resultados.size() > 0)
			res = resultados.get(0);

		iv_articulo_img = (ImageView)findViewById(R.id.iv_articulo_img);
		tv_nombre = (TextView)findViewById(R.id.tv_nombre);
		tv_precio = (TextView)findViewById(R.id.tv_precio);
		tv_preciooferta = (TextView)findViewById(R.id.tv_preciooferta);
		tv_tienda_online_horario = (TextView)findViewById(R.id.tv_tienda_online_horario);
		tv_tienda_online_desc = (TextView)findViewById(R.id.tv_tienda_online_desc);
		ll_comprar = findViewById(R.id.ll_comprar);
		
	}
	
	public void mostrarResultadosUI(){
		// Hides the loading indicator and sets the section title even when no article was found.
		pb_cargando.setVisibility(View.GONE);
		tv_navmap_titulo.setText(getResources().getString(R.string.navmap_tiendaonline));
		if (res!=null){
			tv_nombre.setText(res.getNombre());
			
			try{tracker.trackPageView("/android/tiendas/detalle_"+res.getNombre());}catch(Exception e){}

            try{
            	// With no offer (the offer price parses to 0), the normal price goes into the
            	// offer field. Otherwise the normal price is struck through and both prices are
            	// shown. Example: precio "20" and oferta "15" show a struck "20€" and "15€" and
            	// set precio to 15.0. Oferta "0" shows "20 €" and sets precio to 20.0. If a value
            	// fails to parse, the catch leaves precio at its previous value.
            	if(Float.parseFloat(res.getPrecioOferta())==0){ tv_preciooferta.setText(res.getPrecio()+" \u20ac");}
            	else{ tv_precio.setPaintFlags(tv_precio.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); tv_precio.setText(res.getPrecio()+"\u20ac"); tv_preciooferta.setText(res.getPrecioOferta()+"\u20ac");}
            	// se paga el precio de oferta cuando lo hay
            	precio = Float.parseFloat(Float.parseFloat(res.getPrecioOferta())==0 ? res.getPrecio() : res.getPrecioOferta());
            }catch(Exception e){}

            // The opening hours and description come from fixed string resources, not from the
            // article row.
            tv_tienda_online_horario.setText(R.string.tienda_horario);
            tv_tienda_online_desc.setText(R.string.tienda_serviciopickup);
            try{BitmapManager.INSTANCE.loadBitmap(res.getImagen(), iv_articulo_img, 140, 140);}catch(Exception e){}
			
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
