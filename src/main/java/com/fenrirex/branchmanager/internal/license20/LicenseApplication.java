/*
 * Maps arguments to a license command. "-showDialog" opens the location dialog and takes
 * precedence; "-checkout FEATURE -output FILE" builds a CheckoutCommand; anything else returns
 * null, which the base class rejects.
 */
package com.fenrirex.branchmanager.internal.license20;

import com.fenrirex.branchmanager.internal.AbstractApplication;
import com.fenrirex.branchmanager.internal.CommandLine;
import com.fenrirex.branchmanager.internal.preferences.Preferences;

import java.io.File;

public class LicenseApplication extends AbstractApplication {
    @Override
    protected Runnable createCommand(CommandLine commandLine) throws IllegalArgumentException {
        if (commandLine.contains("-showDialog")) {
            return new ShowDialogCommand(Preferences.Factory.create(commandLine));
        }

        if (commandLine.contains("-checkout")) {
            String featureName = commandLine.getValue("-checkout");
            String outputFileName = commandLine.getValue("-output");
            // Both values must be present and must not start with '-'. For example, "-checkout
            // -output f" gives a null feature and no command.
            if (featureName != null && outputFileName != null) {
                return new CheckoutCommand(Preferences.Factory.create(commandLine), featureName, new File(outputFileName));
            }
        }

        return null;
    }
}
