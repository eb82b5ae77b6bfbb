/*
 * Declares one permission name string, nested under a permission class.
 */
package com.jalratix.mi;

public final class Manifest {
    public static final class permission {
           
        public static final String MIPUSH_RECEIVE = "com.jalratix.mi.permission.MIPUSH_RECEIVE";
       }
}
