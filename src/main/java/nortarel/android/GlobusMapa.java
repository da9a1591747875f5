/*
 * Draws a set of map markers and shows one popup view when a marker is tapped. Items are kept in a
 * list that the base ItemizedOverlay reads through createItem and size after each populate call.
 * The first tap on a marker other than the one titled "UBICACIOACTUAL" inflates the popup and adds
 * it to the map given in the three-argument constructor. Later taps reuse that same view, moving
 * it to the tapped point and replacing its distance text.
 */
package nortarel.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class GlobusMapa extends ItemizedOverlay {
           private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
           private Context mContext;               
           private MapView mapa;
           /**
            * Stays null until the first qualifying tap, then holds the single popup shared by all
            * markers.
            */
           private View vineta;
           
           public GlobusMapa(Drawable defaultMarker, Context context) {
             // boundCenterBottom sets the marker's bounds so that its bottom centre sits on the
             // item's point.
             super(boundCenterBottom(defaultMarker));
             mContext = context;
             
           }
           public GlobusMapa(Drawable defaultMarker, Context context, MapView map) {
               super(boundCenterBottom(defaultMarker));
               mContext = context;
               this.mapa = map;
               
             }

           @Override
           protected OverlayItem createItem(int i) {
             return mOverlays.get(i);
           }

         public int size() {
           return mOverlays.size();
           }

           public void addOverlay(OverlayItem item) {
             mOverlays.add(item);
             // populate must follow each add so the base class reads the new count and items
             // through size and createItem.
             populate();
           }

           protected boolean onTap(int index) {
             OverlayItem item = mOverlays.get(index);
             
             // The current-location marker gets no popup, but the tap is still reported as handled
             // below.
             if(!item.getTitle().equals("UBICACIOACTUAL") ){
                 
               double density = this.mContext.getResources().getDisplayMetrics().density;
               
               // Converts the popup size from dp to pixels, with +0.5 for rounding. At density
               // 1.5, 410 × 1.5 + 0.5 = 615.5 gives 615 px wide, and 130 × 1.5 + 0.5 = 195.5 gives
               // 195 px high.
               int w = (int) (410*density + 0.5);
               int h = (int) (130*density + 0.5);
               
               MapView.LayoutParams mapParams = new MapView.LayoutParams(w,h, item.getPoint(),
            		   MapView.LayoutParams.BOTTOM_CENTER);
               // MODE_MAP anchors the view to the geographic point with its bottom centre, so the
               // popup moves with the map when it pans.
               mapParams.mode = MapView.LayoutParams.MODE_MAP;
               
               try{
                   System.out.println("entra try");
                   //Si ya teniem una vineta en el mapa...
                   if(vineta!=null)
                   {
                       
                       System.out.println("vineta existeix");
                       this.vineta.setLayoutParams(mapParams);
                       ((TextView)vineta.findViewById(R.id.tv_distancia)).setText(item.getSnippet());
                                              
                   } else{
                       LayoutInflater inflater;
                       inflater = (LayoutInflater)this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                       // Inflated with no parent; its layout parameters are supplied when it is
                       // added to the map.
                       vineta = inflater.inflate(R.layout.vineta_micoche, null);
                       TextView dist = (TextView)vineta.findViewById(R.id.tv_distancia);
                       dist.setText(item.getSnippet());
                       vineta.setVisibility(View.VISIBLE);
                       
                       System.out.println("vineta no existeix");
                       this.mapa.addView(vineta, mapParams);
                   }
               }catch(Exception e){
                    e.printStackTrace();
               }
             }
             // Returns true for every index, so the tap is not passed on to anything else.
             return true;
           }
}
