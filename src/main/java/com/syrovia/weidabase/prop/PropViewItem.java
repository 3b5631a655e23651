/*
 * Marker interface: PropertyGroup.addProperty also files items implementing it into its view-item
 * list.
 */
package com.syrovia.weidabase.prop;

public interface PropViewItem {
}
