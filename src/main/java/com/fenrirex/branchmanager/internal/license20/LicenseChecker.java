/*
 * Checks out one license for a single feature from a license file or server, through the FLEXlm
 * library. run first builds a LicenseSource from the configured location, using the vendor data in
 * fenrirexInfo. It then builds a FeatureSpecifier for the feature and asks the server's user list
 * whether this same user, host and display already hold that feature version. Only if no such
 * holder is found does it check out one license at strength 4. Any failure while building the
 * source, the specifier or the checkout becomes a SecurityException whose text names the feature
 * and the location.
 */
package com.fenrirex.branchmanager.internal.license20;

import com.macrovision.flexlm.ConnectionDataAdapter;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.LicenseSource;
import com.macrovision.flexlm.Userdata;
import com.macrovision.flexlm.Userlist;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Each instance is bound to one location and one feature; it reports failure by throwing
 * SecurityException from run rather than by returning a status.
 */
class LicenseChecker implements Runnable {

	/**
	 * The vendor name that fenrirexInfo reports is also the key for the user list query, so the
	 * two stay in step.
	 */
	static final String VENDOR_NAME = "tqbase";
	/**
	 * Cached across all instances and loaded only when a FlexlmException's own getMessage throws.
	 */
	private static ResourceBundle flexlmBundle;

	private LicenseFeature feature;
	private String licenseLocation;

	LicenseChecker(String licenseLocation, LicenseFeature feature) {
		this.licenseLocation = licenseLocation;
		this.feature = feature;
	}

	public void run() {
		LicenseSource licenseSource = createLicenseSource();
		FeatureSpecifier specifier = createFeatureSpecifier();
		// Skipping here stops a repeated run by the same user, host and display from checking out
		// the same feature again.
		if (isAlreadyCheckout(licenseSource, specifier) ) {
			return;
		}
		checkout(licenseSource, specifier);
	}

	private boolean isAlreadyCheckout(LicenseSource licenseSource, FeatureSpecifier specifier) {
		try {
			// If the server cannot be queried, the answer is false and run falls through to
			// checkout, which raises the real error as a SecurityException.
			licenseSource.getServerInfo();
		} catch(Throwable e) {
			return false;
		}
		try {
			Userlist userList = licenseSource.getUserlist(VENDOR_NAME, specifier.getName());
			if ( userList == null ) {
				return false;
			}
			// Ensure that the user list is for the requested feature.
			if ( !specifier.getName().equals(userList.getFeatureName()) ) {
				return false;
			}
			// Scan the user list for a match.
			if ( userList.getInUseCount() > 0 ) {
				Userdata[] userDatas = userList.getUserdata();
				if ( userDatas == null ) {
					return false;
				}
				// A fresh adapter supplies the local username, hostname and display that isMatch
				// compares against each holder.
				ConnectionDataAdapter adapter = new ConnectionDataAdapter();
				for ( int i = 0; i < userDatas.length; i++ ) {
					if ( isMatch(specifier, adapter, userDatas[i]) ) {
						return true;
					}
				}
			}
		} catch(Throwable e) {
			return false;
		}
		return false;
	}

	/**
	 * All four values must be equal. The version comes from the specifier, so a holder of another
	 * version does not count; a null local value throws, which isAlreadyCheckout catches as "not
	 * checked out".
	 */
	private boolean isMatch(FeatureSpecifier specifier, ConnectionDataAdapter adapter, Userdata userData) {
			if ( !adapter.getUsername().equals(userData.getUsername()) ) {
				return false;
			}
			if ( !adapter.getHostname().equals(userData.getHostname()) ) {
				return false;
			}
			if ( !specifier.getVersion().equals(userData.getVersion()) ) {
				return false;
			}
			if ( !adapter.getDisplay().equals(userData.getDisplay()) ) {
				return false;
			}
			return true;
	}

	private String getMessage(FlexlmException e) {
		try {
			return e.getMessage();
		} catch(Throwable e1)  {
			try {
				if ( flexlmBundle == null )
					flexlmBundle = ResourceBundle.getBundle("com.fenrirex.branchmanager.internal.license20.FlexlmException");
				// The bundle key is the major code as a decimal string; for example, major 7 and
				// minor 2 look up key "7" and give "<text> (7,2)".
				String message = flexlmBundle.getString(Integer.toString(e.getMajor()));
				return message + " " + "(" + e.getMajor() + "," + e.getMinor() + ")";
			} catch(MissingResourceException e2) {
			}
		}
		// Reached when the fallback bundle or its key is missing.
		return "Unspecified Error" + " (" + e.getMajor() + "," + e.getMinor() + ")";
	}

	private SecurityException createSecurityException(String flexlmMessage, int errorCode) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(Messages.LicenseChecker_0);
		buffer.append(Messages.LicenseChecker_1).append(flexlmMessage);
		buffer.append(Messages.LicenseChecker_2).append(this.feature);
		buffer.append(Messages.LicenseChecker_3)
			.append(Messages.LicenseChecker_4 + licenseLocation + Messages.LicenseChecker_5);
		return new SecurityException(buffer.toString());
	}

	/**
	 * Vendor data used by FLEXlm at runtime.
	 */
	private static class fenrirexInfo extends VendorInfo
			implements FlexlmConstants {

		private fenrirexInfo() throws FlexlmException {
		}

		public String getVendorName() {
			return VENDOR_NAME;
		}

		/**
		 * Only strengths 2, 3 and 4 have a key; any other strength yields null.
		 */
		public PublicKey getPublicKey(int strength) {
			// Return the appropriate PublicKey for the requested strength.
			switch (strength) {
				case 2:
					return new FlexlmPublicKey(getVendorName(),
							"778FDF5752CC521B16C2ECBD09CA55D0"); //$NON-NLS-1$
				case 3:
					return new FlexlmPublicKey(getVendorName(),
							"7692DC81E6D3B644BCFC46EFF7FC5231038CD098B067"); //$NON-NLS-1$
				case 4:
					return new FlexlmPublicKey(getVendorName(),
							"77C9889E78C67E87EEDA1B6EEA55A395D57B68FCCB623BBE7589F6AF7F249E"); //$NON-NLS-1$
				default:
					return null;
			}
		}

		public int[] getEncryptionSeeds() {
			return new int[] {
					0, 0
			};
		}

		public int[] getVendorKeys() {
			return new int[] {
					0, 0, 0, 0
			};
		}

		public int[] getCroKeys() {
			return new int[] {
					0, 0
			};
		}

		/**
		 * Matches the strength set on the License in checkout.
		 */
		public int getDefaultStrength() {
			return 4;
		}

	}

	private License checkout(LicenseSource licenseSource, FeatureSpecifier specifier)
			throws SecurityException {
		try {
			License flexlmLicense = new License(specifier, licenseSource);
			// The strength is set before checkout so that the request uses the same strength as
			// getDefaultStrength.
			flexlmLicense.setStrength(4);
			flexlmLicense.checkout(1); // make checkout
			return flexlmLicense;
		} catch (FlexlmException e) {
			// Library errors keep their decoded message; any other throwable is described by its
			// toString.
			throw createSecurityException(getMessage(e), e.getMajor());
		} catch (Throwable e) {
			throw createSecurityException(e.toString(), -1);
		}
	}

	private LicenseSource createLicenseSource() throws SecurityException {
		try {
			return LicenseSource.createLicenseSource(licenseLocation, new fenrirexInfo(),
					new ConnectionDataAdapter());
		} catch (FlexlmException e) {
			throw createSecurityException(getMessage(e), e.getMajor());
		} catch (Throwable e) {
			throw createSecurityException(e.toString(), -1);
		}
	}

	private FeatureSpecifier createFeatureSpecifier() throws SecurityException {
		try {
			// A null or empty version falls back to "1.1"; for example, a feature with version ""
			// gives the specifier (name, "1.1"), and that value is what isMatch compares holders
			// against.
			if ( feature.getVersion() == null || feature.getVersion().length() == 0 )
				return new FeatureSpecifier(feature.getName(), "1.1"); //$NON-NLS-1$
			return new FeatureSpecifier(feature.getName(), feature.getVersion());
		} catch (FlexlmException e) {
			throw createSecurityException(getMessage(e), e.getMajor());
		} catch (Throwable e) {
			throw createSecurityException(e.toString(), -1);
		}
	}
}
