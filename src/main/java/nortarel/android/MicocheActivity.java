/*
 * Map screen that saves the device's current coordinates, held by the GeneralController singleton,
 * as the car's position, and later shows that saved spot with its distance from the current
 * location. Two submenu buttons switch modes. Marking mode shows a popup whose button saves the
 * position. Locating mode refreshes the location and redraws the car marker. Each mode change
 * clears the map overlays and passes the operation code to the Localizacion helper. The
 * coordinates live as floats under two keys in the singleton's preferences wrapper, and a 0,0 pair
 * counts as no fix or nothing saved.
 */
package nortarel.android;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class MicocheActivity extends MapActivity 
{
		private MapView mapView;
		private GeneralController gc;
		private Localizacion loc;
		private View app;
		private int operacio;
		private boolean marcar;
		private Tabbar tab;
		private Navigationback navback;
		private GlobusMapa ubicacioActual;
		private List<Celda>celdasresultado;
		private ListView lv_espectaculos;
		private ImageView iv_popup_cancelar_micoche;
		private View ll_sub_bt_left,ll_sub_bt_right,ll_popup_micoche;
		private Button b_marcar;
		private Thread ws;
		private TextView tv_navmap_titulo;
		GoogleAnalyticsTracker tracker;
		private double LatitudCoche,LongitudCoche;
		private ScrollView sv_contenido_pri,sv_contenido_sec;
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
  		     super.onCreate(savedInstanceState);
		     setContentView(R.layout.micoche);	   
		     tracker = GoogleAnalyticsTracker.getInstance();
		     if(tracker!=null){
					tracker.startNewSession("UA-00000000-0", 10,this); 
			 }

		     gc = GeneralController.getInstance();
		     
		     // The wrapper is created lazily if no other screen has created it yet. This must
		     // happen before obtenerresultados at the end of onCreate, because recogerDatosCoche
		     // reads gc.mobileData without a null check.
		     if (gc.mobileData == null)
					gc.mobileData = new ObscuredSharedPreferences( 
							this, this.getSharedPreferences("NORTAREL_PREF_FILE", 
							Context.MODE_PRIVATE));
		     app=findViewById(R.id.app);
		     tab = new Tabbar(app,this);
		     navback=new Navigationback(app,this);
		     tv_navmap_titulo = (TextView)findViewById(R.id.tv_navigationmap_seccion);
			 tv_navmap_titulo.setText(R.string.navmap_micoche);
			 ll_sub_bt_left = findViewById(R.id.ll_submenu_boton_left);
			 ll_sub_bt_right = findViewById(R.id.ll_submenu_boton_right);
			 ll_popup_micoche = findViewById(R.id.ll_popup_micoche);
		     b_marcar = (Button)findViewById(R.id.b_marcar);
		     // 38: mark the car's position
		     operacio=gc.MICOCHEMARCAR;
		     
		     try{
		    	tracker.trackPageView("/android/donde_esta_mi_coche_marcar");
		     }catch(Exception e)
			{}
		     // Zero in both fields means no car position has been read yet. recogerDatosCoche
		     // overwrites both from preferences.
		     LatitudCoche=0; LongitudCoche=0;
		     iv_popup_cancelar_micoche =(ImageView) findViewById(R.id.iv_popup_cancelar_micoche);

				iv_popup_cancelar_micoche.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) 
					{		
						System.out.println("CANCELAR");
						ll_popup_micoche.setVisibility(View.GONE);	

					}  
				});
			 // Marking mode highlights the left button, shows the save popup, and redraws the
			 // stored car marker underneath it.
			 ll_sub_bt_left.setOnClickListener(new View.OnClickListener()
			 {
					@Override
					public void onClick(View v) 
					{		
						try{
							tracker.trackEvent("mi_coche",  "marcar", "", 1);
						}catch(Exception e)
						{}
						gc.cambiarBackgroundImg(MicocheActivity.this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_on);
						gc.cambiarBackgroundImg(MicocheActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_off);
						ll_popup_micoche.setVisibility(View.VISIBLE);		
						operacio=gc.MICOCHEMARCAR;
						try{
							tracker.trackPageView("/android/donde_esta_mi_coche_marcar");
						}catch(Exception e)
						{}
						mapView.getOverlays().clear();
						mapView.removeAllViews();
						loc.setOperacion(operacio);
						obtenerresultados();
					}			 
			 });
			
			 // Locating mode hides the popup and asks the helper for a location. It then redraws
			 // the car marker: obtenerresultados and situarUbicacionCoche each clear the overlays
			 // first, so the map ends up with a single marker.
			 ll_sub_bt_right.setOnClickListener(new View.OnClickListener()
			 {
					@Override
					public void onClick(View v) 
					{		
						try{
							tracker.trackEvent("mi_coche",  "localizar", "", 1);
						}catch(Exception e)
						{}
						gc.cambiarBackgroundImg(MicocheActivity.this, R.id.ll_submenu_boton_left, R.drawable.fondo_boton_submenu_atracciones_left_off);
						gc.cambiarBackgroundImg(MicocheActivity.this, R.id.ll_submenu_boton_right, R.drawable.fondo_boton_submenu_atracciones_right_on);
						ll_popup_micoche.setVisibility(View.GONE);
						// 39: locate the car
						operacio=gc.MICOCHELOCALIZAR;
						try{
							tracker.trackPageView("/android/donde_esta_mi_coche_localizar");
						}catch(Exception e)
						{}
						mapView.getOverlays().clear();
						mapView.removeAllViews();
						loc.setOperacion(operacio);
						loc.getLocation();
						obtenerresultados();
						situarUbicacionCoche();
					}			 
			 });		
			 
			 // The confirmation toast appears only when a position was actually written. The popup
			 // closes in either case.
			 b_marcar.setOnClickListener(new View.OnClickListener()
			 {
					@Override
					public void onClick(View v) 
					{		
						try{
							tracker.trackEvent("mi_coche",  "marcar", "", 1);
						}catch(Exception e)
						{}
						if(guardarPosicionCoche())
							Toast.makeText(MicocheActivity.this, getResources().getString(R.string.micoche_guardado), Toast.LENGTH_LONG).show();	
						ll_popup_micoche.setVisibility(View.GONE);
					}			 
			 });
			
			// mapView and loc are assigned here, after the listeners are set. This works because
			// the listeners touch these fields only when clicked. obtenerresultados must come
			// after mapView is assigned because it draws on the map.
			marcar=true;
			mapView=(MapView)findViewById(R.id.map);
			mapView.setBuiltInZoomControls(true);
			loc = new Localizacion(this,operacio);
			loc.getLocation();
			obtenerresultados();
	 }
		
		
		/**
		 * Currently only draws the saved car location; both onCreate and the mode buttons go
		 * through here.
		 */
		private void obtenerresultados()
		{
			situarUbicacionCoche();
		}
		/**
		 * Required by MapActivity; this screen never displays a route.
		 */
		protected boolean isRouteDisplayed()
		{
			return false;
		}
		
		public void marcar()
		{
		}
		/**
		 * When both current coordinates are zero, the method shows a no-signal toast, writes
		 * nothing and returns false. Otherwise each coordinate is narrowed to float and committed
		 * in its own edit. For example, a latitude of 0 and longitude of 2.0 is stored and returns
		 * true, because only the exact 0,0 pair is rejected.
		 */
		protected boolean guardarPosicionCoche(){
			System.out.println("gc.lat " +gc.LATITUDACTUAL + "gc.lon "  + gc.LONGITUDACTUAL);
			if (gc.mobileData == null)
				gc.mobileData = new ObscuredSharedPreferences( 
						this, this.getSharedPreferences("NORTAREL_PREF_FILE", 
						Context.MODE_PRIVATE));
			if(gc.LATITUDACTUAL==0&&  gc.LONGITUDACTUAL==0) Toast.makeText(this, getResources().getString(R.string.error_micoche_senal), Toast.LENGTH_LONG).show();	
			else
			{
				gc.mobileData.edit().putFloat("micochelatitud",(float) gc.LATITUDACTUAL).commit();
				gc.mobileData.edit().putFloat("micochelongitud",(float) gc.LONGITUDACTUAL).commit();
				
			}
			return gc.LATITUDACTUAL!=0 || gc.LONGITUDACTUAL!=0;
		}
		
		/**
		 * Reads both floats with a default of 0. If neither was ever saved, an error toast appears
		 * but the 0,0 values are still used, so the marker is drawn at that point.
		 */
		private void recogerDatosCoche(){
			
			System.out.println("gc.lat " +gc.LATITUDACTUAL + "gc.lon "  + gc.LONGITUDACTUAL);
			LatitudCoche = gc.mobileData.getFloat("micochelatitud",0);
			LongitudCoche = gc.mobileData.getFloat("micochelongitud",0);
			if(LatitudCoche==0&&  LongitudCoche==0) Toast.makeText(this, getResources().getString(R.string.error_micoche), Toast.LENGTH_LONG).show();	

			System.out.println("lat "+LatitudCoche +"lon "+LongitudCoche);
		}
		
		
		/**
		 * Replaces every overlay with one marker at the saved car position. The marker's text is
		 * the straight-line distance in metres from gc.locationActual, truncated to int: 153.7 m
		 * becomes 153. gc.locationActual must be non-null here.
		 */
		private void situarUbicacionCoche(){
			recogerDatosCoche();
			mapView.getOverlays().clear();
			mapView.removeAllViews();
		 	List<Overlay> mapOverlays = mapView.getOverlays();   	
			Drawable drawable = this.getResources().getDrawable(R.drawable.ic_ubicacion_on);
			GlobusMapa itemizedoverlay = new GlobusMapa(drawable, this,mapView);
			Location ubFi = new Location("");
			ubFi.setLatitude(LatitudCoche);
			ubFi.setLongitude(LongitudCoche);
			int dist = (int)gc.locationActual.distanceTo(ubFi);
			
			// GeoPoint takes microdegrees: 41.0869 becomes 41086900 after multiplying by 1E6 and
			// truncating.
			GeoPoint point = new GeoPoint((int)(LatitudCoche*1E6),(int)(LongitudCoche*1E6)); 
			OverlayItem overlayitem = new OverlayItem(point, "Hola!",dist + (" "+ getResources().getString(R.string.micoche_distancia_mandando)));
			itemizedoverlay.addOverlay(overlayitem);
			mapOverlays.add(itemizedoverlay);
			mapView.getController().animateTo(point);
			mapView.getController().setZoom(17);
		}
		/**
		 * Keeps one current-position marker. The previous one is tracked in ubicacioActual and
		 * removed before a new marker is built from the singleton's current latitude and
		 * longitude.
		 */
		public void ubicacionActual(){
			System.out.println("Ubicacio actual");
			if(ubicacioActual!=null)
			{
				mapView.getOverlays().remove(ubicacioActual);
				mapView.invalidate();
			}
			List<Overlay> mapOverlays = mapView.getOverlays();   	
			Drawable drawable = this.getResources().getDrawable(R.drawable.ic_ubicacion_off);
			ubicacioActual = new GlobusMapa(drawable, this,mapView);
			
			GeoPoint point = new GeoPoint((int)(gc.LATITUDACTUAL*1E6),(int)(gc.LONGITUDACTUAL*1E6)); 
			OverlayItem overlayitem = new OverlayItem(point, "UBICACIOACTUAL", "");
			ubicacioActual.addOverlay(overlayitem);
			mapOverlays.add(ubicacioActual);			
		}
		
		@Override
		protected void onPause() 
		{
			super.onPause();
			System.gc();
		}
		
		@Override
		protected void onDestroy() 
		{
			super.onDestroy();
			// loc is created only near the end of onCreate, so it is checked before
			// pararLocalizacion is called.
			if(loc!=null)
				loc.pararLocalizacion();
			System.gc();
		}
		
		/**
		 * The options-menu key opens the main menu screen instead. Returning false means no
		 * options menu is shown.
		 */
		@Override
		public boolean onCreateOptionsMenu(android.view.Menu menu)
		{
			Intent intent = new Intent();
			intent.setClass(this, MenuActivity.class);
			startActivity(intent);
			return false;
		}
}
