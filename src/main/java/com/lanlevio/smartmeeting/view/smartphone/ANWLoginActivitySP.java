/*
 * Phone login screen built on ANWLoginActivity. onCreate sets the phone layout, sends the PIN
 * field's Go key to the shared loginScreenOnClick, then calls initScreen once the views exist.
 * connectAction opens the phone main activity.
 */
package com.lanlevio.smartmeeting.view.smartphone;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.view.ANWLoginActivity;

/**
 * The Login activity for the smartPhone (SP).
 */
public class ANWLoginActivitySP extends ANWLoginActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_sp);
		EditText pinCodeTF = (EditText) findViewById(R.id.login_edittext_pin_code);
		pinCodeTF.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					loginScreenOnClick(v);
				}
				// Returning false lets the editor still run its default Go handling after the
				// login click.
				return false;
			}
		});

		initScreen();
	}

	@Override
	protected void connectAction() {
		startActivity(new Intent(this, ANWMainActivitySP.class));
	}
}
