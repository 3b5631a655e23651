package app.requestmanager;

/**
 * Every lifecycle call is empty, so no listener is ever notified.
 */
class NullConnectivityMonitor implements ConnectivityMonitor {
  @Override
  public void onStart() { }

  @Override
  public void onStop() { }

  @Override
  public void onDestroy() { }
}
