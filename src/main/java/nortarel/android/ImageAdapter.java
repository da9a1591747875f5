package nortarel.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

/**
 * Gallery adapter that repeats the same list of cells without end.
 */
public class ImageAdapter extends BaseAdapter {

	private int idGaleria;

	// Contexto y deteccion de imagenes
    private Context mContext;

    // Imagenes de la galeria
    private List<Celda> mImageURLs;
    
    int mGalleryItemBackground;
   
    public ImageAdapter(Context c, List<Celda> mImgIds) {
        mContext = c;
        TypedArray attr = mContext.obtainStyledAttributes(R.styleable.HelloGallery);
        attr.recycle();
        
        mImageURLs = mImgIds;

    }


    /**
     * A huge count lets the gallery keep scrolling. Positions are folded back into the list by
     * modulo.
     */
    public int getCount() { return Integer.MAX_VALUE; }
    public Object getItem(int position) { return getPosition(position); }
    
    public long getItemId(int position) { return getPosition(position); }
    
    
	public View getView(int position, View convertView, ViewGroup p) {
	    ImageView imageView = new ImageView(mContext);
	    
	    
	    /* Las posiciones se repiten infinitamente para crear el efecto de
	     * infinitas imagenes.
	     */
    	
	    if(position >= mImageURLs.size() && mImageURLs.size()!=0) position = position % mImageURLs.size();
	    	 
        // The layout is 643 x 412 scaled by density, while the bitmap is requested at 480 x 267.
        int w = GetPixelsFromDips(643);
        int h = GetPixelsFromDips(412);
        Gallery.LayoutParams params = new Gallery.LayoutParams(w,h);
	    
        // Colocar en el imageView la imagen correspondiente
        imageView.setLayoutParams(params);
        try{
	    	BitmapManager.INSTANCE.loadBitmap(mImageURLs.get(position).getImg(), imageView, 480, 267);
	
        }catch(Exception e){
        	
        }
        
        return imageView;
    }
	
	
	/* No todas las posiciones se cargan en movimiento, sino solo un rango 
	 * de ellas, despues el resto se reciclan. */
    public int getPosition(int pos){
    	if(pos >= mImageURLs.size() && mImageURLs.size()!=0) pos = pos % mImageURLs.size();
    	return pos;
    }

    // Establece la medida correcta de visualizacion
	public int GetPixelsFromDips(float dips)
	{
	    // Get the screen's density scale
	    final float scale = mContext.getResources().getDisplayMetrics().density;
	    // Convert the dps to pixels, based on density scale
	    return (int) (dips * scale + 0.5f);
	}
}
