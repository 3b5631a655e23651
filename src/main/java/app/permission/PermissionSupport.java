/*
 * Abstract base implementing PermissionListener, adding no members of its own.
 */
package app.permission;

import listeners.PermissionListener;

public abstract class PermissionSupport implements PermissionListener {}
