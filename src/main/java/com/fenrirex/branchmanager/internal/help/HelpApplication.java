/*
 * Picks the About dialog when "-showAboutDialog" is present and the help window otherwise, so it
 * never returns null.
 */
package com.fenrirex.branchmanager.internal.help;

import com.fenrirex.branchmanager.internal.AbstractApplication;
import com.fenrirex.branchmanager.internal.CommandLine;

public class HelpApplication extends AbstractApplication {
    @Override
    protected Runnable createCommand(CommandLine commandLine) throws IllegalArgumentException {
        if (commandLine.contains("-showAboutDialog")) {
            return new AboutCommand();
        }

        return new HelpCommand();
    }
}
