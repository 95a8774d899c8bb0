/*
 * Base class for this product's Equinox applications. start reads the "application.args" string
 * array, wraps it in a CommandLine and asks the subclass for a Runnable. It then sets the SWT
 * application name and default window icons and runs that command on the calling thread. If the
 * arguments are not a String[], or the subclass returns null, an IllegalArgumentException is
 * thrown before any display setup. Once the command returns or throws, any Display current on this
 * thread is disposed, and start always returns null.
 */
package com.fenrirex.branchmanager.internal;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public abstract class AbstractApplication implements IApplication {
    @Override
    public Object start(IApplicationContext context) throws Exception {
        // The command is built before intializeDisplay, so bad arguments fail before any app name
        // or icon work happens.
        Runnable command = createCommand(context);
        try {
            intializeDisplay();
            command.run();
        } finally {
            // getCurrent is null when nothing created a Display on this thread, so the check keeps
            // the finally block from throwing.
            if (Display.getCurrent() != null) {
                Display.getCurrent().dispose();
            }
        }
        return null;
    }

    @Override
    public void stop() {}

    /**
     * Runs before the command, so the app name and default images are in place before the command
     * opens its first window.
     */
    private static void intializeDisplay() {
        Display.setAppName(Constants.PRODUCT_NAME);
        Window.setDefaultImages(createProductImages());
    }

    /**
     * Six icons, in sizes 16, 32 and 48, each as GIF and PNG, all taken from the PLUGIN_ID bundle.
     */
    private static Image[] createProductImages() {
        Bundle platformBundle = Platform.getBundle(Constants.PLUGIN_ID);

        Image eclipseIcon16Gif = createProductImage(platformBundle, "eclipse.gif"); //$NON-NLS-1$
        Image eclipseIcon16Png = createProductImage(platformBundle, "eclipse.png"); //$NON-NLS-1$

        Image eclipseIcon32Gif = createProductImage(platformBundle, "eclipse32.gif"); //$NON-NLS-1$
        Image eclipseIcon32Png = createProductImage(platformBundle, "eclipse32.png"); //$NON-NLS-1$

        Image eclipseIcon48Gif = createProductImage(platformBundle, "eclipse48.gif"); //$NON-NLS-1$
        Image eclipseIcon48Png = createProductImage(platformBundle, "eclipse48.png"); //$NON-NLS-1$

        return new Image[] {
                eclipseIcon16Gif,
                eclipseIcon16Png,
                eclipseIcon32Gif,
                eclipseIcon32Png,
                eclipseIcon48Gif,
                eclipseIcon48Png
        };
    }

    private static Image createProductImage(Bundle bundle, String path) {
        // For example, "eclipse32.png" resolves to the bundle entry
        // "/icons/product/eclipse32.png".
        ImageDescriptor descriptor = ImageDescriptor.createFromURL(bundle.getEntry("/icons/product/"+path));
        return descriptor.createImage();
    }

    private Runnable createCommand(IApplicationContext context) {
        Object arguments = context.getArguments().get("application.args");
        if (arguments instanceof String[]) {
            CommandLine commandLine = new CommandLine((String[])arguments);
            Runnable result = createCommand(commandLine);
            if (result != null) {
                return result;
            }
        }

        // Reached when the arguments are missing, are not a String[], or are not recognised by the
        // subclass.
        throw new IllegalArgumentException(Messages.AbstractApplication_0);
    }

    /**
     * Subclasses return null for arguments they do not recognise; the caller above turns that into
     * an IllegalArgumentException.
     */
    protected abstract Runnable createCommand(CommandLine commandLine) throws IllegalArgumentException;
}
