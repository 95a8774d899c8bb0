/*
 * Drives the real licence dialog and about box on the test thread: whenOpen queues an action
 * before a command runs, and the command's blocking dialog loop then runs that action on the open
 * shell, filling fields and pressing buttons as a user would. find and button locate widgets by
 * walking the control tree in creation order, so the tests rely on the server field being the
 * first Text and the file field the second. The validation test instead opens the dialog without
 * blocking and inspects its state directly.
 */
package com.fenrirex.branchmanager.internal;

import static com.fenrirex.branchmanager.internal.ApplicationTest.USER_FILE;
import static com.fenrirex.branchmanager.internal.ApplicationTest.command;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenrirex.branchmanager.internal.help.HelpApplication;
import com.fenrirex.branchmanager.internal.license20.LicenseApplication;
import com.fenrirex.branchmanager.internal.license20.LicenseDialog;
import com.fenrirex.branchmanager.internal.license20.Messages;
import com.fenrirex.branchmanager.internal.preferences.Preferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence dialog and the about box, driven from the test's own thread (needs an X display).
 */
public class DialogTest {
    /**
     * Gives each test its own directory for output and licence files, which JUnit deletes
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void disposeDisplay() {
        USER_FILE.delete();
        // Disposing the default Display makes the next getDefault create a new one, so no shells
        // or queued runnables carry over into the next test.
        Display.getDefault().dispose();
    }

    /** Runs action on the dialog that the next event loop shows. */
    private static void whenOpen(Consumer<Shell> action) {
        Display display = Display.getDefault();
        // asyncExec only queues the runnable; it runs when the dialog's event loop next
        // dispatches, after the shell is open, so whenOpen must be called before the command's
        // run, which blocks until the dialog closes.
        display.asyncExec(() -> {
            for (Shell shell : display.getShells()) {
                // JFace sets the Window as its shell's data, so only dialog shells get the action.
                if (shell.getData() instanceof Window) {
                    action.accept(shell);
                }
            }
        });
    }

    /**
     * Depth-first in child order; a matching Composite is both added and searched, so its nested
     * matches follow it.
     */
    private static <T extends Control> List<T> find(Composite parent, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                result.add(type.cast(child));
            }
            if (child instanceof Composite) {
                result.addAll(find((Composite) child, type));
            }
        }
        return result;
    }

    private static Button button(Shell shell, String text) {
        // Matches the exact label text; get throws NoSuchElementException when nothing matches,
        // failing the test.
        return find(shell, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
    }

    private static void press(Shell shell, String text) {
        // Runs the button's Selection listeners directly, without focus or a real click.
        button(shell, text).notifyListeners(SWT.Selection, new Event());
    }

    /**
     * The location typed into the first Text and confirmed with OK must reach the user file under
     * licenseLocation.
     */
    @Test
    public void showDialogSavesTheLocationOnOk() throws Exception {
        whenOpen(shell -> {
            find(shell, Text.class).get(0).setText("27000@licsrv");
            press(shell, IDialogConstants.OK_LABEL);
        });
        command(new LicenseApplication(), "-showDialog").run();

        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(USER_FILE)) {
            saved.loadFromXML(in);
        }
        assertEquals("27000@licsrv", saved.getProperty("licenseLocation"));
    }

    /**
     * Cancelling the dialog during a checkout with no location writes CheckoutCommand_0 alone to
     * the output file and saves no preferences.
     */
    @Test
    public void checkoutWithNoLocationAndTheDialogCancelled() throws Exception {
        File output = folder.newFile("out.txt");
        whenOpen(shell -> press(shell, IDialogConstants.CANCEL_LABEL));
        command(new LicenseApplication(), "-checkout", "BRANCH_MANAGER_FULL", "-output", output.getPath()).run();

        assertEquals(Messages.CheckoutCommand_0, new String(Files.readAllBytes(output.toPath())));
        assertFalse(USER_FILE.exists());
    }

    /**
     * OK must be enabled exactly when there is no error message.
     */
    private static void assertError(LicenseDialog dialog, Button ok, String message) {
        assertEquals(message, dialog.getErrorMessage());
        assertEquals(message == null, ok.isEnabled());
    }

    /**
     * Each setText is followed at once by an error check, so the dialog must revalidate on every
     * change.
     */
    @Test
    public void validationShowsEachErrorAndDisablesOk() throws Exception {
        LicenseDialog dialog = new LicenseDialog(null, "27000@licsrv");
        dialog.setBlockOnOpen(false);
        dialog.open();
        Shell shell = dialog.getShell();
        Button ok = button(shell, IDialogConstants.OK_LABEL);
        Text server = find(shell, Text.class).get(0);
        Text file = find(shell, Text.class).get(1);
        assertError(dialog, ok, null);

        // A blank server " " gives LicenseDialog_14.
        server.setText(" ");
        assertError(dialog, ok, Messages.LicenseDialog_14);

        // setSelection sends no event, so both radio buttons are switched by hand and a Selection
        // event is then sent to make the dialog change mode; the file field becomes enabled and an
        // empty path gives LicenseDialog_15.
        Button serverMode = button(shell, Messages.LicenseDialog_3);
        serverMode.setSelection(false);
        button(shell, Messages.LicenseDialog_4).setSelection(true);
        serverMode.notifyListeners(SWT.Selection, new Event());
        assertTrue(file.isEnabled());
        assertError(dialog, ok, Messages.LicenseDialog_15);

        // A missing file gives its path plus LicenseDialog_16; a directory gives its path plus
        // LicenseDialog_17.
        File missing = new File(folder.getRoot(), "missing.lic");
        file.setText(missing.getPath());
        assertError(dialog, ok, missing.getPath() + Messages.LicenseDialog_16);

        file.setText(folder.getRoot().getPath());
        assertError(dialog, ok, folder.getRoot().getPath() + Messages.LicenseDialog_17);

        // A path containing "&" gives LicenseDialog_18 followed by that character.
        file.setText(folder.newFile("a&b.lic").getPath());
        assertError(dialog, ok, Messages.LicenseDialog_18 + "&");

        // An existing plain file without such a character clears the error and enables OK.
        file.setText(folder.newFile("licence.lic").getPath());
        assertError(dialog, ok, null);
        dialog.close();
    }

    private static String aboutText() {
        // A one-element array lets the lambda hand the text back; the action runs on this thread
        // during run, so text[0] is set by the time run returns.
        String[] text = new String[1];
        whenOpen(shell -> {
            text[0] = find(shell, StyledText.class).get(0).getText();
            press(shell, IDialogConstants.OK_LABEL);
        });
        command(new HelpApplication(), "-showAboutDialog").run();
        return text[0];
    }

    @Test
    public void aboutShowsAboutTxtOrWhereItWasLookedFor() throws Exception {
        // about.txt is read from the Eclipse location and shown unchanged; once it is deleted, the
        // box shows the product name, AboutDialog_1 and the path it looked for.
        File about = new File(Preferences.Location.ECLIPSE, "about.txt");
        about.getParentFile().mkdirs();
        Files.write(about.toPath(), "About text\nhttp://www.vendor-site.example".getBytes());
        assertEquals("About text\nhttp://www.vendor-site.example", aboutText());

        about.delete();
        assertEquals(Constants.PRODUCT_NAME + com.fenrirex.branchmanager.internal.help.Messages.AboutDialog_1 + about,
                aboutText());
    }
}
