package com.fenrirex.branchmanager.internal.preferences;

/**
 * Methods and Attriburtes shared between all preferences.
 */
abstract class AbstractPreferences implements Preferences {

	/** Name of preference for license location. */
    static final String PREF_LICENSE_LOCATION = "licenseLocation";

	/**
	 * Both license accessors are final so every source stores the license location under the same
	 * preference name, and a chain reads and writes it consistently.
	 */
	@Override
	public final String getLicenseLocation() {
		return getValue(PREF_LICENSE_LOCATION);
	}
	
	@Override
	public final void setLicenseLocation(String licenseLocation) {
		setValue(PREF_LICENSE_LOCATION, licenseLocation);
	}
	
	/** Is the preference source editable? */
	abstract boolean isEditable();
	
	/** Test the existence of a preference. */
	abstract boolean hasValue(String name);
	
	/** Get the value of a preference. */
	abstract String getValue(String name);
	
	/** Set the value of a preference. */
	abstract void setValue(String name, String value);
	
}
