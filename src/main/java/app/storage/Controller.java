/*
 * Combines five action interfaces into one type and adds no members of its own, so one object can
 * serve all five roles.
 */
package app.storage;

import app.editor.actions.ControlFilter;
import app.editor.actions.DataSource;
import app.editor.actions.TextApplier;
import app.editor.actions.ValueClearer;
import app.editor.actions.ValueResolver;

public interface Controller extends DataSource, TextApplier, ControlFilter, ValueClearer, ValueResolver
{
}
