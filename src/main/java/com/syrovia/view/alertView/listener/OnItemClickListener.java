/*
 * Single-method callback that receives an object and the position of a clicked item.
 */
package com.syrovia.view.alertView.listener;

public interface OnItemClickListener
{
  void onItemClick(Object o, int position);
}
