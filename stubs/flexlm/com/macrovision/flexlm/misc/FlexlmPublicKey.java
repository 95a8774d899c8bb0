/*
 * Stand-in for the proprietary FlexLM licence client, which no registry serves: only the members
 * that BranchManager calls. There is no licence server behind it, so every checkout is refused.
 */
package com.macrovision.flexlm.misc;

import java.math.BigInteger;
import java.security.PublicKey;

/** A vendor's public key, given as hexadecimal digits. */
public class FlexlmPublicKey implements PublicKey {
    private static final long serialVersionUID = 1L;
    private final String vendor;
    private final String hex;

    public FlexlmPublicKey(String vendor, String hex) {
        this.vendor = vendor;
        this.hex = hex;
    }

    public String getAlgorithm() {
        return "FLEXlm-" + vendor;
    }

    public String getFormat() {
        return "RAW";
    }

    public byte[] getEncoded() {
        return new BigInteger(hex, 16).toByteArray();
    }
}
