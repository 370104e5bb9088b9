/*
 * Tablet login screen: it reuses the base login activity, swaps in the tablet layout, lets the
 * keyboard's Go key start the login just as a tap does, and sends connectAction to the tablet main
 * screen.
 */
package com.lanlevio.smartmeeting.view.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.view.ANWLoginActivity;

public class ANWLoginActivityTB extends ANWLoginActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.login_tb);
		
		EditText loginCode = (EditText) findViewById(R.id.login_edittext_pin_code);
		
		loginCode.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
		    public boolean onEditorAction(TextView v, int actionId,
		            KeyEvent event) {
		        if (actionId == EditorInfo.IME_ACTION_GO) {
		        	// The edit text is passed as the clicked view, so the Go key and the login
		        	// button share one handler.
		        	loginScreenOnClick(v);
		        }
		        // Returning false leaves the action unconsumed, so the editor's default handling
		        // still runs after the login starts.
		        return false;
		    }
		});
		
		// This runs only after setContentView, so the tablet layout is in place when the screen is
		// set up.
		initScreen();
	}
	
	@Override
	protected void connectAction() {
		
		Intent i = new Intent(this, ANWMainActivityTB.class);
		startActivity(i);
		return;
	}
	
}
