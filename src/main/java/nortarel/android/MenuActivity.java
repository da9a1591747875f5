/*
 * Main menu screen. onCreate shows the menu layout, logs a page view, selects the menu tab in a
 * Tabbar, and hands the screen's root view to a Menu object that wires the individual entries. A
 * separate button sends the ticket-purchase address from string resources to an ACTION_VIEW
 * intent. reservar is called back by Menu's booking entry.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.List;

public class MenuActivity extends Activity
{
	private View app;
	private Button b_menu_comprarentradas;
	private LinearLayout.LayoutParams lp;
	private List<Celda>celdasmenu;
	private GeneralController gc;
	private Menu men;
	private Tabbar tab;
	GoogleAnalyticsTracker tracker;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		try{
			tracker = GoogleAnalyticsTracker.getInstance(); 
			if(tracker!=null){
				tracker.startNewSession("UA-00000000-0", 10,this); 
			}
			tracker.trackPageView("/android/menu");
		}catch(Exception e)
		{}
		app = findViewById(R.id.app);
		gc = GeneralController.getInstance();
		tab = new Tabbar(app,this);
		// Marks the menu tab as current. onResume repeats this whenever the screen comes back to
		// the foreground.
		tab.cambiarOpcionTab(R.id.ll_tab_menu);
		
		men = new Menu(app,this);
		b_menu_comprarentradas = (Button)findViewById(R.id.b_menu_comprarentradas);
		b_menu_comprarentradas.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				try{
					tracker.trackEvent("navegación",  "menu-principal", "entradas", 1); 
				}catch(Exception e)
				{}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.menu_linkcomprarentrada)));
				startActivity(intent);
			}
		});	
	}
	
	/**
	 * Called by Menu before it opens the booking page. A tracking failure is ignored so that the
	 * page still opens.
	 */
	public void reservar(){
		try{
			tracker.trackEvent("hoteles",  "reservar-hotel", "", 1); 
		}catch(Exception e)
		{}
	}
	
	@Override
	protected void onResume() 
	{		
		super.onResume();
		
		// tab is null only if onCreate did not reach its construction.
		if (tab!=null)
		tab.cambiarOpcionTab(R.id.ll_tab_menu);
		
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
		System.gc();
	}
	
}
