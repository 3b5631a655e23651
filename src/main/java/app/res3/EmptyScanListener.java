package app.res3;

/**
 * An ExtraData that declares no members of its own.
 */
public final class EmptyScanListener implements ScanHelper.ExtraData {

}
