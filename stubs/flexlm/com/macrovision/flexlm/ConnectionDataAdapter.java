/*
 * Stand-in for the proprietary FlexLM licence client, which no registry serves: only the members
 * that BranchManager calls. There is no licence server behind it, so every checkout is refused.
 */
package com.macrovision.flexlm;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** This machine's user, host and display, as a licence server would record them. */
public class ConnectionDataAdapter {
    public String getUsername() {
        return System.getProperty("user.name");
    }

    public String getHostname() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    public String getDisplay() {
        String display = System.getenv("DISPLAY");
        return display != null ? display : "";
    }
}
