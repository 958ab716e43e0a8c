package com.rentenex.yougotlistings;

/** Wrapper class that exposes the Manifest attributes from AndroidManifest.xml
 *  as constants that can be used in code.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission name as a constant, so code refers to it without repeating the literal string.
     */
    public static final String C2D_MESSAGE =
        "com.rentenex.yougotlistings.permission.C2D_MESSAGE";
  }
}
