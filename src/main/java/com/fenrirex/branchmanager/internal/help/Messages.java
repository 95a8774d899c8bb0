/*
 * Loads the localized About dialog strings for this package from its messages bundle when the
 * class is initialized.
 */
package com.fenrirex.branchmanager.internal.help;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.fenrirex.branchmanager.internal.help.messages"; //$NON-NLS-1$

    public static String AboutDialog_0;
    public static String AboutDialog_1;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
