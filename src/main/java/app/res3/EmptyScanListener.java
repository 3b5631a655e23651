package app.res3;

/**
 * A ScanOption that declares no members of its own.
 */
public final class EmptyScanListener implements ScanApi.ScanOption {

}
