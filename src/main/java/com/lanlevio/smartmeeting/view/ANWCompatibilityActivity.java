/*
 * Launch activity with no screen of its own. onCreate takes the launching URI and starts the
 * tablet or smartphone login activity with any conference parameters parsed from it. It then loads
 * the Roboto typefaces into shared static fields and finishes. getParameters recognises two URI
 * shapes and returns null for anything else.
 */
package com.lanlevio.smartmeeting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;

import com.lanlevio.smartmeeting.R;
import com.lanlevio.smartmeeting.controller.ANWConstant;
import com.lanlevio.smartmeeting.util.ANWDebug;
import com.lanlevio.smartmeeting.util.ANWUrlParameters;
import com.lanlevio.smartmeeting.util.ANWUtil;
import com.lanlevio.smartmeeting.view.smartphone.ANWLoginActivitySP;
import com.lanlevio.smartmeeting.view.tablet.ANWLoginActivityTB;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;

public class ANWCompatibilityActivity extends Activity {

    private static final String TAG = "ANWCompatibilityActivity";
    /**
     * Refreshed from R.bool.isTablet on each startLoginIntent call.
     */
    public static boolean isTablet = false;

    public static void startLoginIntent(Context context) {
        startLoginIntent(context, null);
    }

    public static void startLoginIntent(Context context, String uri) {

        isTablet = context.getResources().getBoolean(R.bool.isTablet);

        Intent intent;
        if (isTablet) {
        	intent = new Intent(context, ANWLoginActivityTB.class);
        } else {
            intent = new Intent(context, ANWLoginActivitySP.class);
        }

        ANWDebug.log(TAG, "Launch application (url: " + uri + ")");

        // An unrecognised URI still opens the login screen, just without extras.
        if (uri != null) {
            Bundle b = ANWCompatibilityActivity.getParameters(uri);
            if (b != null) {
                intent.putExtras(b);
            }
        }

        context.startActivity(intent);
    }

    /**
     * Retourne les paramètres extraits de l'URL passée en argument
     * @param uriString URL de lancement
     * @return les paramètres, ou null si l'URL n'est pas reconnue
     */
    private static final Bundle getParameters(String uriString) {
        Bundle b = null;
        if (uriString != null) {
            //On regarde si on a un lien anywhere
            Matcher m = ANWUtil.regexPattern("^anywhere\\://start\\?conference=(\\d+)&PIN=(\\d+)&Name=(.*?)$", uriString);

            if (m.find() && m.groupCount() > 0) {
                b = new Bundle();
                b.putString("confRef", m.group(1));
                b.putString("PINCode", m.group(2));
                b.putString("name", m.group(3));
            } else {
                // As a fallback, group 2 of the configured web pattern is read as URL parameters,
                // and only Conference and PIN are copied; no name is set.
                m = ANWUtil.regexPattern(ANWConstant.URL_LAUNCH_WEB, uriString);

                if (m.find() && m.groupCount() > 0) {
                    try {
                        ANWUrlParameters urlParameters = new ANWUrlParameters(m.group(2));
                        b = new Bundle();
                        b.putString("confRef", urlParameters.getValue("Conference"));
                        b.putString("PINCode", urlParameters.getValue("PIN"));
                    } catch (UnsupportedEncodingException e) {
                        ANWDebug.log(TAG, e);
                    }
                }
            }
        }
        return b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String uri = getIntent().getDataString();

        startLoginIntent(this, uri);

        // startActivity only queues the launch, so these typefaces are set before the login
        // activity runs. Adapters such as ANWChatListAdapter read them from these shared fields.
        ANWConstant.TYPEFACE_ROBOTO = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        ANWConstant.TYPEFACE_ROBOTO_BOLD = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf");

        // Removes this activity so Back does not return to it.
        finish();
    }
}
