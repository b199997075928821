/*
 * Holds the app's one custom permission name as a string constant.
 */
package com.dy.aikexue;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.dy.aikexue.permission.JPUSH_MESSAGE";

  }
}
