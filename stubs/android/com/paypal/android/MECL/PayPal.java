// Stand-in for the PayPal MECL billing library: no device token is ever fetched, so no purchase completes (unpaid).
package com.paypal.android.MECL;

import android.content.Context;

public class PayPal {
	private static PayPal instance;
	private String idioma;

	public static PayPal getInstance() {
		if (instance == null) instance = new PayPal();
		return instance;
	}

	// the billing service is not reachable here: the listener always hears that no token came
	public static PayPal fetchDeviceReferenceTokenWithAppID(Context context, String appId, int server, PayPalListener listener) {
		listener.couldNotFetchDeviceReferenceToken();
		return getInstance();
	}

	public void setLanguage(String idioma) {
		this.idioma = idioma;
	}

	public CheckoutButton getCheckoutButton(Context context, int estilo, int texto) {
		return new CheckoutButton(context);
	}
}
