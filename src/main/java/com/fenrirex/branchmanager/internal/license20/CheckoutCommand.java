/*
 * Checks out a license through the FlexLM library and reports the result by writing a message into
 * the output file. The calling side also uses that file to send a finish signal back. The
 * constructor resolves the license location and the two features. run first tries the full feature
 * and, unless compare was requested, keeps it while polling the file for "finished"; if that
 * attempt throws, it falls back to the requested feature. checkout chains createLicenseSource,
 * createFeatureSpecifier, isAlreadyCheckout and checkoutLic. Each of these turns library failures
 * into a SecurityException whose text names the feature and location.
 */
package com.fenrirex.branchmanager.internal.license20;

import com.fenrirex.branchmanager.internal.preferences.Preferences;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.PublicKey;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

class CheckoutCommand implements Runnable {
    private String featureName;
    private File outputFile;
    private Preferences preferences;
    /**
     * True when the requested name equals BRANCH_MANAGER_COMPARE, ignoring case. It ends run right
     * after the full checkout and gives that license a 20-minute linger.
     */
    private boolean bIsCompare = false;
    /**
     * Set only by createFeatureSpecifier(false), so it is false during the full attempt and true
     * in the fallback; checkoutLic reads it to choose the linger.
     */
    private boolean bSpecificLicense = false;
    /**
     * Holds the latest checkout result, which is null when isAlreadyCheckout found a matching
     * entry for this user.
     */
    private License flexlmLic = null;

    static final String VENDOR_NAME = "tqbase";
    /**
     * Loaded lazily by getMessage and shared by all instances.
     */
    private static ResourceBundle flexlmBundle;

    /**
     * Null when neither the environment, the preferences nor the dialog supplied a location; run
     * checks this before contacting any server.
     */
    private String licenseLocation;
    private LicenseFeature featureFull;
    private LicenseFeature feature;

    CheckoutCommand(Preferences preferences, String featureName, File outputFile) {
        this.featureName = featureName;
        this.preferences = preferences;
        // These fields must be set before the lookup below, because getLicenseLocation reads
        // preferences and may open the location dialog.
        this.outputFile = outputFile;

        // looking for license-file:
        licenseLocation = getLicenseLocation();

        //-- store features:
        featureFull = new LicenseFeature("BRANCH_MANAGER_FULL", "2.0");
        // Both features use version 2.0; createFeatureSpecifier also falls back to 2.0 when a
        // version is empty.
        feature = new LicenseFeature(featureName, "2.0");
        if (featureName.equalsIgnoreCase("BRANCH_MANAGER_COMPARE"))
            this.bIsCompare = true;
    }

    @Override
    public void run() {
        // With no location, only the failure message is written and no license source is created.
        if (licenseLocation == null) {
            // no license-file found!
            writeResult(Messages.CheckoutCommand_0);
            return;
        } else {
            boolean bLicense = false;
            try {
                int iCnt = 0;

                // check-out full license first
                flexlmLic = checkout(this.licenseLocation, true);

                // Here bSpecificLicense is still false, so only a compare request returns at once.
                // The success message is written even when the full checkout returned null because
                // the user already holds it.
                if (bSpecificLicense == true || this.bIsCompare == true) {
                    writeResult(Messages.CheckoutCommand_1);
                    return;
                } else {
                    // full license is held until the finish signal arrives (or the wait times out)
                    writeResult(Messages.CheckoutCommand_1);
                    // var to hold signal from eclipse about the finishing!
                    boolean finishedSignalReceived = false;
                    // The success message written above stays in the file until the other side
                    // replaces its first line with "finished". Each pass sleeps 6000 ms, and
                    // iCnt++ compares the old value, so the loop ends after at most 2402 passes,
                    // about 14,412 seconds or four hours.
                    while (finishedSignalReceived == false) {
                        // sleep the process.
                        Thread.sleep(6000);
                        finishedSignalReceived = isFinishSignalReceived();
                        if (iCnt++ > 60*40) { finishedSignalReceived = true; }
                    }
                    return;
                }
            } catch (SecurityException se)  {
                // go on − fall back to the requested feature
                bLicense = true;
            } catch (Throwable e)  {
                // go on − fall back to the requested feature
                bLicense = true;
            }

            if (bLicense == true)  {
                try  {
                    //-- check-out the requested feature
                    flexlmLic = checkout(this.licenseLocation, false);

                    if (flexlmLic == null) {
                        // Each writeResult truncates the file, so this message is replaced by the
                        // success message written next.
                        writeResult("Returned Null!");
                    }

                    writeResult(Messages.CheckoutCommand_1);
                    return;
                } catch (SecurityException se)  {
                    // The SecurityException text comes from createSecurityException; any other
                    // failure is written as its full stack trace.
                    writeResult(se.getMessage());
                } catch (Throwable e)  {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    pw.close();
                    writeResult(sw.toString());
                }
            }
        }
    } // end of run

    public boolean isFinishSignalReceived() throws FileNotFoundException, IOException {
        String line = ""; //$NON-NLS-1$
        // The file is reopened on every poll, so it sees changes the other side made since the
        // last check; only the first line is compared, ignoring case.
        try (BufferedReader br = new BufferedReader(new FileReader(this.outputFile))){
            line = br.readLine();
        }
        return line.equalsIgnoreCase("finished"); //$NON-NLS-1$
    }

    /**
     * Main checkout method; returns null if the feature is already checked out by this user.
     */
    private License checkout(String location, boolean bLicense) {
        // Order matters: building the specifier sets bSpecificLicense, which checkoutLic then
        // reads.
        LicenseSource licenseSource = createLicenseSource();
        FeatureSpecifier specifier = createFeatureSpecifier(bLicense);
        // A null result means this user, host and display already hold the same feature and
        // version, so no second checkout is made.
        if (isAlreadyCheckout(licenseSource,specifier)) {
            return null;
        }
        return checkoutLic(licenseSource, specifier);
    }

    private String getLicenseLocation() {
        // Lookup order: the TQBASE_LICENSE_FILE environment variable, then the saved preference,
        // then the dialog. Empty strings count as unset, and the dialog may yield null.
        String location = System.getenv("TQBASE_LICENSE_FILE");
        if (location != null && location.length() != 0) {
            return location;
        }

        location = preferences.getLicenseLocation();
        if (location != null && location.length() != 0) {
            return location;
        }

        ShowDialogCommand command = new ShowDialogCommand(preferences);
        command.run();
        return command.getSelectedLocation();
    }

    private void writeResult(String message) {
        FileWriter fw = null;
        try {
            // FileWriter without append replaces the whole file. Write failures are printed, not
            // thrown, so run cannot tell whether the message arrived.
            fw = new FileWriter(outputFile);
            fw.write(message);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private boolean isAlreadyCheckout(LicenseSource licenseSource, FeatureSpecifier specifier) {
        try {
            // If the server info cannot be read, the feature counts as not checked out, and the
            // checkout that follows reports its own error.
            licenseSource.getServerInfo();
        } catch (Throwable e) {
            return false;
        }

        try {
            // Only a user list for the same feature name with a positive in-use count is scanned,
            // and each entry is tested with isMatch.
            Userlist userList = licenseSource.getUserlist(VENDOR_NAME, specifier.getName());
            if (userList != null) {
                if (specifier.getName().equals(userList.getFeatureName())) {
                    if (userList.getInUseCount() > 0) {
                        Userdata[] userDatas = userList.getUserdata();
                        if (userDatas != null) {
                            // This is the same kind of adapter that createLicenseSource passes to
                            // the library, and its values are compared with each user entry.
                            ConnectionDataAdapter adapter = new ConnectionDataAdapter();
                            for (int i = 0; i < userDatas.length; i++) {
                                if (isMatch(specifier, adapter, userDatas[i])) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            return false;
        }

        return false;
    }

    /**
     * All four must match: username, hostname, the specifier's version and display. Any single
     * difference means another client holds the seat.
     */
    private boolean isMatch(FeatureSpecifier specifier, ConnectionDataAdapter adapter, Userdata userData) {
        if (!adapter.getUsername().equals(userData.getUsername())) {
            return false;
        }
        if (!adapter.getHostname().equals(userData.getHostname())) {
            return false;
        }
        if (!specifier.getVersion().equals(userData.getVersion())) {
            return false;
        }
        if (!adapter.getDisplay().equals(userData.getDisplay())) {
            return false;
        }
        return true;
    }

    private String getMessage(FlexlmException e) {
        try {
            // If getMessage itself throws, the text is built from the major code. For major 5 and
            // minor 2, key "5" is looked up and "<text> (5,2)" is returned, or "Unspecified Error
            // (5,2)" when the key is missing.
            return e.getMessage();
        } catch (Throwable t) {
            try {
                if (flexlmBundle == null) {
                    flexlmBundle = ResourceBundle.getBundle("com.fenrirex.branchmanager.internal.license20.FlexlmException");
                }

                String message = flexlmBundle.getString(Integer.toString(e.getMajor()));
                return message + " " + "(" + e.getMajor() + "," + e.getMinor() + ")";
            } catch (MissingResourceException me) {
                return "Unspecified Error (" + e.getMajor() + "," + e.getMinor() + ")";
            }
        }
    }

    private SecurityException createSecurityException(String flexlmMessage, int errorCode) {
        // The message is built from localized headers, then the library message, the requested
        // feature and the license location wrapped in two fragments.
        StringBuffer buffer = new StringBuffer();
        buffer.append(Messages.LicenseChecker_0);
        buffer.append(Messages.LicenseChecker_1).append(flexlmMessage);
        buffer.append(Messages.LicenseChecker_2).append(this.feature);
        buffer.append(Messages.LicenseChecker_3).append(Messages.LicenseChecker_4+this.licenseLocation+ Messages.LicenseChecker_5);
        return new SecurityException(buffer.toString());
    }

    private SecurityException simulateSecurityException(String flexlmMessage, int errorCode) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(Messages.LicenseChecker_0);
        buffer.append(Messages.LicenseChecker_1).append(flexlmMessage);
        buffer.append(Messages.LicenseChecker_2).append(this.feature);
        buffer.append(Messages.LicenseChecker_3).append(Messages.LicenseChecker_4+this.licenseLocation+ Messages.LicenseChecker_5);
        return new SecurityException(buffer.toString());
    }

    private LicenseSource createLicenseSource() throws SecurityException {
        try {
            // FlexLM errors keep their library text via getMessage; any other Throwable uses its
            // toString. Both are rethrown as SecurityException.
            return LicenseSource.createLicenseSource(this.licenseLocation, new fenrirexInfo(), new ConnectionDataAdapter());
        } catch (FlexlmException e) {
            throw createSecurityException(getMessage(e), e.getMajor());
        } catch (Throwable t) {
            throw createSecurityException(t.toString(), -1);
        }
    }

    private FeatureSpecifier createFeatureSpecifier(boolean bFull) throws SecurityException {
        try {
            // check-out full license
            if (bFull == true)  {
                if (this.featureFull.getVersion() == null || this.featureFull.getVersion().length() == 0) {
                    return new FeatureSpecifier(featureFull.getName(), "2.0");
                } else {
                    return new FeatureSpecifier(featureFull.getName(), featureFull.getVersion());
                }
            }  else  {
                // check-out the requested feature
                this.bSpecificLicense = true;
                if (this.feature.getVersion() == null || this.feature.getVersion().length() == 0) {
                    return new FeatureSpecifier(this.feature.getName(), "2.0");
                } else {
                    return new FeatureSpecifier(this.feature.getName(), this.feature.getVersion());
                }
            }
        } catch (FlexlmException e) {
            throw createSecurityException(getMessage(e), e.getMajor());
        } catch (Throwable t) {
            throw createSecurityException(t.toString(), -1);
        }
    }

    private License checkoutLic(LicenseSource licenseSource, FeatureSpecifier specifier) throws SecurityException {
        try {
            License flexlmLicense = new License(specifier, licenseSource);
            if (this.bSpecificLicense == true) {
                // Linger values are in seconds: 2*60*60 = 7200 for the fallback feature and 20*60
                // = 1200 for the full feature on a compare request; a full non-compare checkout
                // sets no linger.
                flexlmLicense.setLinger(2 * 60 * 60);
            }  else  {
                // this is for "compare-only"
                if (this.bIsCompare == true) flexlmLicense.setLinger(20 * 60);
            }

            // Strength 4 must match a key that fenrirexInfo.getPublicKey provides.
            flexlmLicense.setStrength(4);
            flexlmLicense.checkout(1);
            return flexlmLicense;
        } catch (FlexlmException e) {
            throw createSecurityException(getMessage(e), e.getMajor());
        } catch (Throwable t) {
            throw createSecurityException(t.toString(), -1);
        }
    }

    /**
     * Vendor description passed to createLicenseSource; its name is also the vendor used for the
     * user-list lookup in isAlreadyCheckout.
     */
    static private class fenrirexInfo extends VendorInfo implements FlexlmConstants {
        private fenrirexInfo() throws FlexlmException {
            // nothing to do
        }

        @Override
        public String getVendorName() {
            return VENDOR_NAME;
        }

        @Override
        public PublicKey getPublicKey(int strength) {
            // Keys exist only for strengths 2, 3 and 4, and any other strength yields null, so the
            // setStrength(4) in checkoutLic depends on case 4.
            switch (strength) {
                case 2:
                    return new FlexlmPublicKey(getVendorName(), "778FDF5752CC521B16C2ECBD09CA55D0");

                case 3:
                    return new FlexlmPublicKey(getVendorName(), "7692DC81E6D3B644BCFC46EFF7FC5231038CD098B067");

                case 4:
                    return new FlexlmPublicKey(getVendorName(), "77C9889E78C67E87EEDA1B6EEA55A395D57B68FCCB623BBE7589F6AF7F249E");

                default:
                    return null;
            }
        }

        @Override
        public int[] getEncryptionSeeds() {
            return new int[] {
                    0x00000000, 0x00000000
            };
        }

        @Override
        public int[] getVendorKeys() {
            return new int[] {
                    0x00000000, 0x00000000, 0x00000000, 0x00000000
            };
        }

        @Override
        public int[] getCroKeys() {
            return new int[] {
                    0x00000000, 0x00000000
            };
        }

        @Override
        public int getDefaultStrength() {
            // This matches the strength set explicitly in checkoutLic.
            return 4;
        }
    }
}
