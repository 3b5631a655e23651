/*
 * Abstract base for checkable items: keeps a public flag that setClicked assigns, and reports the
 * item as not clickable.
 */
package com.syrovia.view.menu;

public abstract class CheckableBase extends ItemBase {
	public boolean isClicked;

	public CheckableBase(Object icon, Object text) {
		super(icon, text);
	}

	public boolean isClicked() { return false; }

	public void setClicked(boolean value) { isClicked = value; }

	@Override
	protected boolean isClickable() { return false; }
}
