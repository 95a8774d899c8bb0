/*
 * Starts the standalone help system, using the Eclipse home and workspace paths from
 * Preferences.Location, and opens the user guide's index page. Any Throwable is wrapped in a
 * RuntimeException.
 */
package com.fenrirex.branchmanager.internal.help;

import com.fenrirex.branchmanager.internal.preferences.Preferences;

import org.eclipse.help.internal.standalone.StandaloneHelp;

class HelpCommand implements Runnable {
    @Override
    public void run() {
        try {
            StandaloneHelp help = new StandaloneHelp(new String[] {
                    "-eclipsehome", Preferences.Location.ECLIPSE.getPath(),
                    "-data", Preferences.Location.WORKSPACE.getPath()
                });
            // start must run before displayHelpWindow, which asks the started help system to show
            // the page.
            help.start();
            help.displayHelpWindow("/com.fenrirex.branchmanager.doc.user/html/index.html");
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }
}
