/*
 * Stand-in for the proprietary FlexLM licence client, which no registry serves: only the members
 * that BranchManager calls. There is no licence server behind it, so every checkout is refused.
 */
package com.macrovision.flexlm;

/** A licence location, a server (port@host) or a file; no server answers this stand-in. */
public class LicenseSource {
    private final String location;

    private LicenseSource(String location) {
        this.location = location;
    }

    public static LicenseSource createLicenseSource(String location, VendorInfo vendor, ConnectionDataAdapter connection)
            throws FlexlmException {
        return new LicenseSource(location);
    }

    public String getLocation() {
        return location;
    }

    /**
     * Always refused here, unlike a real client reaching a server.
     */
    public Object getServerInfo() throws FlexlmException {
        throw License.refusal(location);
    }

    public Userlist getUserlist(String vendorName, String featureName) throws FlexlmException {
        throw License.refusal(location);
    }
}
