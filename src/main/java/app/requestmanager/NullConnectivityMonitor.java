/*
 * Connectivity monitor that ignores start, stop and destroy, returned when network-state
 * permission is denied.
 */
package app.requestmanager;

import com.bumptech.glide.manager.ConnectivityMonitor;

class NullConnectivityMonitor implements ConnectivityMonitor {
  @Override
  public void onStart() { }

  @Override
  public void onStop() { }

  @Override
  public void onDestroy() { }
}
