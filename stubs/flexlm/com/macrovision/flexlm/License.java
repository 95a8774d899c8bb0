/*
 * Stand-in for the proprietary FlexLM licence client, which no registry serves: only the members
 * that BranchManager calls. There is no licence server behind it, so every checkout is refused.
 */
package com.macrovision.flexlm;

/** A licence for one feature from one source; its checkout is always refused. */
public class License {
    private final LicenseSource source;

    public License(FeatureSpecifier feature, LicenseSource source) throws FlexlmException {
        this.source = source;
    }

    public void setLinger(int seconds) {
    }

    public void setStrength(int strength) {
    }

    /**
     * Always refused here; the real client contacts the licence source.
     */
    public void checkout(int count) throws FlexlmException {
        throw refusal(source.getLocation());
    }

    static FlexlmException refusal(String location) {
        return new FlexlmException("Cannot connect to license server system: no license server at " + location, -15, 10);
    }
}
