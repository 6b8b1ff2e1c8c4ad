/*
 * Holds the custom permission name as a Java string constant.
 */
package com.studio.xlauncher;

public final class Manifest {

    public final static class permission {

        public static final String SEND_PACKAGE_DELETE = "com.xui.permission.SEND_PACKAGE_DELETE";
    }
}
