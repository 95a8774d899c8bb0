/*
 * Holds preference settings in a java.util.Properties table read from an XML properties file at
 * construction, and writes them back to that file on save. Reads and existence checks treat a
 * missing file as having no settings. setValue changes only the in-memory table and marks it
 * modified, so save writes the file only when the instance is editable and something actually
 * changed.
 */
package com.fenrirex.branchmanager.internal.preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * File-based preferences.
 */
class FilePreferences extends AbstractPreferences {
	
	private File file;
	private boolean editable;
	/**
	 * Set when setValue changes the table, and checked by save.
	 */
	private boolean modified;
	private Properties properties;
	
	/**
	 * Constructor.
	 * 
	 * @param file File containing preferences settings.
	 * @param editable if true, preferences can be modified by preference page
	 */
	FilePreferences(File file, boolean editable) {
		this.file = file;
		this.editable = editable;
		load();
	}
	
	private void load() {
		// With no file, properties stays null, which getValue and hasValue both read as no
		// settings.
		if (file.exists()) {
			properties = new Properties();
			InputStream in = null;
			try {
				try {
					in = new FileInputStream(file);
					properties.loadFromXML(in);
				}
				finally {
					if (in != null)
						in.close();
				}
			}
			catch (IOException e) {
				// A read failure is printed, and construction still completes.
				e.printStackTrace();
			}
		}
	}
	
	@Override
	String getValue(String name) {
		if (properties != null)
			return properties.getProperty(name);
		else
			return null;
	}
	
	@Override
	boolean hasValue(String name) {
		if (properties != null && properties.containsKey(name))
			return true;
		else
			return false;
	}
	
	@Override
	boolean isEditable() {
		return editable;
	}
	
	@Override
	void setValue(String name, String value) {
		if (editable) {
			if (properties == null)
				properties = new Properties();
			
			// A null or empty value deletes the key, so clearing the license location removes it
			// from the file on the next save.
			if (value == null || value.length() == 0) {
				if (properties.remove(name) != null)
					modified = true;
			}
			else {
				// setProperty returns the previous value, so storing "x" over "x" leaves modified
				// false.
				if (!value.equals(properties.setProperty(name, value)))
					modified = true;
			}
		}
	}
	
	@Override
	public void save() {
		if (editable && modified) {
			if (properties != null) {
				// Missing parent directories are created first; an I/O failure is rethrown
				// unchecked.
				file.getParentFile().mkdirs();
				
				FileOutputStream out = null;
				try {
					try {
						out = new FileOutputStream(file);
						properties.storeToXML(out, null);
					}
					finally {
						if (out != null)
							out.close();
					}
				}
				catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}
	}

}
