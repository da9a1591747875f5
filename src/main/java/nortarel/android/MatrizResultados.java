package nortarel.android;

import android.view.View;

import java.util.ArrayList;

/**
 * A group of Resultados (a zone, a type, a day or an Express pass) with the views built for them
 * on the map, one list for the waiting times and one for the distances.
 */
public class MatrizResultados {
	private int id;
	private String tipo;
	private String zona;
	private String logo;
	private String texto;
	private String nombre;
	private String apellidos;
	private String hashPaseExpress;
	private ArrayList<Resultado> results = new ArrayList<Resultado>();
	private ArrayList<View> resultsViewTiempo;
	private ArrayList<View> resultsViewDistancia;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
	public void setZona(String zona) {
		this.zona = zona;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setTexto(String texto) {
		this.texto = texto;
	}
	public String getNombre() {
		return nombre;
	}
	public String getApellidos() {
		return apellidos;
	}
	public String getHashPaseExpress() {
		return hashPaseExpress;
	}
	public ArrayList<Resultado> getResults() {
		return results;
	}
	public void setResults(ArrayList<Resultado> results) {
		this.results = results;
	}
	public ArrayList<View> getResultsViewTiempo() {
		return resultsViewTiempo;
	}
	public void setResultsViewTiempo(ArrayList<View> resultsViewTiempo) {
		this.resultsViewTiempo = resultsViewTiempo;
	}
	public ArrayList<View> getResultsViewDistancia() {
		return resultsViewDistancia;
	}
	public void setResultsViewDistancia(ArrayList<View> resultsViewDistancia) {
		this.resultsViewDistancia = resultsViewDistancia;
	}
}
