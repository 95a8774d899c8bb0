/*
 * Stand-in for the proprietary FlexLM licence client, which no registry serves: only the members
 * that BranchManager calls. There is no licence server behind it, so every checkout is refused.
 */
package com.macrovision.flexlm;

import java.security.PublicKey;

/** The vendor's name and keys, which the licensing application supplies. */
public abstract class VendorInfo {
    public abstract String getVendorName();

    public abstract PublicKey getPublicKey(int strength);

    public abstract int[] getEncryptionSeeds();

    public abstract int[] getVendorKeys();

    public abstract int[] getCroKeys();

    public abstract int getDefaultStrength();
}
