package nortarel.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Vista del mapa (o de una foto) que se arrastra y se amplia con dos dedos o doble toque, entre
 * la escala que la encaja en la vista y el tamano real (1.0), o el doble de la encajada si la
 * imagen es menor que la vista. Un pixel del bitmap ocupa scale pixels de pantalla y su esquina
 * superior izquierda esta en (x0, y0), asi las actividades colocan sus marcadores en
 * x0 + posX*scale. Tras cada gesto avisa a la actividad segun operacio:
 * 0 MainActivity, 29 MapaUbicacionActivity, 23 y 53 RutaMapaActivity; las demas solo amplian.
 */
public class ZoomView extends ImageView {

	private Activity act;
	private int operacio;
	private Matrix matriz = new Matrix();
	private float scale = 1f, minScale = 1f, maxScale = 1f, predScale = 1f, x0, y0, wVista, hVista, wBm, hBm;
	private ScaleGestureDetector sgd;
	private GestureDetector gd;

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		sgd = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				zoom(scale * d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				avisar(1);
				return true;
			}
		});
		gd = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				situar(x0 - dx, y0 - dy);
				avisar(1);
				return true;
			}

			// Alterna entre encajada y tamano real; el aviso llega con el ACTION_UP
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoom(scale < maxScale ? maxScale : minScale, e.getX(), e.getY());
				return true;
			}
		});
	}

	public void setActivity(Activity act) {
		this.act = act;
	}

	public void setOperacio(int op) {
		this.operacio = op;
	}

	// Sin densidad, un pixel del bitmap es un pixel para la matriz
	@Override
	public void setImageBitmap(Bitmap bm) {
		if (bm != null) bm.setDensity(Bitmap.DENSITY_NONE);
		super.setImageBitmap(bm);
	}

	/**
	 * Muestra bm en una vista de width x height/factor pixels (las actividades del mapa pasan el
	 * alto multiplicado por factorMultiplicador), a la escala encajada por predScale y centrada.
	 * El alto sin filtros, el segundo ancho y el alto de filtros no cambian la vista.
	 */
	public void setImage(Bitmap bm, int width, int height, int heightSinFiltros, int width2, int hFiltros, float factor) {
		setImageBitmap(bm);
		wBm = bm.getWidth();
		hBm = bm.getHeight();
		wVista = width;
		hVista = height / factor;
		minScale = Math.min(wVista / wBm, hVista / hBm);
		maxScale = Math.max(1f, 2 * minScale);
		scale = Math.max(minScale, Math.min(minScale * predScale, maxScale));
		situar((wVista - wBm * scale) / 2, (hVista - hBm * scale) / 2);
	}

	// Multiplica la escala encajada del proximo setImage (sin pasar de la maxima)
	public void setPredScale(float s) {
		predScale = s;
	}

	// Coloca la esquina del bitmap en (x, y), dentro de los limites
	public void setPredTrans(float x, float y) {
		situar(x, y);
	}

	public float getScale() {
		return scale;
	}

	public float getX0() {
		return x0;
	}

	public float getY0() {
		return y0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int a = ev.getActionMasked();
		if (a == MotionEvent.ACTION_DOWN) avisar(0);
		sgd.onTouchEvent(ev);
		gd.onTouchEvent(ev);
		if (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL) avisar(2);
		return true;
	}

	// Escala s (limitada) manteniendo quieto el punto (fx, fy) de la pantalla
	private void zoom(float s, float fx, float fy) {
		s = Math.max(minScale, Math.min(s, maxScale));
		float k = s / scale;
		scale = s;
		situar(fx - (fx - x0) * k, fy - (fy - y0) * k);
	}

	private void situar(float x, float y) {
		x0 = limitar(x, wVista - wBm * scale);
		y0 = limitar(y, hVista - hBm * scale);
		matriz.setScale(scale, scale);
		matriz.postTranslate(x0, y0);
		setImageMatrix(matriz);
	}

	// Centrada donde la imagen es menor que la vista; si no, sin dejar hueco en los bordes
	private static float limitar(float v, float min) {
		return min > 0 ? min / 2 : Math.max(min, Math.min(v, 0));
	}

	// fase 0 empieza el gesto, 1 se mueve, 2 acaba
	private void avisar(int fase) {
		if (act == null) return;
		if (operacio == 0) {
			MainActivity main = (MainActivity) act;
			if (fase == 0) main.ocultarObjetosMapa();
			else {
				if (fase == 2) main.mostrarObjetosMapa();
				main.moverObjetosMapa();
			}
		} else if (fase != 0) {
			if (operacio == 29) ((MapaUbicacionActivity) act).moverObjetosMapa();
			if (operacio == 23 || operacio == 53) ((RutaMapaActivity) act).moverObjetosMapa();
		}
	}
}
