package com.fenrirex.branchmanager.internal.license20;

import com.fenrirex.branchmanager.internal.Constants;
import com.fenrirex.branchmanager.internal.preferences.Preferences;

import java.io.UncheckedIOException;

import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Shows the license dialog and, on OK, saves the chosen location to preferences; a failed save is
 * shown in an error dialog, and the chosen location is still returned.
 */
class ShowDialogCommand implements Runnable {

	private String result;
	private Preferences preferences;

	ShowDialogCommand(Preferences preferences) {
		this.preferences = preferences;
	}

	public void run() {
		result = LicenseDialog.open(preferences);
		if ( result != null ) {
			preferences.setLicenseLocation(result);
			try {
				preferences.save();
			} catch (UncheckedIOException e) {
				MessageDialog.openError(null, Constants.PRODUCT_NAME + Messages.LicenseDialog_1,
						Messages.ShowDialogCommand_0 + e.getCause().getMessage());
			}
		}
	}

	/**
	 * Null until run completes, and null again if the dialog was cancelled.
	 */
	String getSelectedLocation() {
		return this.result;
	}
}
