/*
 * Assigns int ids to bindable names; setVariable and notifyPropertyChanged use them.
 */
package com.cyriro.graffiti;

public class BR {
  public static final int _all = 0;

  public static final int activity = 2;

  public static final int termsUrl = 1;

  public static final int subTitle = 3;
}
