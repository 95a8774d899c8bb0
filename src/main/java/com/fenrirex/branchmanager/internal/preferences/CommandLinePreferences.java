package com.fenrirex.branchmanager.internal.preferences;

import com.fenrirex.branchmanager.internal.CommandLine;

/**
 * Command line like-preferences.
 */
class CommandLinePreferences extends AbstractPreferences {

	private CommandLine commandLine;
	
	/**
	 * Constructor.
	 * 
	 * @param commandLine Branch Manager command line.
	 */
	public CommandLinePreferences(CommandLine commandLine) {
		this.commandLine = commandLine;
	}
	
	/**
	 * Maps a preference name to a command line option; any unmapped name yields null.
	 */
	private String getOptionName(String name) {
		// map from preference name to option name
		if (PREF_LICENSE_LOCATION.equals(name))
			return "-location";
		return null;
	}
	
	@Override
	String getValue(String name) {
		// The value comes straight from the command line, so setValue and save cannot change it.
		return commandLine.getValue(getOptionName(name));
	}
	
	@Override
	boolean hasValue(String name) {
		// A value is present only when the mapped option returned something non-null.
		return getValue(name) != null;
	}
	
	@Override
	boolean isEditable() {
		return false;
	}
	
	@Override
	void setValue(String name, String value) {
		// no OP
	}
	
	@Override
	public void save() {
		// no OP
	}

}
