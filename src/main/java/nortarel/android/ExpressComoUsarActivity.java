/*
 * Shows a swipeable six-page guide to using express tickets. A ViewPager is fed by MyAdapter,
 * which builds one ExpressComoUsarFragment per page from a step image, a step text and a step
 * number. onCreate also sets the navigation title and records a page view.
 */
package nortarel.android;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class ExpressComoUsarActivity extends FragmentActivity {

	private View app;
	private Tabbar tab;
	private Navigationback navback;
	private TextView tv_navmap_titulo;
	private ViewPager mPager;
	private MyAdapter mAdapter;
	
	GoogleAnalyticsTracker tracker;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.express_como_usar);
		
		
 		//Navigation.
 		app=findViewById(R.id.app);
        navback = new Navigationback(app, ExpressComoUsarActivity.this);
		tv_navmap_titulo = (TextView)findViewById(R.id.tv_navigationmap_seccion);
		tv_navmap_titulo.setText(R.string.navmap_express);
		
		// The support FragmentManager is needed because MyAdapter extends the support library's
		// FragmentPagerAdapter.
		mAdapter = new MyAdapter(getSupportFragmentManager());
        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);
        
        tracker = GoogleAnalyticsTracker.getInstance();
        if(tracker != null){
	        tracker.startNewSession("UA-00000000-0", 10, this);
        }
        // A null tracker makes this throw; the catch ignores it so the guide still shows.
        try{
	        tracker.trackPageView("/android/express/como_usar");
        }catch(Exception e){}
 		
	}
	
	/**
	 * Being static, it holds no reference to the enclosing activity.
	 */
	public static class MyAdapter extends FragmentPagerAdapter {
		
        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem: positions 0 to 5 each have a page, and any other
            // position gets null.
            return 6;
        }

        @Override
        public Fragment getItem(int position) {
        	ExpressComoUsarFragment expressFrag;
            switch (position) {
                // Arguments are image, text and position plus one, so position 0 is step 1.
                case 0: expressFrag = new ExpressComoUsarFragment(R.drawable.express_como_paso1_img, R.string.express_como_usar_texto_1, 1);
            			break;
                case 1: expressFrag = new ExpressComoUsarFragment(R.drawable.express_como_paso2_img, R.string.express_como_usar_texto_2, 2);
                		break;
                case 2: expressFrag = new ExpressComoUsarFragment(R.drawable.express_como_paso3_img, R.string.express_como_usar_texto_3, 3);
            			break;
                case 3: expressFrag = new ExpressComoUsarFragment(R.drawable.express_como_paso4_img, R.string.express_como_usar_texto_4, 4);
        		        break;
                case 4: expressFrag = new ExpressComoUsarFragment(R.drawable.express_como_paso5_img, R.string.express_como_usar_texto_5, 5);
        		        break;
                case 5: expressFrag = new ExpressComoUsarFragment(R.drawable.express_como_paso6_img, R.string.express_como_usar_texto_6, 6);
        		        break;
            	default: expressFrag = null;
            			break;
            }
            return expressFrag;
        }
    }

}
