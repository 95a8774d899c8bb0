/*
 * Stand-in for the proprietary FlexLM licence client, which no registry serves: only the members
 * that BranchManager calls. There is no licence server behind it, so every checkout is refused.
 */
package com.macrovision.flexlm;

/** One user of a feature, as a licence server lists it. */
public class Userdata {
    private String username;
    private String hostname;
    private String display;
    private String version;

    public String getUsername() {
        return username;
    }

    public String getHostname() {
        return hostname;
    }

    public String getDisplay() {
        return display;
    }

    public String getVersion() {
        return version;
    }
}
