/*
 * Holds one row's data in plain mutable fields with getters and setters: an id, three texts, an
 * image string, two int drawable fields, a number, a Bitmap, a File and a flag. Nothing is checked
 * or derived.
 */
package nortarel.android;

import android.graphics.Bitmap;

import java.io.File;

public class Celda {
	private int id;
	private String text1;
	private String img;
	private int drawableImg;
	private String text2;
	private int drawableImg2;
	private String text3;
	private int num;
	/**
	 * Only a reference is kept, and setBitm1 assigns it without copying, so a caller that later
	 * changes or recycles that Bitmap affects this cell too.
	 */
	private Bitmap bitm1;
	private File fil;
	/**
	 * Boxed Boolean, so it stays null until setMarcat is called. Unboxing getMarcat() into a
	 * boolean before then throws NullPointerException.
	 */
	private Boolean marcat;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getText1() {
		return text1;
	}
	public void setText1(String text1) {
		this.text1 = text1;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public int getDrawableImg() {
		return drawableImg;
	}
	public void setDrawableImg(int drawableImg) {
		this.drawableImg = drawableImg;
	}
	public String getText2() {
		return text2;
	}
	public void setText2(String text2) {
		this.text2 = text2;
	}
	public int getDrawableImg2() {
		return drawableImg2;
	}
	public void setDrawableImg2(int drawableImg2) {
		this.drawableImg2 = drawableImg2;
	}
	public String getText3() {
		return text3;
	}
	public void setText3(String text3) {
		this.text3 = text3;
	}
	public int getNum() {
		return num;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public Bitmap getBitm1() {
		return bitm1;
	}
	public void setBitm1(Bitmap bitm1) {
		this.bitm1 = bitm1;
	}
	public File getFil() {
		return fil;
	}
	public void setFil(File fil) {
		this.fil = fil;
	}
	public Boolean getMarcat() {
		return marcat;
	}
	public void setMarcat(Boolean marcat) {
		this.marcat = marcat;
	}
	
}
