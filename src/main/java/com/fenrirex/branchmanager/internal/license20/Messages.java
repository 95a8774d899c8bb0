/*
 * Holds the localized strings for the license package. The class static initializer fills each
 * public static String field from the messages bundle, matching keys to field names, and the other
 * classes read the fields directly, for example when building dialog titles and SecurityException
 * text.
 */
package com.fenrirex.branchmanager.internal.license20;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	/**
	 * The base name of a properties bundle in this package; its keys must match the field names
	 * below.
	 */
	private static final String BUNDLE_NAME = "com.fenrirex.branchmanager.internal.license20.messages"; //$NON-NLS-1$

	/**
	 * There are no instances; every use goes through the static fields.
	 */
	private Messages() {
		// Do not instantiate.
	}

	static {
		// Runs once, on first use of the class, so every field is filled before any string is
		// read.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * @category BranchManager
	 */
	public static String CheckoutCommand_0;
	public static String CheckoutCommand_1;
	public static String CheckoutCommand_2;
	public static String CheckoutCommand_3;

	/**
	 * @category BranchManager
	 */
	public static String LicenseChecker_0;
	public static String LicenseChecker_1;
	public static String LicenseChecker_2;
	public static String LicenseChecker_3;
	public static String LicenseChecker_4;
	public static String LicenseChecker_5;

	/**
	 * @category BranchManager
	 */
	public static String LicenseDialog_0;
	public static String LicenseDialog_1;
	public static String LicenseDialog_2;
	public static String LicenseDialog_3;
	public static String LicenseDialog_4;
	public static String LicenseDialog_5;
	public static String LicenseDialog_6;
	public static String LicenseDialog_7;
	public static String LicenseDialog_8;
	public static String LicenseDialog_9;
	public static String LicenseDialog_10;
	public static String LicenseDialog_11;
	public static String LicenseDialog_12;
	public static String LicenseDialog_13;
	public static String LicenseDialog_14;
	public static String LicenseDialog_15;
	public static String LicenseDialog_16;
	public static String LicenseDialog_17;
	public static String LicenseDialog_18;

	/**
	 * @category BranchManager
	 */
	public static String ShowDialogCommand_0;
}
