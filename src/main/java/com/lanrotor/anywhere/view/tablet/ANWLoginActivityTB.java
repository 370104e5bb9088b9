/*
 * Tablet login screen that reuses the shared login activity, sets the tablet layout and routes the
 * keyboard Go action on the PIN field to loginScreenOnClick. connectAction opens the tablet main
 * activity.
 */
package com.lanrotor.anywhere.view.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.view.ANWLoginActivity;

/*
 * ANWLoginActivityTB is the Login class for tablet
 */
public class ANWLoginActivityTB extends ANWLoginActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.login_tb);

		EditText Pin_EditText = (EditText) findViewById(R.id.login_edittext_pin_code);
		
		Pin_EditText.setOnEditorActionListener(new OnEditorActionListener() {			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_GO) {
					loginScreenOnClick(v);
				}
				// Returning false leaves the event unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
		
		initScreen();
	}

	@Override
	protected void connectAction()
	{
		startActivity(new Intent(ANWLoginActivityTB.this, ANWMainActivityTB.class));
	}
}
