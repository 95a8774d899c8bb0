/*
 * Stand-in for the proprietary FlexLM licence client, which no registry serves: only the members
 * that BranchManager calls. There is no licence server behind it, so every checkout is refused.
 */
package com.macrovision.flexlm;

/** The users of one feature, as a licence server lists them. */
public class Userlist {
    private String featureName;
    private Userdata[] userdata = new Userdata[0];

    public String getFeatureName() {
        return featureName;
    }

    public int getInUseCount() {
        return userdata.length;
    }

    public Userdata[] getUserdata() {
        return userdata;
    }
}
