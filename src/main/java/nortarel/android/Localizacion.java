/*
 * Requests location fixes from the platform LocationManager for one activity and, according to an
 * operation code, writes each fix into the shared GeneralController state and calls back into that
 * activity. getLocation builds a listener that stores the fix and measures its distance to eight
 * zone centres. For the place-current-position operation, the listener decides inside or outside
 * the park; other operations forward to a MapaUbicacionActivity or MicocheActivity method. If no
 * callback arrives before the counter reaches MAXTIMELISTENER, updates stop and the same operation
 * proceeds without a fix. The activity must match the class each operation casts to.
 */
package nortarel.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

public class Localizacion {

	
	private LocationManager localizacionManager;
	private LocationListener localizacionListener;
	/**
	 * True while every chosen provider is enabled; any false check in getLocation leads to the
	 * enable-location dialog instead of the timeout counter.
	 */
	private boolean haylocalizador;
	private GeneralController gc;
	private Activity act;
	/**
	 * Read by the listener and timer at callback time, so setOperacion also changes how fixes
	 * already pending are handled.
	 */
	private int operacion;
	private static final int NOSENAL = 1;
	private static final int NOACTIVADO = 2;
	
	private static final int MAXTIMELISTENER = 120; //120 segundos
	/**
	 * Seconds counted by the current timer; onFinish sets it back to 0.
	 */
	private int contadorListener;
	/**
	 * Set by the first listener callback, even one with a null location, and never cleared here.
	 */
	private boolean localitzaciotrobada;
	
	
	/**
	 * Caches the LocationManager and controller singleton; nothing is requested until getLocation.
	 */
	public Localizacion(Activity actividad, int oper) {
		localizacionManager = (LocationManager)actividad.getSystemService(Context.LOCATION_SERVICE);
		gc = GeneralController.getInstance();
		
		act = actividad;
		operacion = oper;
		
		
		contadorListener = 0;
		localitzaciotrobada = false;
	}
	
	
	/**
	 * Registers the listener on the best enabled coarse and fine providers. Shows the
	 * enable-location dialog if there is none or a chosen provider is disabled; otherwise starts
	 * the timeout counter.
	 */
	public void getLocation() {
		
		
		System.out.println("Entra aquí");
		// A new request replaces the earlier one, whose updates stop here.
		pararLocalizacion();
		localizacionListener = new LocationListener() {
			
			public void onLocationChanged(Location location) {
				
				System.out.println("Fa localitzacio");
				// Set before the null check, so a null fix still stops the timeout from acting.
				localitzaciotrobada = true;
				if (location != null) {
					
					System.out.println("Troba localització actual");
					
					// Kept in the shared controller so other screens can read the latest position.
					gc.LATITUDACTUAL = location.getLatitude();
					gc.LONGITUDACTUAL = location.getLongitude();
				
					gc.locationActual = location;
				    
				    
				    
				    // A provider-less Location serves only as a point for distanceTo, which
				    // returns metres.
				    Location centrezona1 = new Location ("");
				    centrezona1.setLatitude(gc.LATITUDCENTROZONA1);
					centrezona1.setLongitude(gc.LONGITUDCENTROZONA1);
					
						
					float distanciaZ1=location.distanceTo(centrezona1);
				    
					
				    Location centrezona4 = new Location ("");
				    centrezona4.setLatitude(gc.LATITUDCENTROZONA4);
				    centrezona4.setLongitude(gc.LONGITUDCENTROZONA4);
					
					
					float distanciaZ4=location.distanceTo(centrezona4);
				    
					
				    Location centrezona5 = new Location ("");
				    centrezona5.setLatitude(gc.LATITUDCENTROZONA5);
				    centrezona5.setLongitude(gc.LONGITUDCENTROZONA5);
					
					
					float distanciaZ5=location.distanceTo(centrezona5);
				    
					
				    Location centrezona6 = new Location ("");
				    centrezona6.setLatitude(gc.LATITUDCENTROZONA6);
				    centrezona6.setLongitude(gc.LONGITUDCENTROZONA6);
					
					
					float distanciaZ6=location.distanceTo(centrezona6);
				    
					
				    Location centrezona7 = new Location ("");
				    centrezona7.setLatitude(gc.LATITUDCENTROZONA7);
				    centrezona7.setLongitude(gc.LONGITUDCENTROZONA7);
					
					
					float distanciaZ7=location.distanceTo(centrezona7);
				    
					
				    Location centrezona8 = new Location ("");
				    centrezona8.setLatitude(gc.LATITUDCENTROZONA8);
				    centrezona8.setLongitude(gc.LONGITUDCENTROZONA8);
					
					
					float distanciaZ8=location.distanceTo(centrezona8);
				    
					
				    Location centrezona9 = new Location ("");
				    centrezona9.setLatitude(gc.LATITUDCENTROZONA9);
				    centrezona9.setLongitude(gc.LONGITUDCENTROZONA9);
					
					
					float distanciaZ9=location.distanceTo(centrezona9);
				    
					
				    Location centrezona10 = new Location ("");
				    centrezona10.setLatitude(gc.LATITUDCENTROZONA10);
				    centrezona10.setLongitude(gc.LONGITUDCENTROZONA10);
					
					
					float distanciaZ10=location.distanceTo(centrezona10);
				
					
				    
					// A fix counts as inside when it lies within any zone's radius; with a radius
					// of 200, a fix 150 m from that centre is inside.
					if(operacion==gc.COLOCARPOSICIONACTUAL) {
						// Fuera del parque si no se está dentro del radio de ninguna zona
						if(!(distanciaZ1<=gc.DISTANCIAAZONA1) && !(distanciaZ4<=gc.DISTANCIAAZONA4) && !(distanciaZ5<=gc.DISTANCIAAZONA5) 
								&& !(distanciaZ6<=gc.DISTANCIAAZONA6) && !(distanciaZ7<=gc.DISTANCIAAZONA7) && !(distanciaZ8<=gc.DISTANCIAAZONA8)  
		    					&& !(distanciaZ9<=gc.DISTANCIAAZONA9) && !(distanciaZ10<=gc.DISTANCIAAZONA10)) {
		    				System.out.println("Fora parc");
		    				
		    				gc.onesta = gc.FORAPARC;
		    				
		    				((MainActivity)act).mostrarPopUp(gc.POPUPFUERA);
		    				
		    				
		    				// realizarEncuesta is only set true by the inside branch, so the
		    				// survey alarm needs an earlier visit to the park and no completed
		    				// survey.
		    				if(gc.realizarEncuesta && !gc.encuestaRealizada) {
		    					
		    					((MainActivity)act).activarAlarmaEncuesta();
		    				}
		    				
		    			}
		    			else{
		    				System.out.println("Dintre parc");
		    				// True only on the transition into the park, not on repeated inside
		    				// fixes.
		    				boolean entra = gc.onesta != gc.DINTREPARC;
		    				gc.onesta=gc.DINTREPARC;
		    				gc.realizarEncuesta = true;
		    				
		    				((MainActivity)act).mostrarPopUp(gc.POPUPDENTRO);
		    				((MainActivity)act).colocarEnEntrada();
		    				((MainActivity)act).posicionarUbicacionUsuario();
		    				((MainActivity)act).ActualizarDistancias();
		    				// The first fix inside shows the wait times at once, as the 5-minute refresh does.
		    				if(entra) ((MainActivity)act).actualizarTiempos.run();
		    			}
					}

					
					
					// The remaining operations only forward the fix to the owning activity, which
					// reads it from the controller.
					if(operacion==gc.MAPAUBICACION) {
						((MapaUbicacionActivity)act).actualizarDistancia();
					}
					
					if(operacion==gc.MICOCHEMARCAR) {
						((MicocheActivity)act).marcar();
					}
					if(operacion==gc.MICOCHELOCALIZAR) {
						((MicocheActivity)act).ubicacionActual();
					}
					
					

				}
				
								
			}

			// Provider state changes are ignored; a disabled provider is only detected when
			// getLocation runs.
			public void onProviderDisabled(String provider) {}

			public void onProviderEnabled(String provider) {}

			public void onStatusChanged(String provider, int status, Bundle extras) {}
			
		};
		
		haylocalizador = true;
		// Both providers come from one Criteria object; only the accuracy changes between the two
		// queries.
		Criteria crta = new Criteria();
		crta.setAltitudeRequired(false);
		crta.setBearingRequired(false);
		crta.setCostAllowed(true);
		crta.setPowerRequirement(Criteria.POWER_LOW);
	
		crta.setAccuracy(Criteria.ACCURACY_FINE);
	    // With enabledOnly set to true, only an enabled provider is returned, or null.
	    String providerFine = localizacionManager.getBestProvider(crta, true);
	    
	    crta.setAccuracy(Criteria.ACCURACY_COARSE);
	    String providerCoarse = localizacionManager.getBestProvider(crta, true);

	    if (providerCoarse != null) {
	    	// Updates arrive at most every 60000 ms and only after a move of at least 20 m.
	    	localizacionManager.requestLocationUpdates(providerCoarse, 60000, 20, localizacionListener);
	        
	    	if (!localizacionManager.isProviderEnabled(providerCoarse)) {
	    		haylocalizador = false;
	    	}
	    }
	    if (providerFine != null) {
	    	localizacionManager.requestLocationUpdates(providerFine, 60000, 20, localizacionListener);	    
	    	if (!localizacionManager.isProviderEnabled(providerFine)) {
	    		haylocalizador = false;
	    	}
    	}

	    // Neither provider found: location is switched off, handled as a disabled provider.
	    if (providerCoarse == null && providerFine == null) {
	    	haylocalizador = false;
	    }
	    // The timeout counter is started only when location is available.
	    if(!haylocalizador) {

	    	mostrarAlert(NOACTIVADO);
	    }
	    else {
	    	iniciarContador();
	    }
	   
	}
	
	
	private void iniciarContador() {
		
		// Counts one per second for MAXTIMELISTENER s. onFinish resets the count.
		new CountDownTimer(MAXTIMELISTENER * 1000, 1000) {
		     public void onTick(long millisRestantes) {
		    	 contadorListener++;
		         
		    	 // Acts only on the tick where the count equals the limit and no callback has
		    	 // arrived.
		    	 if(contadorListener==MAXTIMELISTENER && !localitzaciotrobada) {
		    		 
		    		 	
		    		    // Removing updates here keeps a late fix from running the listener after
		    		    // the fallback.
		    		    localizacionManager.removeUpdates(localizacionListener);
		    		 	System.out.println("Timeout gps");
		    		 	
		    		 	// Without a fix, the user is treated as inside the park, but without
		    		 	// positioning the map on the user.
		    		 	if(operacion==gc.COLOCARPOSICIONACTUAL) {
		    		 		System.out.println("Dintre parc");
		    				gc.onesta=gc.DINTREPARC;
		    				gc.realizarEncuesta = true;
		    		
		    				((MainActivity)act).mostrarPopUp(gc.POPUPDENTRO);
		    				
		    				((MainActivity)act).ActualizarDistancias();
		    			}
		    			
		    		 	
		    		 	if(operacion==gc.MAPAUBICACION) {
							((MapaUbicacionActivity)act).actualizarDistancia();
						}
						
						if(operacion==gc.MICOCHEMARCAR) {
							((MicocheActivity)act).marcar();
						}
						if(operacion==gc.MICOCHELOCALIZAR) {
							((MicocheActivity)act).ubicacionActual();
						}
		    		 
		    	 }
		     }

		     public void onFinish() {
		         contadorListener = 0;
		         System.out.println("Contador finish");
		         
		     }
		  }.start();
		
	}
	
	
	/**
	 * NOSENAL only shows a toast; NOACTIVADO shows a dialog that cannot be dismissed by back or
	 * outside taps.
	 */
	private void mostrarAlert(int tipus){
    	AlertDialog.Builder builder = new AlertDialog.Builder(act);
    	
    	switch(tipus) {
    		case NOSENAL:
    			Toast.makeText(act, act.getString(R.string.localizacion_GPSnodisponible), Toast.LENGTH_LONG).show();
				break;
    		case NOACTIVADO:
    			
    			builder.setMessage(act.getString(R.string.localizacion_activarGPS))
    			       .setCancelable(false)
    			       .setPositiveButton(act.getString(R.string.comun_si), new DialogInterface.OnClickListener() {
    			           public void onClick(DialogInterface dialog, int id) {
    			           		// Opens the system location settings so the user can turn a
    			           		// provider on.
    			           		Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
    			        	  	act.startActivity(callGPSSettingIntent);
    			           }
    			       })
    			       .setNegativeButton(act.getString(R.string.comun_no), new DialogInterface.OnClickListener() {
    			           public void onClick(DialogInterface dialog, int id) {
    			           			dialog.cancel();    							
    			           }
    			       });
    			// Any exception from showing the dialog is swallowed, so the request simply ends
    			// without an alert.
    			try {
    				builder.show();
       		
    			} catch(Exception e){}
    			break;
    		
    	}
    	
    	
	} 
	
	/**
	 * Stops the updates getLocation asked for; the activity calls it when it is destroyed.
	 */
	public void pararLocalizacion() {
		if (localizacionListener != null) {
			localizacionManager.removeUpdates(localizacionListener);
		}
	}
	
	public int getOperacion() {
		return operacion;
	}

	/**
	 * The listener reads this field on each callback, so a change applies to fixes received
	 * afterwards.
	 */
	public void setOperacion(int operacion) {
		this.operacion = operacion;
	}

}
