/*
 * Stand-in for the proprietary FlexLM licence client, which no registry serves: only the members
 * that BranchManager calls. There is no licence server behind it, so every checkout is refused.
 */
package com.macrovision.flexlm;

public class FlexlmException extends Exception {
    private static final long serialVersionUID = 1L;
    private final int major;
    private final int minor;

    public FlexlmException(String message, int major, int minor) {
        super(message);
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
