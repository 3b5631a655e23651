package com.syrovia.editor.label.manager.global;

import com.syrovia.editor.label.manager.Manager;

/**
 * Label-name part of the global manager; it adds no members of its own.
 */
public interface ILabelNameManager extends Manager {
}
