/*
 * Defines the license-location preference and builds the standard chain of sources. Location
 * computes fixed file paths once in a static initializer, either from a system property or from
 * the Eclipse platform install location. Factory wires a user-home preferences file, an
 * install-level preferences file and the command line into a MultiPreferences, where earlier
 * sources take precedence.
 */
package com.fenrirex.branchmanager.internal.preferences;

import com.fenrirex.branchmanager.internal.CommandLine;

import java.io.File;
import java.net.URL;

import org.eclipse.core.runtime.Platform;

/**
 * Preferences for Branch Manager.
 */
public interface Preferences {

	/**
	 * Get the location of the license file.
	 * 
	 * @return license file path
	 */
	public String getLicenseLocation();
	
	/**
	 * set the location of the license file.
	 * 
	 * @param licenseLocation new license file path
	 */
	public void setLicenseLocation(String licenseLocation);
	
	/**
	 * Save the preferences.
	 */
	public void save();
	
	
	class Location {
		
		public static File ECLIPSE;
		public static File BRANCH_MANAGER;
		public static final File WORKSPACE;
		private static final File ADMIN_FILE;
		private static final File USER_FILE;
		
		static {
			// When the branchmanager.location property is set, it names the install root directly
			// and the platform is not consulted.
			String branchManagerLoc = System.getProperty("branchmanager.location");
			if (branchManagerLoc != null) {
				BRANCH_MANAGER = new File(branchManagerLoc);
				ECLIPSE = new File(new File(new File(BRANCH_MANAGER, "src"), "tools"), "lic");
			}
			else {
				ECLIPSE = getFile(Platform.getInstallLocation());
				// Walks three levels above the install location, so /opt/bm/a/b/eclipse gives
				// /opt/bm; a null ECLIPSE stays null.
				BRANCH_MANAGER = getParentFile(ECLIPSE, 3);
			}
			WORKSPACE = new File(System.getProperty("user.home"), ".branchmanager");
			USER_FILE = new File(WORKSPACE, "preferences.xml");
			// With a null BRANCH_MANAGER, File treats this as the plain relative path
			// preferences.xml.
			ADMIN_FILE = new File(BRANCH_MANAGER, "preferences.xml");
		}
		
		private static File getFile(org.eclipse.osgi.service.datalocation.Location location) {
			if (location != null) {
				URL url = location.getURL();
				if (url != null) {
					String file = url.getFile();
					if (file != null && file.length() != 0)
						return new File(file);
				}
			}
			return null;
		}

		private static File getParentFile(File file, int parentCount) {
			// Stops early at null, so walking past the filesystem root yields null rather than
			// failing.
			if (file == null || parentCount <= 0) {
				return file;
			}
			return getParentFile(file.getParentFile(), parentCount - 1);
		}

	}
	
	class Factory {
		
		public static Preferences create(CommandLine commandLine) {
			
			// This order gives the user file priority over the read-only install file, and both
			// over the command line; only the user file receives writes.
			return new MultiPreferences(new AbstractPreferences[] {
					new FilePreferences(Location.USER_FILE, true),
					new FilePreferences(Location.ADMIN_FILE, false),
					new CommandLinePreferences(commandLine)
			});
		}
		
	}
	
}
