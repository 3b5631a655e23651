/*
 * Empty interface with no members, declared in the property package.
 */
package com.syrovia.weidabase.prop;

public interface DzPropGroupList {
}
