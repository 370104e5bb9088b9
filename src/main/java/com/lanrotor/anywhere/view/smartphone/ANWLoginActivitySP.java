/*
 * Smartphone login screen built on ANWLoginActivity: it sets its own layout, lets the keyboard's
 * Go key on the PIN field submit, and opens ANWMainActivitySP once connected.
 */
package com.lanrotor.anywhere.view.smartphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.view.ANWLoginActivity;

public class ANWLoginActivitySP extends ANWLoginActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_sp);

		EditText loginPinCode = (EditText) findViewById(R.id.login_edittext_pin_code);
		loginPinCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Go runs the same handler as the login button. Returning false leaves the event
				// to default IME handling.
				if (actionId == EditorInfo.IME_ACTION_GO) {
					loginScreenOnClick(v);
				}
				return false;
			}
		});

		// Runs after setContentView, once the layout exists.
		initScreen();
	}

	@Override
	protected void connectAction() {
		Intent main = new Intent(this, ANWMainActivitySP.class);
		startActivity(main);
	}
}
