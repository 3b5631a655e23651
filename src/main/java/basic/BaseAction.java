/*
 * Abstract base that adds nothing to AbstractAction; subclasses get its behavior unchanged.
 */
package basic;

@SuppressWarnings("unused")
public abstract class BaseAction extends AbstractAction {
}
