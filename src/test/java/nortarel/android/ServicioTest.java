package nortarel.android;

import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** BDController, the app's client of the park web service, where no screen test takes its path. */
@RunWith(RobolectricTestRunner.class)
public class ServicioTest extends ParkTest {

	static ArrayList<Resultado> atracciones() {
		BDController bd = new BDController();
		bd.conectar(1);
		bd.anadirParamString("tipo", "Atracción");
		bd.anadirParamString("zona", "");
		bd.anadirParamString("idioma", "es");
		return bd.lanzarConsulta();
	}

	@Test
	public void aFailedCallGivesNoRows() throws Exception {
		String base = System.getProperty("nortarel.ws");
		System.setProperty("nortarel.ws", "http://127.0.0.1:9/ws/");
		try {
			assertTrue(atracciones().isEmpty());
		} finally {
			// setProperty rejects a null value, so a property that was unset is cleared instead.
			if (base == null) System.clearProperty("nortarel.ws");
			else System.setProperty("nortarel.ws", base);
		}
		assertFalse(atracciones().isEmpty());
	}
}
