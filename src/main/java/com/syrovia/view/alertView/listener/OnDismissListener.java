/*
 * Single-method callback that receives an object when a dismissal is reported.
 */
package com.syrovia.view.alertView.listener;

public interface OnDismissListener
{
  void onDismiss(Object o);
}
