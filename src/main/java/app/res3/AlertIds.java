/*
 * Two static, non-final int ids: consecutive values sharing the 0x7f0f prefix.
 */
package app.res3;

public abstract class AlertIds {
  public static int beep=0x7f0f0000;
  public static int msg=0x7f0f0001;
}
