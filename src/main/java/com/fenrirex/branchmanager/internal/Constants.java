/*
 * Holds the product name and bundle id shared by the window setup and the bundle lookup.
 */
package com.fenrirex.branchmanager.internal;

public class Constants {
    public static final String PRODUCT_NAME = "BranchManager for DOORS"; //$NON-NLS-1$
    public static final String PLUGIN_ID = "com.fenrirex.branchmanager";  //$NON-NLS-1$

    private Constants() {}
}
