/*
 * Returns RESULT_OK even when the field is empty, whereas ZBar's scanner returns a result only
 * after decoding a symbol.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the ZBar QR scanner (this host has no camera): the code is typed instead of
 * scanned. SCAN gives it back in SCAN_RESULT with RESULT_OK; BACK cancels.
 */
public class ZBarScannerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout screen = new LinearLayout(this);
		screen.setOrientation(LinearLayout.VERTICAL);
		TextView label = new TextView(this);
		label.setText("Type the code:");
		final EditText code = new EditText(this);
		Button scan = new Button(this);
		scan.setText("SCAN");
		scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code.getText().toString()));
				finish();
			}
		});
		screen.addView(label);
		screen.addView(code);
		screen.addView(scan);
		setContentView(screen);
	}
}
