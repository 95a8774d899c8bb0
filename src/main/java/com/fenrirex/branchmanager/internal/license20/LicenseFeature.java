package com.fenrirex.branchmanager.internal.license20;

/**
 * A licensed feature: its FlexLM name and version. The text is what error messages show.
 */
class LicenseFeature {
    private String name;
    private String version;

    LicenseFeature(String name, String version) {
        this.name = name;
        this.version = version;
    }

    String getName() {
        return name;
    }

    String getVersion() {
        return version;
    }

    @Override
    public String toString() {
        // Gives for example "BRANCH_MANAGER_FULL 1.0"; a null version prints as "null".
        return name + " " + version; //$NON-NLS-1$
    }
}
