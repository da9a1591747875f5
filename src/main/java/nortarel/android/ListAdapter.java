/*
 * Renders a list of Celda rows in one of many cell layouts, chosen by the mode code operacio
 * compared against GeneralController constants. getView works in two stages. When no recycled view
 * is passed in, it inflates the layout for the mode and puts the child views it needs into a
 * ViewHolder, which it stores as the view's tag. It then fills those holder views from the Celda
 * at the requested position. Images come from packaged drawables looked up by name, or from the
 * shared BitmapManager singleton, whose placeholder the constructor sets.
 */
package nortarel.android;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

/**
 * Rows are read by index from the same list handed to the ArrayAdapter superclass, so the row
 * count the list view uses and the indexes passed to getView refer to the same data.
 */
public class ListAdapter extends ArrayAdapter<Celda> {//Datos que voy a mostrar en el objeto lista. Estan definidos en la clase celda, y es un array.
	/**
	 * The same List instance given to super, not a copy; getView reads rows from it directly with
	 * get(position).
	 */
	private List<Celda> celdalist;
	/**
	 * Obtained once from the context's layout inflater service in the constructor and reused for
	 * every new row.
	 */
	private final LayoutInflater inflator;
	private Context context;
	
	// Tipo de lista: decide que layout de celda se usa y como se rellena
	private int operacio;
	/**
	 * Shared controller singleton; its constants select the layout, and its onesta field decides
	 * whether the clock views are hidden when a row is created.
	 */
	private GeneralController gc;
	
	/**
	 * Set as the row view's tag so a recycled view can get its child views back without searching
	 * again. Only the fields for the current mode are filled and the rest stay null, so the fill
	 * stage must touch only the fields that the inflate stage of the same mode assigned.
	 */
	private static class ViewHolder {//Un holder es una manera muy interesante de cargar datos en un objeto, mas rapida que sin holder
		/*En este caso este holder servira para notificar de que propiedades se compone la celda de mi lista
		 * En mi caso, los datos que mostrare en cada fila solo seran de tipo imagen o texto plano, asi pues, por cada tipo de datos
		 * los declaro en mi holder*/
		public ImageView imgCelda1,imgCelda2,imgCelda3,imgCelda4,imgCelda5,imgCelda6;//puede haber hasta 6 imagenes
		/**
		 * textCelda3 and textCelda4 are never assigned by any layout branch here.
		 */
		public TextView textCelda1,textCelda2, textCelda3, textCelda4;//puede haber hasta 4 textos
		/**
		 * A drawable resource id that the menu, route and attraction-detail modes record here;
		 * nothing in this class reads it back.
		 */
		public int drawImgCelda;//puede haber una imagen como fondo
		/**
		 * Assigned only by the RUTASUSUARIOCREAR layout, so only that mode may use it.
		 */
		public CheckBox chkCelda;
	}

// Constructor. Se podra invocar a list adapter desde cualquier parte pasando el cont. resource, operacion y datos
	public ListAdapter(final Context context, final int textViewResourceId, int operacio,
	    List<Celda> celdalist) {
	      // Passing celdalist to super makes the adapter's count the size of this list.
	      super(context, textViewResourceId, celdalist);
	      this.celdalist = celdalist;	      
	      this.context = context;	 
	      // Taken before any getView call, so every branch compares against the same controller.
	      gc = GeneralController.getInstance();
	      this.operacio = operacio;	      
	      
	      // Must be set in the constructor because it is final and getView relies on it to create
	      // every row.
	      inflator = (LayoutInflater) context
	          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	      
	      // Decodes the launcher icon and makes it the BitmapManager placeholder. Because
	      // BitmapManager is a shared singleton, each new adapter sets the placeholder again for
	      // every caller. An OutOfMemoryError is swallowed, so the adapter is still built without
	      // a placeholder.
	      try {	    	  
	    	  BitmapManager.INSTANCE.setPlaceholder(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
	      }catch (java.lang.OutOfMemoryError e){}
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Comes either from a new ViewHolder filled below or from the tag of a recycled view.
		ViewHolder holder;	
		
		
		// A null convertView means the list has no view to reuse, so a layout is inflated and its
		// holder is built. These mode checks are separate if statements rather than else-if, so
		// the last matching branch decides which layout is kept.
		if (convertView == null) {//Es decir, por primera vez
			holder = new ViewHolder();

			// Attraction rows. The clock text and clock icon are looked up only so they can be
			// hidden; they are not kept in the holder.
			if ((operacio==gc.LISTADOATRACCIONES)||(operacio==gc.LISTADOZONASATRACCIONES)) {
				convertView = inflator.inflate(R.layout.celda_atracciones, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_atracciones_tiempo);
				ImageView imagen1= (ImageView) convertView.findViewById(R.id.iv_atracciones_logo);
				holder.textCelda1 = celda1;
				holder.imgCelda1 = imagen1;
				
				TextView celda2 = (TextView) convertView.findViewById(R.id.tv_reloj);
				ImageView imagenReloj=(ImageView) convertView.findViewById(R.id.iv_reloj);
				
				// Hiding happens only at inflate time. A recycled view keeps whatever visibility
				// it had when it was created, so a change to gc.onesta shows up only on newly
				// inflated rows. GONE removes the views from the layout entirely.
				if (gc.onesta == gc.FORAPARC){
					holder.textCelda1.setVisibility(LinearLayout.GONE);
					celda2.setVisibility(LinearLayout.GONE);
					imagenReloj.setVisibility(LinearLayout.GONE);
				}
				
			}
			
			// Menu rows hold a single text view; the background image is applied in the fill
			// stage.
			if (operacio==gc.MENU) {
				convertView = inflator.inflate(R.layout.celda_menu, null);
				 
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_menu_opcion);
				holder.textCelda1 = celda1;					
			}
			
			if ((operacio==gc.LISTADOESPECTACULOS)||(operacio==gc.LISTADOZONASESPECTACULOS)) {
				convertView = inflator.inflate(R.layout.celda_espectaculos, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_espectaculos_tit);	
				TextView celda2 = (TextView) convertView.findViewById(R.id.tv_espectaculos_horario);
				
				holder.textCelda1 = celda1;		 
				holder.textCelda2 = celda2;					
			}
			
			// The three route modes share one layout with a title, a description and an icon.
			if((operacio==gc.LISTADORUTAS)||(operacio==gc.RUTASSUBLISTADO)||(operacio==gc.RUTASUSUARIOMISRUTAS)) {
				convertView = inflator.inflate(R.layout.celda_rutas, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_rutas_tit);	
				TextView celda2 = (TextView) convertView.findViewById(R.id.tv_rutas_desc);
				ImageView imagen1= (ImageView) convertView.findViewById(R.id.iv_rutas_img);
				 
				holder.textCelda1 = celda1;		 
				holder.textCelda2 = celda2;	
				holder.imgCelda1 = imagen1;			
			}
			
			if((operacio==gc.LISTADOZONASTIENDAS)||(operacio==gc.LISTADOTIENDAS)) {
				convertView = inflator.inflate(R.layout.celda_tiendas, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_tiendas_tit);	
				TextView celda2 = (TextView) convertView.findViewById(R.id.tv_tiendas_desc);
				
				holder.textCelda1 = celda1;		 
				holder.textCelda2 = celda2;			
			}
			
			// Hotel rows keep all six star views in the holder so the fill stage can show as many
			// as the rating requires.
			if(operacio==gc.LISTADOHOTELES) {
				convertView = inflator.inflate(R.layout.celda_hoteles, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_hoteles_tit);
				ImageView imagen1= (ImageView) convertView.findViewById(R.id.iv_hoteles_estrella_1);
				ImageView imagen2= (ImageView) convertView.findViewById(R.id.iv_hoteles_estrella_2);
				ImageView imagen3= (ImageView) convertView.findViewById(R.id.iv_hoteles_estrella_3);				
				ImageView imagen4= (ImageView) convertView.findViewById(R.id.iv_hoteles_estrella_4);
				ImageView imagen5= (ImageView) convertView.findViewById(R.id.iv_hoteles_estrella_5);
				ImageView imagen6= (ImageView) convertView.findViewById(R.id.iv_hoteles_estrella_6);
				
				holder.textCelda1 = celda1;
				holder.imgCelda1 = imagen1;
				holder.imgCelda2 = imagen2;
				holder.imgCelda3 = imagen3;
				holder.imgCelda4 = imagen4;
				holder.imgCelda5 = imagen5;	
				holder.imgCelda6 = imagen6;	
			}
			
			if((operacio==gc.LISTADORESTAURANTES)||(operacio==gc.LISTADOZONASRESTAURANTES)) {
				convertView = inflator.inflate(R.layout.celda_restaurantes, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_restaurantes_tit);	
				TextView celda2 = (TextView) convertView.findViewById(R.id.tv_restaurantes_desc);
				
				holder.textCelda1 = celda1;		 
				holder.textCelda2 = celda2;		
			}
			
			if(operacio==gc.DETALLEATRACCION) {
				convertView = inflator.inflate(R.layout.celda_info, null);
				 
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_info_opcion);
				holder.textCelda1 = celda1;					
			}		
			
			if(operacio==gc.DETALLEHOTELHABITACIONES) {
				convertView = inflator.inflate(R.layout.celda_hotel_habitaciones, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_hotel_tipohab);
				ImageView imagen1 = (ImageView) convertView.findViewById(R.id.iv_hotel_img_hab);
				holder.textCelda1 = celda1;
				holder.imgCelda1 = imagen1;
			}
			
			// Uses INVISIBLE rather than GONE, so the hidden clock views still take up their space
			// and the layout of the checkbox row does not shift.
			if(operacio==gc.RUTASUSUARIOCREAR) {
				convertView = inflator.inflate(R.layout.celda_rutas_crear, null);
				 
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_atracciones_tiempo);
				ImageView imagen1= (ImageView) convertView.findViewById(R.id.iv_atracciones_logo);
				CheckBox chk= (CheckBox) convertView.findViewById(R.id.cb_ruta);

				holder.textCelda1 = celda1;
				holder.imgCelda1 = imagen1;
				holder.chkCelda = chk;
				
				TextView celda2 = (TextView) convertView.findViewById(R.id.tv_reloj);
				ImageView imagenReloj=(ImageView) convertView.findViewById(R.id.iv_reloj);
				
				if (gc.onesta == gc.FORAPARC){
					holder.textCelda1.setVisibility(LinearLayout.INVISIBLE);
					celda2.setVisibility(LinearLayout.INVISIBLE);
					imagenReloj.setVisibility(LinearLayout.INVISIBLE);
				}
					
			}
			
			// Both image views later receive the same image, one sized and one loaded without
			// fixed dimensions.
			if (operacio==gc.MULTIMEDIA) {
				convertView = inflator.inflate(R.layout.celda_multimedia, null);
				ImageView imagen1= (ImageView) convertView.findViewById(R.id.iv_multimedia_img);
				ImageView imagen2= (ImageView) convertView.findViewById(R.id.iv_multimedia_fondo);
				holder.imgCelda1 = imagen1;
				holder.imgCelda2 = imagen2;	
			}
			
			if (operacio==gc.ALERTASTU) {
				convertView = inflator.inflate(R.layout.celda_alertas, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_tipo_ubicacion);
				TextView celda2 = (TextView) convertView.findViewById(R.id.tv_nombre_ubicacion);
				
				holder.textCelda1 = celda1;
				holder.textCelda2 = celda2;				
			}
			
			if (operacio==gc.ALERTASCREAR) {
				convertView = inflator.inflate(R.layout.celda_spinner, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_text);
				holder.textCelda1 = celda1;				
			}
			
			if (operacio==gc.CHECKINSRANQUING) {
				convertView = inflator.inflate(R.layout.celda_ranquing, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_nombre);
				TextView celda2 = (TextView) convertView.findViewById(R.id.tv_puntuacion);
				
				holder.textCelda1 = celda1;
				holder.textCelda2 = celda2;				
			}
			
			if (operacio==gc.ENCUESTAOBTENER) {
				convertView = inflator.inflate(R.layout.celda_encuesta, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_respuesta);
				holder.textCelda1 = celda1;				
			}
			
			if (operacio==gc.DETALLEESPECTACULOINFO) {
				convertView = inflator.inflate(R.layout.celda_mas_info, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_horarios);
				holder.textCelda1 = celda1;				
			}
			
			// Download rows have only an image, which is filled from a local file path.
			if (operacio==gc.DESCARGASMISDESCARGAS) {
				convertView = inflator.inflate(R.layout.celda_descargas, null);
				
				ImageView imagen1 = (ImageView) convertView.findViewById(R.id.iv_descargas_img);
				holder.imgCelda1 = imagen1;		 		
			}
			
			if(operacio==gc.TIENDAONLINEDETALLE) {
				convertView = inflator.inflate(R.layout.celda_obj_tienda, null);
				
				ImageView img = (ImageView) convertView.findViewById(R.id.iv_objeto_tienda_img);
				TextView tv= (TextView) convertView.findViewById(R.id.tv_nombre);
				
				holder.imgCelda1 = img;
				holder.textCelda1 = tv;
				
			}
			
			// The two route-attraction modes repeat the attraction setup with their own layout,
			// including hiding the clock views when gc.onesta equals gc.FORAPARC.
			if (operacio == gc.RUTAATRACCIONES || operacio == gc.RUTAATRACCIONESUSUARIO) {
				convertView = inflator.inflate(R.layout.celda_ruta_atracciones, null);
				 
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_atracciones_tiempo);
				ImageView imagen1= (ImageView) convertView.findViewById(R.id.iv_atracciones_logo);
				holder.textCelda1 = celda1;
				holder.imgCelda1 = imagen1;
				
				TextView celda2 = (TextView) convertView.findViewById(R.id.tv_reloj);
				ImageView imagenReloj=(ImageView) convertView.findViewById(R.id.iv_reloj);
				
				if (gc.onesta == gc.FORAPARC){
					holder.textCelda1.setVisibility(LinearLayout.GONE);
					celda2.setVisibility(LinearLayout.GONE);
					imagenReloj.setVisibility(LinearLayout.GONE);
				}
			}
			
			// Reuses celda_atracciones with exactly the same holder fields and hiding rule as the
			// regular attraction list.
			if (operacio==gc.AQUATICPARKATRACCIONES) {
				convertView = inflator.inflate(R.layout.celda_atracciones, null);
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_atracciones_tiempo);
				ImageView imagen1= (ImageView) convertView.findViewById(R.id.iv_atracciones_logo);
				holder.textCelda1 = celda1;
				holder.imgCelda1 = imagen1;
				TextView celda2 = (TextView) convertView.findViewById(R.id.tv_reloj);
				ImageView imagenReloj=(ImageView) convertView.findViewById(R.id.iv_reloj);
				
				if (gc.onesta == gc.FORAPARC){
					holder.textCelda1.setVisibility(LinearLayout.GONE);
					celda2.setVisibility(LinearLayout.GONE);
					imagenReloj.setVisibility(LinearLayout.GONE);
				}
				
			}
			
			if(operacio==gc.AQUATICPARKRESTAURANTES) {
				convertView = inflator.inflate(R.layout.celda_restaurantes, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_restaurantes_tit);	
				TextView celda2 = (TextView) convertView.findViewById(R.id.tv_restaurantes_desc);
				
				holder.textCelda1 = celda1;		 
				holder.textCelda2 = celda2;		
			}
			
			if(operacio==gc.AQUATICPARKTIENDAS) {
				convertView = inflator.inflate(R.layout.celda_tiendas, null);
				
				TextView celda1 = (TextView) convertView.findViewById(R.id.tv_tiendas_tit);	
				TextView celda2 = (TextView) convertView.findViewById(R.id.tv_tiendas_desc);
				
				holder.textCelda1 = celda1;		 
				holder.textCelda2 = celda2;			
			}
			
			// If no mode matched, convertView is still null here, and the default attraction
			// layout is inflated with a holder whose fields are all null. Any Exception or
			// OutOfMemoryError is swallowed, which can leave the view untagged or null; the last
			// step of the method inflates again in that case.
			try {
				if (convertView == null) { convertView = inflator.inflate(R.layout.celda_atracciones, null);}
				// Associo al item los resultados
				if (holder != null) {  convertView.setTag(holder); }
			}catch (java.lang.Exception e){}// por si se me pasan datos corruptos
			catch (java.lang.OutOfMemoryError e){  }
		} else {  holder = (ViewHolder) convertView.getTag();  }
		

		// Fill stage: runs for new and for recycled views alike, so each branch must reset every
		// property it sets, or a reused row would show stale data from another position.
		if ((operacio==gc.LISTADOATRACCIONES)||(operacio==gc.LISTADOZONASATRACCIONES)) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());
			
			// The image value is stored as the view's tag before any load starts.
			holder.imgCelda1.setTag(cel.getImg());
			
			// Looks for a packaged drawable named from the id first; for example, id 12 gives
			// "atraccion_12_s". When the name does not exist, getIdentifier returns 0 and
			// getDrawable(0) throws Resources.NotFoundException. That sends control to the catch,
			// which loads cel.getImg() through BitmapManager at 191 by 125.
			try{	
				String recurso = "atraccion_"+cel.getId()+"_s";//lo tenemos ya??
				System.out.println(recurso);
				int resID = context.getResources().getIdentifier(recurso , "drawable", context.getPackageName());
				holder.imgCelda1.setImageDrawable(context.getResources().getDrawable(resID));
				System.out.println("Entra try list atrac 1");
			}catch(Exception e){
				System.out.println("Entra catch list atrac 1");
				try{
					//Si no esta en los recursos, la cargo con el BitmapManager
					
					BitmapManager.INSTANCE.loadBitmap(cel.getImg(), holder.imgCelda1, 191, 125);
					System.out.println("Entra try list atrac 2");
			}catch(Exception z){
				}
				}catch(OutOfMemoryError o){
					System.out.println("Entra catch list atrac 2");
					try{
						//Si no esta en los recursos, la cargo con el BitmapManager
						
						BitmapManager.INSTANCE.loadBitmap(cel.getImg(), holder.imgCelda1, 191, 125);
						System.out.println("Entra try list atrac 3");
				}catch(Exception z){
					}
				}
			
		}

		// The row background comes from the cell's drawable id, so every menu entry carries its
		// own image.
		if (operacio==gc.MENU) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());
			holder.drawImgCelda = cel.getDrawableImg();
			convertView.setBackgroundResource(cel.getDrawableImg());
					
		}
		
		if ((operacio==gc.LISTADOESPECTACULOS)||(operacio==gc.LISTADOZONASESPECTACULOS)) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());	
			holder.textCelda2.setText(cel.getText2());
					
		}
		
		// The background uses getDrawableImg2, while getDrawableImg is decoded and handed to
		// putBitmap as a 32 by 32 icon under an empty key. If decoding fails or runs out of
		// memory, the icon is simply not updated.
		if((operacio==gc.LISTADORUTAS)||(operacio==gc.RUTASSUBLISTADO)||(operacio==gc.RUTASUSUARIOMISRUTAS)) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());	
			holder.textCelda2.setText(cel.getText2());
			holder.drawImgCelda = cel.getDrawableImg2();
			convertView.setBackgroundResource(cel.getDrawableImg2());
			try {
				//Si falla o no hay memoria suficiente, no cargo la imagen
				BitmapManager.INSTANCE.putBitmap("", holder.imgCelda1, 32, 32, BitmapFactory.decodeResource(context.getResources(), cel.getDrawableImg()));
			} catch (java.lang.Exception e) {}
			catch (java.lang.OutOfMemoryError e) {}
				
		}
		
		// Shop rows set the background on every bind, which replaces the background left by a
		// recycled view.
		if((operacio==gc.LISTADOZONASTIENDAS)||(operacio==gc.LISTADOTIENDAS)) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());
			holder.textCelda2.setText(cel.getText2());	
			convertView.setBackgroundResource(cel.getDrawableImg());
		}
		
		if(operacio==gc.LISTADOHOTELES) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());	
			// numEst is the number of visible stars. For example, numEst 3 shows imgCelda1 to
			// imgCelda3 and hides imgCelda4 to imgCelda6. Values of 6 or more show all six, and 0
			// or less hide all of them.
			int numEst = cel.getNum();
			
			// Una celda reciclada puede traer estrellas ocultas de otro hotel
			holder.imgCelda6.setVisibility(numEst<6 ? ImageView.GONE : ImageView.VISIBLE);
			holder.imgCelda5.setVisibility(numEst<5 ? ImageView.GONE : ImageView.VISIBLE);
			holder.imgCelda4.setVisibility(numEst<4 ? ImageView.GONE : ImageView.VISIBLE);
			holder.imgCelda3.setVisibility(numEst<3 ? ImageView.GONE : ImageView.VISIBLE);
			holder.imgCelda2.setVisibility(numEst<2 ? ImageView.GONE : ImageView.VISIBLE);
			holder.imgCelda1.setVisibility(numEst<1 ? ImageView.GONE : ImageView.VISIBLE);
			
		}
		
		if((operacio==gc.LISTADORESTAURANTES)||(operacio==gc.LISTADOZONASRESTAURANTES)) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());
			holder.textCelda2.setText(cel.getText2());		
		}
		
		if(operacio==gc.DETALLEATRACCION) {

			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());
			holder.drawImgCelda = cel.getDrawableImg();
			convertView.setBackgroundResource(cel.getDrawableImg());
			
		}		
		
		// The room image is decoded from a resource id and placed with putBitmap at 32 by 32.
		// Failures leave whatever image the view already had.
		if(operacio==gc.DETALLEHOTELHABITACIONES) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());	
			try {
				//Si falla o no hay memoria suficiente, no cargo la imagen
				BitmapManager.INSTANCE.putBitmap("", holder.imgCelda1, 32, 32, BitmapFactory.decodeResource(context.getResources(), cel.getDrawableImg()));
			} catch (java.lang.Exception e) {}
			catch (java.lang.OutOfMemoryError e) {}
			
		}
					
		// The checkbox is set from getMarcat on every bind, so a recycled row never keeps another
		// row's checked state.
		if(operacio==gc.RUTASUSUARIOCREAR) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());	
			holder.imgCelda1.setTag(cel.getImg());
			holder.chkCelda.setChecked(cel.getMarcat());
			
			// Same name-based drawable lookup as the attraction list, with a BitmapManager
			// fallback. Here both exceptions and out-of-memory errors from the fallback are
			// swallowed.
			try{	
				String recurso = "atraccion_"+cel.getId()+"_s";//lo tenemos ya??
				int resID = context.getResources().getIdentifier(recurso , "drawable", context.getPackageName());
				holder.imgCelda1.setImageDrawable(context.getResources().getDrawable(resID));
			}catch(Exception e){
				try{
					//Si no esta en los recursos, la cargo con el BitmapManager
					BitmapManager.INSTANCE.loadBitmap(cel.getImg(), holder.imgCelda1, 191, 125);
			}catch(java.lang.Exception z){
			}catch(java.lang.OutOfMemoryError oz){
				//Memoria insuficiente, asi que no cargo la imagen
			}
				
				}catch(OutOfMemoryError o){
					//Memoria insuficiente, asi que no cargo la imagen

			}
		}
		
		// The same image key is loaded twice, once into the foreground view at 191 by 125 and once
		// into the background view through loadBitmapWithoutWH. Each load is guarded on its own,
		// so one failing does not stop the other.
		if(operacio==gc.MULTIMEDIA) {
			
			Celda cel = this.celdalist.get(position);
			holder.imgCelda1.setTag(cel.getImg());
			try{	
				BitmapManager.INSTANCE.loadBitmap(cel.getImg(), holder.imgCelda1, 191, 125);
				
			}catch(java.lang.Exception e){
				
			}catch(java.lang.OutOfMemoryError ob){
			}
			
			try{
				BitmapManager.INSTANCE.loadBitmapWithoutWH(cel.getImg(), holder.imgCelda2, 191, 125);
			}catch(java.lang.Exception e){ 
			}catch(java.lang.OutOfMemoryError ob){
				//memoria insuficiente, asi que no cargo la imagen
			}
			
		}
		
		if (operacio==gc.ALERTASTU) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());
			holder.textCelda2.setText(cel.getText2());				
		}
		
		if (operacio==gc.ALERTASCREAR) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());				
		}
		
		// Alternates the text colour by row: even positions use grist and odd positions use
		// gristfluix. For example, position 3 gets gristfluix. Both text views get the same
		// colour.
		if (operacio==gc.CHECKINSRANQUING) {
			
			int color = context.getResources().getColor(R.color.grist);
			 
			if (position%2!=0)color = context.getResources().getColor(R.color.gristfluix);
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());
			holder.textCelda2.setText(cel.getText2());
			holder.textCelda1.setTextColor(color);
			holder.textCelda2.setTextColor(color);			
		}
		
		if (operacio==gc.ENCUESTAOBTENER) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());				
		}
		
		if (operacio==gc.DETALLEESPECTACULOINFO) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());				
		}
		
		if (operacio==gc.DESCARGASMISDESCARGAS) {
			
			Celda cel = this.celdalist.get(position);
			try{
				BitmapManager.INSTANCE.vaciarCache();
				
				holder.imgCelda1.setImageURI(Uri.parse("file://"+cel.getFil()));
			}catch(OutOfMemoryError eo){
				Toast.makeText(context,context.getResources().getString(R.string.error_descargas_out_memoria),Toast.LENGTH_LONG).show();
				System.gc();
				System.out.println("Problem bitmap " + eo.getMessage());
			}
		}
		
		// Shop items load a square 140 by 140 image. The text is set after the guarded load, so a
		// failed load does not leave the name empty.
		if(operacio==gc.TIENDAONLINEDETALLE) {
			
			Celda cel = this.celdalist.get(position);
			holder.imgCelda1.setTag(cel.getImg());
			try{
				BitmapManager.INSTANCE.loadBitmap(cel.getImg(), holder.imgCelda1, 140, 140);
			}catch(Exception e){				
			}catch (java.lang.OutOfMemoryError e) {}
			
			holder.textCelda1.setText(cel.getText1());
			
		}
		
		// Route-attraction rows bind like the attraction list. An out-of-memory error from the
		// packaged drawable leads to one more BitmapManager attempt, whose own errors are
		// swallowed.
		if (operacio == gc.RUTAATRACCIONES || operacio == gc.RUTAATRACCIONESUSUARIO) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());
			 
			holder.imgCelda1.setTag(cel.getImg());
			try{	
				String recurso = "atraccion_"+cel.getId()+"_s";//lo tenemos ya??
				int resID = context.getResources().getIdentifier(recurso , "drawable", context.getPackageName());
				holder.imgCelda1.setImageDrawable(context.getResources().getDrawable(resID));
			}catch(Exception e){
				try{
					//Si no esta en los recursos, la cargo con el BitmapManager
					BitmapManager.INSTANCE.loadBitmap(cel.getImg(), holder.imgCelda1, 191, 125);
			}catch(java.lang.Exception z){
			}
				
				}catch(OutOfMemoryError o){
					try{
						BitmapManager.INSTANCE.loadBitmap(cel.getImg(), holder.imgCelda1, 191, 125);
					}catch(java.lang.Exception z){
					}catch(java.lang.OutOfMemoryError oz){
						//Memoria insuficiente, asi que no cargo la imagen
					}
			}
		}
		
		// Mirrors the attraction-list binding, including its console output. Here the
		// out-of-memory retry also catches an OutOfMemoryError from the second attempt.
		if (operacio==gc.AQUATICPARKATRACCIONES) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());
			
			
			holder.imgCelda1.setTag(cel.getImg());
			try{	
				String recurso = "atraccion_"+cel.getId()+"_s";//lo tenemos ya??
				System.out.println(recurso);
				int resID = context.getResources().getIdentifier(recurso , "drawable", context.getPackageName());
				holder.imgCelda1.setImageDrawable(context.getResources().getDrawable(resID));
				System.out.println("Entra try list atrac 1");
			}catch(Exception e){
				System.out.println("Entra catch list atrac 1");
				try{
					//Si no esta en los recursos, la cargo con el BitmapManager
					BitmapManager.INSTANCE.loadBitmap(cel.getImg(), holder.imgCelda1, 191, 125);
					System.out.println("Entra try list atrac 2");
			}catch(java.lang.Exception z){
			}
				
				}catch(OutOfMemoryError o){
					System.out.println("Entra catch list atrac 2");
					try{
						BitmapManager.INSTANCE.loadBitmap(cel.getImg(), holder.imgCelda1, 191, 125);
						System.out.println("Entra try list atrac 3");
					}catch(java.lang.Exception z){
					}catch(java.lang.OutOfMemoryError oz){
						//Memoria insuficiente, asi que no cargo la imagen
					}
				}
		}
		
		if(operacio==gc.AQUATICPARKRESTAURANTES) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());
			holder.textCelda2.setText(cel.getText2());		
		}
		
		// Like the regular shop list, the background comes from the cell's drawable id on every
		// bind.
		if(operacio==gc.AQUATICPARKTIENDAS) {
			
			Celda cel = this.celdalist.get(position);
			holder.textCelda1.setText(cel.getText1());
			holder.textCelda2.setText(cel.getText2());
			convertView.setBackgroundResource(cel.getDrawableImg());
			
		}
		 
		// Final guard so the list never receives null when inflation failed inside the swallowed
		// block above. A view created here has no holder tag.
		if (convertView == null) { convertView = inflator.inflate(R.layout.celda_atracciones, null);}
		return convertView;
	}//fin getView
}//fin ListAdapter
