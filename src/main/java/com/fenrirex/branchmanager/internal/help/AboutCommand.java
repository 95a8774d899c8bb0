/*
 * Opens the About dialog with no parent shell.
 */
package com.fenrirex.branchmanager.internal.help;

class AboutCommand implements Runnable {
    @Override
    public void run() {
        AboutDialog dialog = new AboutDialog(null);
        dialog.open();
    }
}
