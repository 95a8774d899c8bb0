/*
 * Builds the About dialog in banner colors. It places an image, a vertical separator and wrapped
 * read-only text side by side, with a horizontal separator below. The text comes from about.txt in
 * the Eclipse location, or a fallback message naming that path. listenLinks turns the vendor URL
 * inside that text into a link: it is colored, shows a hand cursor on hover and opens on mouse-up.
 * The image created while building the area belongs to the dialog and is disposed in close.
 */
package com.fenrirex.branchmanager.internal.help;

import com.fenrirex.branchmanager.internal.Constants;
import com.fenrirex.branchmanager.internal.Utils;
import com.fenrirex.branchmanager.internal.preferences.Preferences;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceColors;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

class AboutDialog extends Dialog {
    /**
     * Created in createImageAndText and released in close; it stays null if the dialog area was
     * never built.
     */
    private Image image;

    AboutDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The title is the localized prefix followed by the product name.
        newShell.setText(Messages.AboutDialog_0 + Constants.PRODUCT_NAME);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite result = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Zero margins and spacing let the banner background reach the edges of the area.
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        result.setLayout(layout);
        result.setLayoutData(new GridData(GridData.FILL_BOTH));

        Color background = JFaceColors.getBannerBackground(parent.getDisplay());
        Color foreground = JFaceColors.getBannerForeground(parent.getDisplay());
        result.setBackground(background);
        result.setForeground(foreground);

        createImageAndText(result);

        // The horizontal separator spans the full width because of the FILL alignment below the
        // image and text row.
        Label bar = new Label(result, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        bar.setLayoutData(data);

        return result;
    }

    private void createImageAndText(Composite parent) {
        Composite imageAndText = new Composite(parent, SWT.NONE);
        // Three columns hold, in order, the image, the vertical separator and the text.
        GridLayout layout = new GridLayout(3, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        imageAndText.setLayout(layout);
        imageAndText.setLayoutData(new GridData(GridData.FILL_BOTH));
        imageAndText.setBackground(parent.getBackground());
        imageAndText.setForeground(parent.getForeground());

        Label imageLabel = new Label(imageAndText, SWT.NONE);
        image = ImageDescriptor.createFromURL(getClass().getResource("about.png")).createImage();
        imageLabel.setImage(image);

        Label bar = new Label(imageAndText, SWT.SEPARATOR | SWT.VERTICAL);
        GridData data = new GridData();
        // FILL makes the vertical separator as tall as the row.
        data.verticalAlignment = GridData.FILL;
        bar.setLayoutData(data);

        Composite textComposite = new Composite(imageAndText, SWT.NONE);
        textComposite.setBackground(parent.getBackground());
        textComposite.setForeground(parent.getForeground());

        layout = new GridLayout();
        layout.marginHeight = 5;
        layout.marginWidth = 5;
        textComposite.setLayout(layout);
        textComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        StyledText text = new StyledText(textComposite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP);
        text.setText(getAboutText());
        text.setBackground(imageAndText.getBackground());
        text.setForeground(imageAndText.getForeground());
        data = new GridData(SWT.LEFT, SWT.TOP, true, true);
        // The 300-pixel hint gives SWT.WRAP a fixed width to wrap against, instead of growing to
        // fit the longest line.
        data.widthHint = 300;
        text.setLayoutData(data);

        // Runs after setText, because listenLinks searches the text already set on the widget.
        listenLinks(text, "http://www.vendor-site.example");
    }

    private void listenLinks(final StyledText text, final String linkUrl) {
        String s = text.getText();
        // Only the first occurrence of the URL is styled and made clickable; without one, no
        // listeners are added.
        final int start = s.indexOf(linkUrl);
        if (start < 0) {
            return;
        }

        // If the URL starts at offset 10 and is 30 characters long, end is 40, and offsets 10
        // through 40 count as the link.
        final int end = start + linkUrl.length();
        StyleRange sr = new StyleRange(start, linkUrl.length(), getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_BLUE), null);
        text.setStyleRange(sr);

        text.addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                int offset = -1;
                try {
                    // StyledText throws IllegalArgumentException when no character is under the
                    // point; offset then stays -1 and the cursor is reset.
                    offset = text.getOffsetAtLocation(new Point(e.x, e.y));
                } catch (IllegalArgumentException iae) {}

                if (offset == -1) {
                    text.setCursor(null);
                } else if ((offset >= start) && (offset <= end)) {
                    text.setCursor(text.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
                } else {
                    text.setCursor(null);
                }
            }
        });

        text.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(MouseEvent e) {
                int offset = -1;
                try {
                    offset = text.getOffsetAtLocation(new Point(e.x, e.y));
                } catch (IllegalArgumentException iae) {}
                if (offset == -1) {
                    text.setCursor(null);
                } else if ((offset >= start) && (offset <= end)) {
                    // Only a release over the link range launches it; a release elsewhere just
                    // restores the default cursor.
                    Program.launch(linkUrl);
                } else {
                    text.setCursor(null);
                }
            }
        });
    }

    private String getAboutText() {
        File aboutFile = new File(Preferences.Location.ECLIPSE, "about.txt");
        if (aboutFile.exists()) {
            try {
                // A read failure falls through to the fallback text instead of leaving the dialog
                // empty.
                return Utils.toString(aboutFile, null);
            } catch (IOException e) {
                // ignore
            }
        }
        // The fallback names the product and the absolute-or-relative path that was looked up.
        return Constants.PRODUCT_NAME + Messages.AboutDialog_1 + aboutFile;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only an OK button is created, and it is the default button and takes focus.
        Control result = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        result.setFocus();
    }

    @Override
    public boolean close() {
        // The image must be disposed before super.close disposes the shell; it is null if the
        // dialog area was never built.
        if (image != null) {
            image.dispose();
        }
        return super.close();
    }

}
