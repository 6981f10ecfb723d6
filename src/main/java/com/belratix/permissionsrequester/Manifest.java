package com.belratix.permissionsrequester;

/**
 * Definition of Manifest permissions
 * 
 */
public final class Manifest {

  /**
   * Permission name constants, nested to match the Android manifest naming.
   */
  public static final class permission {

    /**
     * Permission to receive push notifications
     */
    public static final String C2D_MESSAGE = "com.storm8studios.bakerytwo.permission.C2D_MESSAGE";
  }

}
