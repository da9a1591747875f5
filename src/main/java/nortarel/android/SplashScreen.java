package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Shows the splash layout for up to 3 seconds, or until the screen is touched, then finishes and
 * starts MainActivity.
 */
public class SplashScreen extends Activity {
	private Thread mSplashThread;
	
	//Google Analytics
    GoogleAnalyticsTracker tracker;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        final SplashScreen screen = this;
        
        tracker = GoogleAnalyticsTracker.getInstance();
      	tracker.startNewSession("UA-10893909-12", 10, this);
      	
      	try{
      		tracker.trackPageView("/android/pantalla_de_carga");
      	}catch(Exception e){}
        
        mSplashThread =  new Thread() {
            @Override
            public void run() {
            	try {
            		// Inside run, this is the thread object itself, the same monitor that
            		// onTouchEvent locks on mSplashThread, so its notifyAll ends the wait early.
            		synchronized(this) {
            		// Espera 3 segundos o hasta que se toque la pantalla
            			wait(3000L);
            		}
            	} catch(InterruptedException e) { return; }
                 // Reached on timeout or on a touch notify; onDestroy interrupts, so a left or
                 // recreated screen opens nothing.
                 finish();
                
                 // Lanza la siguiente actividad
                 Intent intent = new Intent(); 
            	 intent.setClass(screen, MainActivity.class);
            	 startActivity(intent);
            }
        };

        mSplashThread.start();
	
	}
	
	//Metodo para capturar evento de toque
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
	       if(evt.getAction() == MotionEvent.ACTION_DOWN) {
	       synchronized(mSplashThread){
	    	   mSplashThread.notifyAll();
	       }
	    }
	    return true;
	  }
	
	@Override
	 protected void onDestroy() {
	    super.onDestroy();
	    mSplashThread.interrupt();
	    System.gc();
	 }
	
}
