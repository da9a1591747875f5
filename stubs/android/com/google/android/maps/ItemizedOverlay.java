// Stand-in for the Google Maps library: draws a marker at each item's point; a tap on a marker calls onTap(index).
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marcador;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		marcador = defaultMarker;
	}

	// bottom centre of the drawable on the point
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	// rereads size() and createItem()
	protected final void populate() {
		List<Item> l = new ArrayList<Item>();
		for (int i = 0; i < size(); i++) l.add(createItem(i));
		items = l;
	}

	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) return;
		for (Item item : items) {
			Point p = mapView.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			marcador.draw(canvas);
			canvas.restore();
		}
	}

	// the last drawn marker under the finger gets the tap
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		if (e.getAction() != MotionEvent.ACTION_UP) return false;
		for (int i = items.size() - 1; i >= 0; i--) {
			Point p = mapView.toPixels(items.get(i).getPoint());
			Rect r = new Rect(marcador.getBounds());
			r.offset(p.x, p.y);
			if (r.contains((int) e.getX(), (int) e.getY())) return onTap(i);
		}
		return false;
	}
}
