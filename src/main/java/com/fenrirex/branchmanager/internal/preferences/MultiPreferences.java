/*
 * Combines preference sources in array order. Reads come from the first source that has the
 * setting, writes go to the first editable source only, and save is passed to every source,
 * leaving each to decide whether to write.
 */
package com.fenrirex.branchmanager.internal.preferences;

/**
 * Multiple preferences source. The first preferences that have a setting win.
 */
class MultiPreferences extends AbstractPreferences {
	
	private AbstractPreferences[] preferences;
	
	/**
	 * Constructor. The preferences order determines precendence.
	 * 
	 * @param preferences array of preferences.
	 */
	MultiPreferences(AbstractPreferences[] preferences) {
		this.preferences = preferences;
	}
	
	@Override
	String getValue(String name) {
		for (int i = 0; i < preferences.length; i++) {
			// hasValue is checked rather than testing for a null result, so an earlier source
			// holding the key decides the value.
			if (preferences[i].hasValue(name))
				return preferences[i].getValue(name);
		}
		return null;
	}
	
	@Override
	boolean isEditable() {
		for (int i = 0; i < preferences.length; i++) {
			if (preferences[i].isEditable())
				return true;
		}
		return false;
	}
	
	@Override
	boolean hasValue(String name) {
		for (int i = 0; i < preferences.length; i++) {
			if (preferences[i].hasValue(name))
				return true;
		}
		return false;
	}

	@Override
	void setValue(String name, String value) {
		for (int i = 0; i < preferences.length; i++) {
			// With no editable source, the value is dropped.
			if (preferences[i].isEditable()) {
				preferences[i].setValue(name, value);
				break;
			}
		}
	}
	
	@Override
	public void save() {
		for (int i = 0; i < preferences.length; i++) {
			preferences[i].save();
		}
	}
	
}
