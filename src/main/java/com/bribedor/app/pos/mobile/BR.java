/*
 * Constant integer ids from 0 to 6: _all is 0, and the other names follow in alphabetical order.
 */
package com.bribedor.app.pos.mobile;

public class BR {
  public static final int _all = 0;

  public static final int cartItem = 1;

  public static final int category = 2;

  public static final int customer = 3;

  public static final int order = 4;

  public static final int panel = 5;

  public static final int product = 6;
}
