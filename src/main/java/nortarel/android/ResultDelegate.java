package nortarel.android;

import com.paypal.android.MECL.PayPalListener;

import java.io.Serializable;

/**
 * Keeps the PayPal device reference token in the shared GeneralController, or null when none could
 * be fetched.
 */
public class ResultDelegate implements PayPalListener, Serializable{
	private GeneralController gc;
	private static final long serialVersionUID = 1L;
	
	@Override
	public void couldNotFetchDeviceReferenceToken(){
		// no token available: clear the stored one
		gc = GeneralController.getInstance();
		gc.paypalDeviceToken = null;
	}
	
	@Override
	public void receivedDeviceReferenceToken(String deviceRefToken){
		// keep the device reference token for later PayPal operations
		gc = GeneralController.getInstance();
		gc.paypalDeviceToken = deviceRefToken;
	}

}
