/*
 * Loads localized message strings for this package from the messages bundle into its static fields
 * when the class is initialized.
 */
package com.fenrirex.branchmanager.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.fenrirex.branchmanager.internal.messages"; //$NON-NLS-1$

    public static String AbstractApplication_0;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {}
}
