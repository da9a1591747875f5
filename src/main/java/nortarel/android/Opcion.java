package nortarel.android;

/**
 * One answer option of a survey question (op 51): its id and its text.
 */
public class Opcion {
	private String id = "";
	private String opcion;

	public String getId() {
		return id;
	}
	public String getOpcion() {
		return opcion;
	}
}
