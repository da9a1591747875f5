// Stand-in for the PayPal MECL billing library: answers to the device reference token fetch.
package com.paypal.android.MECL;

public interface PayPalListener {
	void couldNotFetchDeviceReferenceToken();

	void receivedDeviceReferenceToken(String deviceRefToken);
}
