package com.fenrirex.branchmanager.internal;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Small helpers shared by the dialogs.
 */
public class Utils {
    private Utils() {}

    /**
     * Reads the whole file as text; a null encoding means the platform's.
     */
    public static String toString(File file, String encoding) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        // An unknown encoding name throws UnsupportedEncodingException, which is an IOException.
        return encoding == null ? new String(bytes) : new String(bytes, encoding);
    }

    /**
     * A FlexLM server location is "port@host" or "@host"; anything else is a licence file.
     */
    public static boolean isLicenseServer(String location) {
        // "27000@licsrv" and "@licsrv" match. A second @, whitespace or a non-digit port make it a
        // file. A null location throws.
        return location.matches("\\d*@[^@\\s]+"); //$NON-NLS-1$
    }
}
