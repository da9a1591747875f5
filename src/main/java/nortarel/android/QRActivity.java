/*
 * Scans a barcode with the ZXing capture screen, using the app's own layout, and hands the decoded
 * text back to whichever activity started it for a result. When the parent class reports a decode,
 * handleDecode shows a toast, stores the text under the "result" extra with RESULT_OK and
 * finishes.
 */
package nortarel.android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import com.google.zxing.Result;
import com.google.zxing.client.android.CaptureActivity;

public class QRActivity extends CaptureActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.qr);
	}
	  
	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		System.out.println("Scanned code " + rawResult.getText());
        Toast.makeText(this, "Scanned code " + rawResult.getText(), Toast.LENGTH_LONG);
        
        Toast.makeText(this, getString(R.string.express_usar_qr_leido), Toast.LENGTH_LONG).show();
        
        // The calling activity reads the decoded text from the "result" extra of the returned
        // intent.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("result",rawResult.getText());
        setResult(RESULT_OK,returnIntent);
        finish();
	}
	  	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.qr, menu);
		return true;
	}

}
