package editor.base;

/**
 * A builder of control property menus.
 */
public interface MenuSource {
}
