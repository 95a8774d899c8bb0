package com.fenrirex.branchmanager.internal.license20;

import com.fenrirex.branchmanager.internal.preferences.Preferences;

/**
 * Shows the license dialog and, on OK, saves the chosen location to preferences.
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
			preferences.save();
		}
	}

	/**
	 * Null until run completes, and null again if the dialog was cancelled.
	 */
	String getSelectedLocation() {
		return this.result;
	}
}
