package nortarel.android;

import java.util.ArrayList;

/**
 * One row of a web-service answer: each field holds the same-named key of the JSON object, as
 * text (null when absent or null), and opciones the options of a survey question.
 */
public class Resultado {
	private String alertaID;
	private String altaExpress;
	private String codigo;
	private String colorDeFondoDelDiaExpress;
	private String descripcion;
	private String diaSemana;
	private String diametro;
	private String distancia;
	private String email;
	private String expressActivo;
	private String expressCompraDisponible;
	private String file;
	private String fotorider;
	private String guardado;
	private String hora;
	private String horario;
	private String id;
	private String imagen;
	private String latitud;
	private String logo;
	private String logoGrande;
	private String longitud;
	private String message;
	private String nick;
	private String nombre;
	private String nombreUbicacion;
	private String numEstrellas;
	private String numMaxTiquetsExpressDia;
	private String posPersonaX;
	private String posPersonaY;
	private String posX;
	private String posY;
	private String precio;
	private String precioOferta;
	private String precioPase;
	private String pregunta;
	private String puntos;
	private String puntosTotales;
	private String reservas;
	private String result;
	private String telefono;
	private String texto;
	private String tiempoBloqueoValidacion;
	private String tiempoEspera;
	private String time;
	private String tipo;
	private String tipoUbicacion;
	private String ubicacionID;
	private String ubicacionNombre;
	private String utilizado;
	private String zona;
	private ArrayList<Opcion> opciones = new ArrayList<Opcion>();

	public String getAlertaID() {
		return alertaID;
	}
	public String getAltaExpress() {
		return altaExpress;
	}
	public String getCodigo() {
		return codigo;
	}
	public String getColorDeFondoDelDiaExpress() {
		return colorDeFondoDelDiaExpress;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public String getDiaSemana() {
		return diaSemana;
	}
	public String getDiametro() {
		return diametro;
	}
	public String getDistancia() {
		return distancia;
	}
	public String getEmail() {
		return email;
	}
	public String getExpressActivo() {
		return expressActivo;
	}
	public String getExpressCompraDisponible() {
		return expressCompraDisponible;
	}
	public String getFile() {
		return file;
	}
	public String getFotorider() {
		return fotorider;
	}
	public String getGuardado() {
		return guardado;
	}
	public String getHora() {
		return hora;
	}
	public String getHorario() {
		return horario;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImagen() {
		return imagen;
	}
	public String getLatitud() {
		return latitud;
	}
	public void setLatitud(String latitud) {
		this.latitud = latitud;
	}
	public String getLogo() {
		return logo;
	}
	public String getLogoGrande() {
		return logoGrande;
	}
	public String getLongitud() {
		return longitud;
	}
	public void setLongitud(String longitud) {
		this.longitud = longitud;
	}
	public String getMessage() {
		return message;
	}
	public String getNick() {
		return nick;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getNombreUbicacion() {
		return nombreUbicacion;
	}
	public String getNumEstrellas() {
		return numEstrellas;
	}
	public String getNumMaxTiquetsExpressDia() {
		return numMaxTiquetsExpressDia;
	}
	public String getPosPersonaX() {
		return posPersonaX;
	}
	public String getPosPersonaY() {
		return posPersonaY;
	}
	public String getPosX() {
		return posX;
	}
	public void setPosX(String posX) {
		this.posX = posX;
	}
	public String getPosY() {
		return posY;
	}
	public void setPosY(String posY) {
		this.posY = posY;
	}
	public String getPrecio() {
		return precio;
	}
	public String getPrecioOferta() {
		return precioOferta;
	}
	public String getPrecioPase() {
		return precioPase;
	}
	public String getPregunta() {
		return pregunta;
	}
	public String getPuntos() {
		return puntos;
	}
	public String getPuntosTotales() {
		return puntosTotales;
	}
	public String getReservas() {
		return reservas;
	}
	public String getResult() {
		return result;
	}
	public String getTelefono() {
		return telefono;
	}
	public String getTexto() {
		return texto;
	}
	public String getTiempoBloqueoValidacion() {
		return tiempoBloqueoValidacion;
	}
	public String getTiempoEspera() {
		return tiempoEspera;
	}
	public void setTiempoEspera(String tiempoEspera) {
		this.tiempoEspera = tiempoEspera;
	}
	public String getTime() {
		return time;
	}
	public String getTipo() {
		return tipo;
	}
	public String getTipoUbicacion() {
		return tipoUbicacion;
	}
	public String getUbicacionID() {
		return ubicacionID;
	}
	public String getUbicacionNombre() {
		return ubicacionNombre;
	}
	public String getUtilizado() {
		return utilizado;
	}
	public void setUtilizado(String utilizado) {
		this.utilizado = utilizado;
	}
	public String getZona() {
		return zona;
	}
	public ArrayList<Opcion> getOpciones() {
		return opciones;
	}
}
