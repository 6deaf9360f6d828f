/*
 * Declares one custom permission name for the app's package as a string constant.
 */
package com.beltalix.rubyapp;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.beltalix.rubyapp.permission.JPUSH_MESSAGE" ;
  }
}
