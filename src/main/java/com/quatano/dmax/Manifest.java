/*
 * Holds the app's C2D_MESSAGE permission name, prefixed with the application id.
 */
package com.quatano.dmax;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.quatano.dmax.prod.permission.C2D_MESSAGE";
  }
}
