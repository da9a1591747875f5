/*
 * Runs a PayPal payment in a WebView and reports the outcome to the calling activity through
 * setResult. onCreate reads the "Precio" and "Cantidad" extras, requests a PayPal device token,
 * posts the order to the payment page and then watches the URLs the WebView loads. A URL
 * containing cancel.php ends the activity with RESULT_CANCELED and one containing compraok.php
 * with RESULT_OK, each after a toast.
 */
package nortarel.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.paypal.android.MECL.PayPal;

import org.apache.http.util.EncodingUtils;

public class PagoPayPalActivity extends Activity {

	private GeneralController gc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pago_paypal);
		
		gc = GeneralController.getInstance();
		
		// These defaults remain when the intent has no extras; if extras exist but lack a key,
		// getString returns null, which replaces the default.
		String precio = "2";
		String cantidad = "1";
		
		try { precio = getIntent().getExtras().getString("Precio"); } catch(Exception e) {  }
		try { cantidad = getIntent().getExtras().getString("Cantidad"); } catch(Exception e) {  }
		
		System.out.println("PRECIO " + precio);

		// ResultDelegate receives the outcome of the token request; the post body below sends
		// whatever gc.paypalDeviceToken holds when onCreate reaches that line.
		PayPal.fetchDeviceReferenceTokenWithAppID(this,"APP-XXXXXXXXXXXXXXXXX", 1, new ResultDelegate());
		PayPal ppObj = PayPal.getInstance();
		ppObj.setLanguage(getResources().getString(R.string.idioma_paypal));

		// Asi creamos y lanzamos la vista
		final WebView wbPayPal = new WebView(this);
		wbPayPal.getSettings().setJavaScriptEnabled(true);
		// The WebView replaces the pago_paypal layout set above as the whole screen content.
		setContentView(wbPayPal);
		wbPayPal.setWebChromeClient(new WebChromeClient());

		// Negociador
		wbPayPal.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("SO "+ url);
				// Marker words in the URL decide the result; the matching page is still loaded
				// because false is returned.
				if(url.contains("cancel.php")){
					Toast.makeText(PagoPayPalActivity.this, getResources().getString(R.string.tienda_compra_cancelada), Toast.LENGTH_LONG).show();

					Intent returnIntent = new Intent();
					PagoPayPalActivity.this.setResult(RESULT_CANCELED, returnIntent);
					PagoPayPalActivity.this.finish();
				}
				if(url.contains("compraok.php")){
					Toast.makeText(PagoPayPalActivity.this, getResources().getString(R.string.tienda_compra_correcta), Toast.LENGTH_LONG).show();

					Intent returnIntent = new Intent();
					PagoPayPalActivity.this.setResult(RESULT_OK, returnIntent);
					PagoPayPalActivity.this.finish();
				}
				// Returning false lets the WebView load every URL itself, the marker pages
				// included.
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The same checks run at page start, so a marker URL is acted on even when it is
				// loaded without passing through shouldOverrideUrlLoading.
				System.out.println("OPS "+ url);
				if(url.contains("cancel.php")){
					Toast.makeText(PagoPayPalActivity.this, getResources().getString(R.string.tienda_compra_cancelada), Toast.LENGTH_LONG).show();

					Intent returnIntent = new Intent();
					PagoPayPalActivity.this.setResult(RESULT_CANCELED, returnIntent);
					PagoPayPalActivity.this.finish();
				}
				if(url.contains("compraok.php")){
					Toast.makeText(PagoPayPalActivity.this, getResources().getString(R.string.tienda_compra_correcta), Toast.LENGTH_LONG).show();

					Intent returnIntent = new Intent();
					PagoPayPalActivity.this.setResult(RESULT_OK, returnIntent);
					PagoPayPalActivity.this.finish();
				}
			}
			public void onPageFinished(WebView view, String url, Bitmap favicon) {
				System.out.println("OPF "+ url);
				if(url.contains("cancel.php")){
					Toast.makeText(PagoPayPalActivity.this, getResources().getString(R.string.tienda_compra_cancelada), Toast.LENGTH_LONG).show();

					Intent returnIntent = new Intent();
					PagoPayPalActivity.this.setResult(RESULT_CANCELED, returnIntent);
					PagoPayPalActivity.this.finish();
				}
				if(url.contains("compraok.php")){
					Toast.makeText(PagoPayPalActivity.this, getResources().getString(R.string.tienda_compra_correcta), Toast.LENGTH_LONG).show();

					Intent returnIntent = new Intent();
					PagoPayPalActivity.this.setResult(RESULT_OK, returnIntent);
					PagoPayPalActivity.this.finish();
				}

			}
		});

		String url = new String("http://appmobile.example/PayPal/process.php?");

		String postData = "";
		// With cantidad "1" and precio "2" the body reads itemname=1 ticket
		// Express&itemprice=2&itemQty=1&drt= followed by the token.
		postData += "itemname="+cantidad+" ticket Express";
		postData += "&itemprice="+precio;
		postData += "&itemQty="+cantidad;
		postData += "&drt="+gc.paypalDeviceToken;
	
		wbPayPal.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));

		// Obtenemos el enfoque
		wbPayPal.requestFocus(View.FOCUS_DOWN);

	}
	
	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pago_pay_pal, menu);
		// Returning true lets the inflated pago_pay_pal menu be shown.
		return true;
	}

}
