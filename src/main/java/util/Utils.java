/*
 * Reports whether the device has an active network that is both available and connected, using the
 * system ConnectivityManager.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;

public class Utils {
    private Context mContext = null;

    public Utils(Context context) {
        this.mContext = context;
    }

    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network short-circuits to false before the later calls
        // run.
        return connectivityManager != null
                && connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isAvailable()
                && connectivityManager.getActiveNetworkInfo().isConnected();
    }
}
