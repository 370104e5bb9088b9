package com.lanrotor.anywhere.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import com.lanrotor.anywhere.R;
import com.lanrotor.anywhere.controller.ANWConstant;
import com.lanrotor.anywhere.util.ANWDebug;
import com.lanrotor.anywhere.util.ANWUrlParameters;
import com.lanrotor.anywhere.util.ANWUtil;
import com.lanrotor.anywhere.view.smartphone.ANWLoginActivitySP;
import com.lanrotor.anywhere.view.tablet.ANWLoginActivityTB;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;

/**
 * This activity is launched by default when starting application.
 * It redirects user to the correct login screen depending
 * on whether the tablet UI is used
 */
public class ANWCompatibilityActivity extends Activity {

	/** The tag name for logger. */
	private static final String TAG = "ANWCompatibilityActivity";
	
	/** Tells if we are using the tablet UI mode or not. */
	public static boolean isTablet;

	/**
	 * Starts the configured login Intent.
	 * 
	 * @param context the context required to start the new Intent
	 */
	public static void startLoginIntent(final Context context) {
		startLoginIntent(context, null);
	}
	
	/**
	 * Starts the configured login Intent.
	 * 
	 * @param context the context required to start the new Intent
	 * @param url application parameters
	 */
	public static void startLoginIntent(final Context context, String url) {
		
		// Check from resources whether the tablet UI is used
		isTablet = context.getResources().getBoolean(R.bool.isTablet);
		
		Intent intent;
		if (isTablet) {
			intent = new Intent(context, ANWLoginActivityTB.class);
		} else {
			intent = new Intent(context, ANWLoginActivitySP.class);
		}
		
		ANWDebug.log(TAG, "Launch application (url: " + url + ")");
		if (url != null) {
			Bundle b = getParameters(url);
			if (b != null) {
				intent.putExtras(b);
			}
		}
		context.startActivity(intent);
	}
	
	/**
	 * Extract parameters from url if any or null
	 *
	 * @param url the url that launched the application
	 * @return the parameters
	 */
	private static final Bundle getParameters(final String url) {
		Bundle b = null;
		
		if (url != null) {
			// For invitation
			Matcher m = ANWUtil.regexPattern("^anywhere\\://start\\?conference=(\\d+)&PIN=(\\d+)&Name=(.*?)$", url);
			
			if (m.find() && m.groupCount() > 0) {
				b = new Bundle();
				b.putString("confRef", m.group(1));
				b.putString("PINCode", m.group(2));
				b.putString("name", m.group(3));
			// If the join come from website link
			} else {
				// For link from another page of the site
				m = ANWUtil.regexPattern(ANWConstant.URL_LAUNCH_WEB, url);
				if (m.find() && m.groupCount() > 0) {
					try {
						ANWUrlParameters urlParameters = new ANWUrlParameters(m.group(2));
						b = new Bundle();
						b.putString("confRef", urlParameters.getValue("Conference"));
						b.putString("PINCode", urlParameters.getValue("PIN"));
						
					// If any errors occurs whith the parameters form call back, null will be return
					} catch (UnsupportedEncodingException e) {
						ANWDebug.log(TAG, e);
					}
				}		
			}
		}
		
		return b;
	}
	
	/**
	 * The activity is created.
	 * 
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		
		// Call super onCreate
		super.onCreate(savedInstanceState);
		
		// Initialize
		String url = getIntent().getDataString();
		startLoginIntent(this, url);
		
		// Instantiated font
		ANWConstant.TYPEFACE_ROBOTO = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Regular.ttf"); 
		ANWConstant.TYPEFACE_ROBOTO_BOLD = Typeface.createFromAsset(this.getAssets(), "fonts/Roboto-Bold.ttf"); 
		
		finish();
	}
}
