package com.syrovia.editor.label.manager;

/**
 * Common base of the editor's manager interfaces (selector, content, data, bitmap, logo, scanner,
 * table, font, label name and the root container); it adds no members of its own.
 */
public interface Manager {
}
