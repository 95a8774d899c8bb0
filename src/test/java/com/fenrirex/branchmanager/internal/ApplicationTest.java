/*
 * Checks, without opening any window, how command-line options are read, how the licence location
 * is resolved across the command line and the two preferences files, and which command each
 * application builds from its arguments. The preferences files are real files in the locations
 * Preferences names, so both are deleted after every test to keep the tests independent. command
 * builds a command the same way for every test, and commandName reduces it to a simple class name
 * or null, so the assertions compare plain strings.
 */
package com.fenrirex.branchmanager.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.fenrirex.branchmanager.internal.help.HelpApplication;
import com.fenrirex.branchmanager.internal.license20.LicenseApplication;
import com.fenrirex.branchmanager.internal.preferences.Preferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Properties;

import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.junit.After;
import org.junit.Test;

/**
 * The command line, the preferences chain and the choice of command, without a window. The build
 * points user.home and branchmanager.location into target.
 */
public class ApplicationTest {
    /**
     * Shared with DialogTest through static import; the user file lives in the workspace location
     * and the admin file in the BranchManager location.
     */
    static final File USER_FILE = new File(Preferences.Location.WORKSPACE, "preferences.xml");
    static final File ADMIN_FILE = new File(Preferences.Location.BRANCH_MANAGER, "preferences.xml");

    /**
     * Each test must start with neither file present, because the preferences chain reads
     * whichever files exist; a leftover admin file would hide the command-line location in later
     * tests. delete on a missing file just returns false.
     */
    @After
    public void deletePreferences() {
        USER_FILE.delete();
        ADMIN_FILE.delete();
    }

    /**
     * Stops at createCommand and never runs the command, so no dialog opens here.
     */
    static Runnable command(AbstractApplication application, String... args) {
        return application.createCommand(new CommandLine(args));
    }

    /**
     * Null when the licence application builds no command for these arguments, which the tests
     * read as the arguments being rejected.
     */
    private static String commandName(String... args) {
        Runnable command = command(new LicenseApplication(), args);
        return command == null ? null : command.getClass().getSimpleName();
    }

    /**
     * getValue gives the next argument only when it is a real value: "-b" is followed by an
     * option, "-c" by an empty string, "-d" by nothing, and "-e" is absent, so all four give null.
     */
    @Test
    public void getValueNeedsAFollowingValue() {
        CommandLine commandLine = new CommandLine(new String[] {"-a", "x", "-b", "-c", "", "-d"});
        assertEquals("x", commandLine.getValue("-a"));
        assertNull(commandLine.getValue("-b"));
        assertNull(commandLine.getValue("-c"));
        assertNull(commandLine.getValue("-d"));
        assertNull(commandLine.getValue("-e"));
    }

    @Test
    public void preferencesChainUserOverAdminOverCommandLine() throws Exception {
        // With no preferences file on disk, the location comes from -location.
        String[] args = {"-location", "1@cmd"};
        assertEquals("1@cmd", Preferences.Factory.create(new CommandLine(args)).getLicenseLocation());

        Properties admin = new Properties();
        admin.setProperty("licenseLocation", "2@admin");
        // mkdirs because the location directory may not exist yet; the key licenseLocation in the
        // XML properties format is what the chain reads.
        ADMIN_FILE.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(ADMIN_FILE)) {
            admin.storeToXML(out, null);
        }
        Preferences preferences = Preferences.Factory.create(new CommandLine(args));
        assertEquals("2@admin", preferences.getLicenseLocation());
        // A save with nothing changed must not create the user file.
        preferences.save();
        assertFalse("nothing changed, nothing written", USER_FILE.exists());

        // A saved user value wins over both the admin file and the command line on the next
        // create.
        preferences.setLicenseLocation("3@user");
        preferences.save();
        preferences = Preferences.Factory.create(new CommandLine(args));
        assertEquals("3@user", preferences.getLicenseLocation());

        // With the file deleted, setting the same "3@user" again writes nothing, so the change
        // check compares with the loaded value rather than with the disk.
        USER_FILE.delete();
        preferences.setLicenseLocation("3@user");
        preferences.save();
        assertFalse("an equal value is no change", USER_FILE.exists());

        // An empty value removes the user setting, so the admin value shows through again, with or
        // without -location.
        preferences.setLicenseLocation("");
        preferences.save();
        assertEquals("2@admin", Preferences.Factory.create(new CommandLine(args)).getLicenseLocation());
        assertEquals("2@admin", Preferences.Factory.create(new CommandLine(new String[0])).getLicenseLocation());
    }

    /**
     * -showDialog wins even over complete checkout arguments; a checkout lacking its feature value
     * (the next argument is an option) or -output, or lacking -checkout itself, gives no command.
     */
    @Test
    public void applicationsChooseTheirCommand() {
        assertEquals("ShowDialogCommand", commandName("-showDialog"));
        assertEquals("ShowDialogCommand", commandName("-checkout", "F", "-output", "o.txt", "-showDialog"));
        assertEquals("CheckoutCommand", commandName("-checkout", "F", "-output", "o.txt", "-location", "1@h"));
        assertNull(commandName("-checkout", "F"));
        assertNull(commandName("-checkout", "-output", "o.txt"));
        assertNull(commandName("-output", "o.txt"));

        // Any argument the help application does not recognise, such as "-x", falls back to
        // HelpCommand.
        assertEquals("AboutCommand", command(new HelpApplication(), "-showAboutDialog").getClass().getSimpleName());
        assertEquals("HelpCommand", command(new HelpApplication(), "-x").getClass().getSimpleName());
    }

    @Test
    public void badArgumentsFailBeforeAnyDisplay() throws Exception {
        // A dynamic proxy answers every IApplicationContext method call with the same map, holding
        // only application.args.
        IApplicationContext context = (IApplicationContext) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IApplicationContext.class},
                (proxy, method, methodArgs) -> Collections.singletonMap("application.args", new String[] {"-checkout", "X"}));
        try {
            new LicenseApplication().start(context);
            fail();
        } catch (IllegalArgumentException e) {
            // The bad arguments must fail in start with AbstractApplication_0, and findDisplay
            // returning null shows no Display was created for this thread first.
            assertEquals(Messages.AbstractApplication_0, e.getMessage());
        }
        assertNull(Display.findDisplay(Thread.currentThread()));
    }
}
