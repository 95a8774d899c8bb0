/*
 * Shows a modal dialog that asks for a license location, either as a server name or as a license
 * file chosen with a browse button. The static open method runs the dialog synchronously on the
 * default Display, seeds it from the stored preference and returns the chosen string, or null on
 * cancel. Every text edit and every radio switch calls validate, which sets or clears the error
 * message. The overridden setErrorMessage enables OK only while there is no error, and okPressed
 * copies the active field into result. Widgets are built and restored in createDialogArea;
 * validate runs once more after the OK button exists.
 */
package com.fenrirex.branchmanager.internal.license20;

import com.fenrirex.branchmanager.internal.Constants;
import com.fenrirex.branchmanager.internal.Utils;
import com.fenrirex.branchmanager.internal.preferences.Preferences;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class LicenseDialog extends TitleAreaDialog {

	/**
	 * Set only in okPressed and read by open after the dialog returns OK.
	 */
	private String result;
	private Button radioFile;
	private Button radioServer;
	private Text serverText;
	private Text fileText;
	private Button fileButton;
	private String initialLicenseLocation;

	/**
	 * syncExec blocks the caller until the dialog closes. The one-element array lets the anonymous
	 * Runnable hand back its result, which stays null unless OK was pressed.
	 */
	public static final String open(final Preferences preferences) {
		final Display display = Display.getDefault();
		final String[] result = new String[1];
		display.syncExec(new Runnable() {
			public void run() {
				LicenseDialog dialog = new LicenseDialog(display.getActiveShell(), preferences
						.getLicenseLocation());
				if (dialog.open() == Window.OK) {
					result[0] = dialog.result;
				}
			}
		});

		return result[0];
	}

	public LicenseDialog(Shell parentShell, String initialLicenseLocation) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		this.initialLicenseLocation = initialLicenseLocation;
	}

	protected Control createDialogArea(Composite parent) {
		// super.createDialogArea returns the dialog's area composite, so the cast is needed to
		// nest the content inside it.
		Composite composite = new Composite((Composite) super.createDialogArea(parent), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		composite.setLayout(new GridLayout(1, false));
		createLicenseArea(composite);

		getShell().setText(Constants.PRODUCT_NAME + Messages.LicenseDialog_0);
		setTitle(Constants.PRODUCT_NAME + Messages.LicenseDialog_1);
		setMessage(Constants.PRODUCT_NAME + Messages.LicenseDialog_2);

		return composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		// This must follow super, because the OK button only exists now; the validate calls made
		// while the fields were filled found no button, so they only set the message text.
		validate();
	}

	private void createLicenseArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		composite.setLayout(new GridLayout(2, false));

		radioServer = createRadioButton(composite, Messages.LicenseDialog_3);
		// Only the server radio has a listener. SWT fires selection on both the newly selected and
		// the deselected radio in a group, so switching to file also lands here.
		radioServer.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				handleModeSelectionChanged();
				validate();
			}
		});
		createServerArea(composite);

		radioFile = createRadioButton(composite, Messages.LicenseDialog_4);
		createFileArea(composite);

		createDetailMessageArea(composite);

		// This must run last, because restoreValues touches both text fields and fileButton.
		restoreValues();
	}

	private void createDetailMessageArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridData data = new GridData(SWT.FILL, SWT.NONE, true, false);
		data.horizontalSpan = 2;
		composite.setLayoutData(data);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 20;
		composite.setLayout(layout);

		Link link = new Link(composite, SWT.NONE);
		link.setText(Messages.LicenseDialog_5 + Messages.LicenseDialog_6);
		link.setFont(composite.getFont());
		link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		link.addSelectionListener(createDefaultHyperlinkListener());
	}

	private void restoreValues() {
		// Without a stored location the dialog opens in server mode with "@localhost"; otherwise
		// Utils.isLicenseServer picks the mode.
		boolean isServer = ( ( this.initialLicenseLocation == null ) || Utils
				.isLicenseServer(this.initialLicenseLocation) );
		if ( isServer == true ) {
			radioServer.setSelection(true);
			serverText.setText(this.initialLicenseLocation != null ? this.initialLicenseLocation
					: "@localhost"); //$NON-NLS-1$
		} else {
			radioFile.setSelection(true);
			// setText fires the modify listener, so validate runs for the restored value.
			fileText.setText(this.initialLicenseLocation != null ? this.initialLicenseLocation : ""); //$NON-NLS-1$
		}
		handleModeSelectionChanged();
	}

	private void createServerArea(Composite parent) {
		createLabel(parent, Messages.LicenseDialog_7);
		serverText = createText(parent);
	}

	private void createFileArea(Composite parent) {
		createLabel(parent, Messages.LicenseDialog_8);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		GridLayout layout = new GridLayout(2, false);
		// A zero margin keeps the file field aligned with the server field above it.
		layout.marginWidth = 0;
		composite.setLayout(layout);
		fileText = createText(composite);
		fileButton = new Button(composite, SWT.PUSH);
		fileButton.setText(Messages.LicenseDialog_9);
		fileButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent e) {
			}

			public void widgetSelected(SelectionEvent e) {
				handleBrowseFile();
			}
		});
	}

	private Button createRadioButton(Composite composite, String text) {
		Button button = new Button(composite, SWT.RADIO);
		button.setText(text);
		GridData data = new GridData(SWT.LEFT, SWT.NONE, false, false);
		// The radio spans both columns of the two-column grid, so its label and field fall to the
		// next row.
		data.horizontalSpan = 2;
		button.setLayoutData(data);
		return button;
	}

	private void createLabel(Composite parent, String text) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false));
		GridLayout layout = new GridLayout(1, false);
		// The left margin indents each label under its radio button.
		layout.marginLeft = 35;
		composite.setLayout(layout);
		Label label = new Label(composite, SWT.NONE);
		label.setText(text);
	}

	private Text createText(Composite parent) {
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(SWT.FILL, SWT.NONE, true, false));
		text.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		});

		return text;
	}

	private void handleBrowseFile() {
		FileDialog dialog = new FileDialog(fileText.getShell(), SWT.OPEN);
		dialog.setText(Messages.LicenseDialog_10);
		// The extensions pair by index with the two filter names set below.
		dialog.setFilterExtensions(new String[] { "*.lic", "*.*" }); //$NON-NLS-1$ //$NON-NLS-2$
		dialog.setFilterNames(new String[] {
				Messages.LicenseDialog_11,
				Messages.LicenseDialog_12
		});

		// When the field already names a file, the dialog opens in that file's folder with it
		// preselected.
		File file = getLicenseFile();
		if ( file != null ) {
			dialog.setFileName(file.getName());
			dialog.setFilterPath(file.getParent());
		}

		String result = dialog.open();
		// On cancel the dialog returns null, and the field keeps its old text.
		if ( result != null ) {
			fileText.setText(result);
		}
	}

	private String getServerName() {
		if ( serverText != null ) {
			return serverText.getText().trim();
		}
		return Messages.LicenseDialog_13;
	}

	/**
	 * Returns null for an empty or whitespace-only field, which validate reports as a missing
	 * file.
	 */
	private File getLicenseFile() {
		if ( fileText == null ) {
			return null;
		}
		String name = fileText.getText().trim();
		if ( name.length() == 0 ) {
			return null;
		}
		return new File(name);
	}

	/**
	 * Returns false until serverText exists. After that the server radio's selection decides,
	 * since that radio is created before the server field.
	 */
	private boolean isServerMode() {
		if ( serverText != null ) {
			if ( radioServer != null && !radioServer.getSelection() ) {
				return false;
			}
			return true;
		}
		return false;
	}

	private void handleModeSelectionChanged() {
		boolean serverMode = isServerMode();
		serverText.setEnabled(serverMode);
		fileText.setEnabled(!serverMode);
		fileButton.setEnabled(!serverMode);
	}

	/**
	 * OK is enabled exactly when the message is null; the guard covers calls made before the
	 * button bar is built.
	 */
	public void setErrorMessage(String newErrorMessage) {
		super.setErrorMessage(newErrorMessage);
		Button button = getButton(IDialogConstants.OK_ID);
		if ( button != null && !button.isDisposed() ) {
			button.setEnabled(newErrorMessage == null);
		}
	}

	/**
	 * In server mode a non-blank name passes. In file mode the path must be non-blank, must exist,
	 * must not be a directory and must not contain '&'; for example, a path ending in "a&b.lic"
	 * fails with LicenseDialog_18 followed by '&'.
	 */
	private void validate() {
		if ( isServerMode() ) {
			String serverName = getServerName();
			if ( serverName.length() != 0 ) {
				setErrorMessage(null);
			} else {
				setErrorMessage(Messages.LicenseDialog_14);
			}
		} else {
			File file = getLicenseFile();
			if ( file == null ) {
				setErrorMessage(Messages.LicenseDialog_15);
			} else {
				if ( !file.exists() ) {
					setErrorMessage(file.getPath() + Messages.LicenseDialog_16);
				} else {
					if ( file.isDirectory() ) {
						setErrorMessage(file.getPath() + Messages.LicenseDialog_17);
					} else {
						char[] chars = file.getPath().toCharArray();
						for ( int i = 0; i < chars.length; i++ ) {
							if ( chars[i] == '&' ) {
								setErrorMessage(Messages.LicenseDialog_18 + chars[i]);
								return;
							}
						}
						setErrorMessage(null);
					}
				}
			}
		}
	}

	protected void okPressed() {
		// getLicenseFile is non-null here only because validate keeps OK disabled while the file
		// field is blank in file mode.
		this.result = radioServer.getSelection() ? getServerName() : getLicenseFile().getPath();
		super.okPressed();
	}

	/**
	 * e.text carries the link text that was clicked in the detail message.
	 */
	private SelectionListener createDefaultHyperlinkListener() {
		return new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				openWebSite(e.text);
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};
	}

	private void openWebSite(String url) {
		try {
			if ( !url.startsWith("http:") ) //$NON-NLS-1$
				// try http
				url = "http://" + url; //$NON-NLS-1$
			// If this constructor throws MalformedURLException, it is caught and nothing is
			// launched.
			URL l_url = new URL(url);
			Program.launch(l_url.toString());
		} catch (MalformedURLException me) {
		}
	}
}
