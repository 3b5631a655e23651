/*
 * Picks Glide's connectivity monitor by runtime permission: if ACCESS_NETWORK_STATE is granted,
 * building is handed to Glide's own factory with the same listener; otherwise a do-nothing monitor
 * is returned and the listener is never called.
 */
package app.requestmanager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;

public class DefaultConnectivityMonitorFactory implements ConnectivityMonitorFactory {
  @Override
  public ConnectivityMonitor build(
      Context context, ConnectivityMonitor.ConnectivityListener listener) {
    int res = ContextCompat.checkSelfPermission(context,
        Manifest.permission.ACCESS_NETWORK_STATE);
    boolean hasPermission = res == PackageManager.PERMISSION_GRANTED;
    if (Log.isLoggable("ConnectivityMonitor", Log.DEBUG)) {
      Log.d("ConnectivityMonitor", hasPermission
          ? "ACCESS_NETWORK_STATE permission granted, registering connectivity monitor"
          : "ACCESS_NETWORK_STATE permission missing, cannot register connectivity monitor");
    }
    // The library class is named in full because this class's own simple name hides it here.
    return hasPermission
        ? new com.bumptech.glide.manager.DefaultConnectivityMonitorFactory().build(context, listener)
        : new NullConnectivityMonitor();
  }
}
