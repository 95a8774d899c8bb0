/*
 * Runs the installed product as a separate process through the eclipse launcher in the directory
 * named by the home system property, with user.home pointed at a fresh temporary folder so no
 * preferences or workspace carry over between runs. run fails the test unless the process exits
 * with 0. One test reads the licence application's checkout output; the other starts the help
 * application, reads the port it records in its workspace, fetches the user guide page over HTTP
 * and then shuts the help server down.
 */
package com.fenrirex.branchmanager.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.eclipse.help.internal.standalone.StandaloneHelp;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs as a user starts them: the home's eclipse launcher, under the build's X display.
 */
public class HomeIT {
    private static final File HOME = new File(System.getProperty("home"));

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void run(String... command) throws Exception {
        // inheritIO sends the child's output to the build log; waitFor blocks until the child
        // exits.
        assertEquals(0, new ProcessBuilder(command).directory(folder.getRoot()).inheritIO().start().waitFor());
    }

    private void eclipse(String application, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(new File(HOME, "eclipse").getPath(), "-application", application));
        command.addAll(Arrays.asList(args));
        // Everything after -vmargs goes to the JVM, so this comes last, after the application
        // arguments.
        command.addAll(Arrays.asList("-vmargs", "-Duser.home=" + folder.getRoot()));
        run(command.toArray(new String[0]));
    }

    @Test
    public void checkoutIsRefusedNamingFeatureAndLocation() throws Exception {
        eclipse("com.fenrirex.branchmanager.license", "-checkout", "BRANCH_MANAGER_FULL",
                "-output", "out.txt", "-location", "27000@localhost");
        // out.txt is a relative path, so it resolves against the temporary folder, the process's
        // working directory.
        String output = new String(Files.readAllBytes(new File(folder.getRoot(), "out.txt").toPath()));
        assertTrue(output, output.contains("BRANCH_MANAGER_FULL") && output.contains("27000@localhost"));
    }

    @Test
    public void helpServesTheUserGuide() throws Exception {
        eclipse("com.fenrirex.branchmanager.help");
        // The help workspace sits under the temporary user.home, and its .metadata/.connection
        // properties hold the port the server listens on.
        File workspace = new File(folder.getRoot(), ".branchmanager");
        Properties connection = new Properties();
        try (InputStream in = new FileInputStream(new File(workspace, ".metadata/.connection"))) {
            connection.load(in);
        }
        // The shutdown runs in finally so the help server is stopped even when a request or an
        // assertion fails.
        try {
            URL url = new URL("http://127.0.0.1:" + connection.getProperty("port")
                    + "/help/topic/com.fenrirex.branchmanager.doc.user/html/index.html");
            HttpURLConnection http = (HttpURLConnection) url.openConnection();
            assertEquals(200, http.getResponseCode());
            try (InputStream in = http.getInputStream()) {
                assertTrue(new String(in.readAllBytes()).contains("<title>BranchManager for DOORS"));
            }
        } finally {
            // StandaloneHelp's own command line, in a JVM without the platform
            run("java", "-cp", new File(HOME, "plugins/org.eclipse.help.base_4.4.600.jar").getPath(), StandaloneHelp.class.getName(),
                    "-eclipsehome", HOME.getPath(), "-data", workspace.getPath(), "-command", "shutdown");
        }
    }
}
