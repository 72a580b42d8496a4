/*
 * Static helpers that read the default display through the window manager and prepare HTTPS
 * connections.
 */
package com.veldavo.yildiz;

import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

public class DeviceUtils {
    public static int getOrientation(final Context context) {
            return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
    }

    public static int[] getDisplaySize(final Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Returns {width, height, orientation} in that order.
        return new int[] { display.getWidth(), display.getHeight(),display.getOrientation()};
    }

    public static void applyTlsSocketFactory(HttpURLConnection con, URL url) {
        // Only https URLs get a new TlsSocketFactory, and con must then be an HttpsURLConnection.
        // If the factory cannot be built, the error is logged and the connection keeps its default
        // factory.
        if (url.getProtocol().equalsIgnoreCase("https")) {
            try {
                ((HttpsURLConnection) con).setSSLSocketFactory(new TlsSocketFactory());
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                Log.e("NetworkUtils", e.getMessage(), e);
            }
        }
    }
}
