package nortarel.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Single process-wide instance, so every caller shares the same cache, pool, activity and size
 * settings. The view-to-url map holds views weakly, so a view that is collected drops out of it.
 */
public enum BitmapManager {
	
	// INSTANCE singleton que gestiona las imagenes
    INSTANCE;
 
    // Variables necesarias para crear las imagenes para la descarga
    private Bitmap placeholder;
    // mapa de imageviews (imagen relacionada con la url correspondiente
    // SynchronizedMap la convierte a multihilo
    private Map<ImageView, String> imageViews = 
    	Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    // sistema de caché de imagenes
    private final Map<String, SoftReference<Bitmap>> cache = 
    	Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
    
    // Dar a pool tamaño 5 para poder iniciar cinco jobs concurrentemente 
    // (no caóticamente) en distintos hilos.
    private final ExecutorService pool = Executors.newFixedThreadPool(5);
    /**
     * These are read when the handler receives its message, not when the job is queued, so they
     * must be set before the download finishes.
     */
    private int operacio, widthBM, heightTotal, heightBitmap;
    private float factorMultiplicador;
    private Activity act;
    private GeneralController gc = GeneralController.getInstance();
    
    // Decimos qué imagen ponemos por defecto
    public void setPlaceholder(Bitmap bmp) {
        placeholder = bmp;
    }
    
    // Pasamos una url y nos devuelve el Bitmap guardado en la caché
    public Bitmap getBitmapFromCache(String url) {
    	if (cache.containsKey(url)) {
    		// The soft reference may already have been cleared by the collector, in which case
    		// this returns null and callers treat it as a cache miss.
    		return cache.get(url).get();
    	}
        return null;
    }
    
    public void vaciarCache() {
    	cache.clear();
    }

    /**
     * Crea un Handler y envía un job al pool. El job descarga la imagen de la url
     * y el handler la asigna a la imageView.
     */
    public void queueJob(final String url, final ImageView imageView,
    		final int width, final int height, final boolean resize) {
        /* Crea un handler (un lugar donde enviar un mensaje vacío con un objeto bitmap) 
         * para asegurarse que la imageView todavía esté usando la misma url que nos habían 
         * pasado. El recycling de las listas nos requiere a hacer eso. Si es cierto asignamos 
         * el Bitmap a esa imageView.
         */
        final Handler handler = new Handler() {
            // The no-arg Handler binds to the Looper of the thread that called queueJob, so this
            // runs on that thread (the UI thread when called from a view).
            @Override
            public void handleMessage(Message msg) {
            	System.out.println("Entra handle");
                String tag = imageViews.get(imageView);
                // A recycled list view may have been re-bound to another url while the download
                // ran; only the view still tagged with this url receives the bitmap.
                if (tag != null && tag.equals(url)) {
                    if (msg.obj != null) {
                    	if (act != null) {
                    		System.out.println("Entra bitmap correcte");
                    		gc.bm_imagen = (Bitmap) msg.obj;
                    		// A view that is not a ZoomView throws ClassCastException here and
                    		// falls back to a plain setImageBitmap.
                    		try {
                    			((ZoomView) imageView).setImage((Bitmap) msg.obj, widthBM, heightBitmap, heightTotal, widthBM, 0, factorMultiplicador);
                    		} catch (Exception e) {
                    			System.out.println("Entra no zoomview");
                    			imageView.setImageBitmap((Bitmap) msg.obj);
                    		}
                    		// 56: operación de descarga de detalle
                    		if (operacio == gc.DETALLEDESCARGA) {
                    			((DescargaDetalleActivity) act).saveBitmap();
                    		}
                    		// The activity is cleared after the first delivered bitmap, so later
                    		// jobs take the plain path, decode at full sample size and use the
                    		// cache again.
                    		act = null;
                    	} else {
                    		System.out.println("Entra bitmap no correcte 1");
                    		imageView.setImageBitmap((Bitmap) msg.obj);
                    	}
                    } else {
                        // A failed download sends null, which shows the placeholder instead.
                        imageView.setImageBitmap(placeholder);
                    }
                }
            }
        };
        // Enviar el job al pool. El pool ejecutará el job cuando más libre esté.
        pool.submit(new Runnable() {
            public void run() {
            	System.out.println("Entra pool run");
                // Obtenemos el Bitmap y lo ponemos en el handler
                final Bitmap bmp = downloadBitmap(url, width, height, resize);
                // Decoding runs on a pool thread; only the message goes back to the handler's
                // thread to touch the view.
                Message message = Message.obtain();
                message.obj = bmp;
                handler.sendMessage(message);
            }
        });
    }
    
    public void queueJobwithBitmap(final String url, final ImageView imageView,
    		final int width, final int height, final Bitmap btm) {
        /* Crea un handler (un lugar donde enviar un mensaje vacío con un objeto bitmap) 
         * para asegurarse que la imageView todavía esté usando la misma url que nos habían 
         * pasado. El recycling de las listas nos requiere a hacer eso. Si es cierto asignamos 
         * el Bitmap a esa imageView.
         */
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                String tag = imageViews.get(imageView);
                if (tag != null && tag.equals(url)) {
                    if (msg.obj != null) {
                    	if (act != null) {
                    		System.out.println("Entra bitmap correcte");
                    		gc.bm_imagen = (Bitmap) msg.obj;
                    		try {
                    			((ZoomView) imageView).setImage((Bitmap) msg.obj, widthBM, heightBitmap, heightTotal, widthBM, 0, factorMultiplicador);
                    		} catch (Exception e) {
                    			System.out.println("Entra no zoomview");
                    			imageView.setImageBitmap((Bitmap) msg.obj);
                    		}
                    		// 56: operación de descarga de detalle
                    		if (operacio == gc.DETALLEDESCARGA) {
                    			((DescargaDetalleActivity) act).saveBitmap();
                    		}
                    		act = null;
                    	} else {
                    		System.out.println("Entra bitmap no correcte 2");
                    		imageView.setImageBitmap((Bitmap) msg.obj);
                    	}
                    } else {
                        imageView.setImageBitmap(placeholder);
                    }
                }
            }
        };
        
        // Enviar el job al pool. El pool ejecutará el job cuando más libre esté.
        pool.submit(new Runnable() {
            // No download happens here. The given bitmap is sent through the same handler path so
            // the activity and ZoomView handling still apply. Nothing is cached.
            public void run() {
                // Obtenemos el Bitmap y lo ponemos en el handler
                Message message = Message.obtain();
                message.obj = btm;
                handler.sendMessage(message);
            }
        });
    }
 
    /**
     *  Pasamos una url, un ImageView, el width y height. Cargar el Bitmap específico
     *  con el caché.
     * @param url
     * @param imageView
     * @param width
     * @param height
     */
    public void loadBitmap(String url, ImageView imageView, int width, int height) {
    	// Spaces become %20, e.g. "a b.jpg" becomes "a%20b.jpg". The same string is then used as
    	// the view tag, the cache key and the download url, so the handler's equality check
    	// matches.
    	String urlNormal = url.replace(" ", "%20");	// CADENA EN URL
        imageViews.put(imageView, urlNormal);
        Bitmap bitmap = getBitmapFromCache(urlNormal);
        
        // Comprobamos la caché! Así no tenemos que descargar el Bitmap cada vez
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
        	// Si no está en el caché, hacemos un job
            imageView.setImageBitmap(placeholder);
            queueJob(urlNormal, imageView, width, height, true);
        }
    }
    
    /**
     *  Pasamos una url, un ImageView, el width y height. Cargar el Bitmap específico
     *  con el caché.
     * @param url
     * @param imageView
     * @param width
     * @param height
     */
   public void loadBitmapWithoutWH(final String url, final ImageView imageView, int width, int height) {
       imageViews.put(imageView, url);
       Bitmap bitmap = null;
       // While an activity is set the cache is skipped, so the image is always fetched and
       // delivered through the activity path.
       if (act == null) {
    	   bitmap = getBitmapFromCache(url);
       }
       
       // Comprobamos la caché! Así no tenemos que descargar el Bitmap cada vez
       if (bitmap != null) {
           imageView.setImageBitmap(bitmap);
       } else {
    	   // Si no está en el caché, hacemos un job
           imageView.setImageBitmap(placeholder);
           queueJob(url, imageView, width, height, false);
       }
   }
   
   /**
    *  Pasamos una url, un ImageView, el width y height. Cargar el Bitmap específico
    *  con el caché.
    * @param url
    * @param imageView
    * @param width
    * @param height
    */
  public void putBitmap(final String url, final ImageView imageView, int width, int height, Bitmap btm) {
      imageViews.put(imageView, url);
      Bitmap bitmap = getBitmapFromCache(url);
      
      // Comprobamos la caché! Así no tenemos que descargar el Bitmap cada vez
      if (bitmap != null) {
          imageView.setImageBitmap(bitmap);
      } else {
    	  // Ponemos el bitmap a la imageview.
          imageView.setImageBitmap(btm);
          // The bitmap is shown at once and then delivered again through the handler.
          queueJobwithBitmap(url, imageView, width, height, btm);
      }
  }
  
    /**
     * Método que se encarga de descargar el Bitmap de la página web
     * y, si resize es cierto, escalarlo al ancho y alto que le indiquemos
     * @param url: dirección de la imagen
     * @param width: ancho del bitmap
     * @param height: altura del bitmap
     * @param resize: si se escala el bitmap
     */
    private Bitmap downloadBitmap(String url, int width, int height, boolean resize) {
        try {
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		options.inSampleSize = 1;
    		if (act != null) {
    			// Sample size 4 decodes at a quarter of each side, e.g. 2048x1536 becomes 512x384,
    			// which is one sixteenth of the pixels.
    			options.inSampleSize = 4;
    		}
    		InputStream is = (InputStream)new URL(url).getContent();
    		final Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
    		is.close();
    		//Creem a partir del bitmap un altre de ample 'width', alt 'height' i posem
    		//filter a true perque ens realitzi una smothered o interpolacio de l'imatge
    		Bitmap bitmapresize = bitmap;
    		// When resize is true, the cache holds the scaled copy keyed by url alone, so a later
    		// hit returns that size whatever width and height are then requested.
    		if (resize && bitmap != null) {
    			bitmapresize = Bitmap.createScaledBitmap(bitmap, width, height, true);
    		}
    		
    		// Ponemos la imagen en el caché para ese url, solo si está a tamaño completo.
    		if (options.inSampleSize == 1)
    			cache.put(url, new SoftReference<Bitmap>(bitmapresize));
    		return bitmapresize;
        } catch (MalformedURLException e) {
        	System.out.println("Error 1");
        	System.out.println(act);
        	// Errors reach the activity only for operation 56, and this call runs on the pool
        	// thread.
        	if (act != null) {
        		if (operacio == gc.DETALLEDESCARGA) {
        			((DescargaDetalleActivity) act).mostrarError();
        		}
        	}
        } catch (IOException e) {
        	System.out.println("Error 2");
        	System.out.println(act);
        	if (act != null) {
        		if (operacio == gc.DETALLEDESCARGA) {
        			System.out.println("Missatge error");
        			((DescargaDetalleActivity) act).mostrarError();
        		}
        	}
        	
        }
        // Null tells the handler to show the placeholder.
        return null;
    }

	public Activity getAct() {
		return act;
	}

	public void setAct(Activity act) {
		this.act = act;
	}

	public int getOperacio() {
		return operacio;
	}

	public void setOperacio(int operacio) {
		this.operacio = operacio;
	}

	public int getWidth() {
		return widthBM;
	}

	public void setWidth(int width) {
		this.widthBM = width;
	}
	
	public int getHeightTotal() {
		return heightTotal;
	}

	public void setHeightTotal(int heightTotal) {
		this.heightTotal = heightTotal;
	}

	public int getHeightBitmap() {
		return heightBitmap;
	}

	public void setHeightBitmap(int heightBitmap) {
		this.heightBitmap = heightBitmap;
	}

	public float getFactorMultiplicador() {
		return factorMultiplicador;
	}

	public void setFactorMultiplicador(float factorMultiplicador) {
		this.factorMultiplicador = factorMultiplicador;
	}
}
