/*
 * Has no behaviour of its own: the workbench calling earlyStartup on it only serves to get this
 * bundle started.
 */
package com.fenvavio.lite;

import org.eclipse.ui.IStartup;

/**
 * Registered as early startup: loading it starts this bundle with the workbench, so that the
 * {@link Activator} watches the debug sessions also when a saved CRT perspective is restored.
 */
public class Startup implements IStartup {

    @Override
    public void earlyStartup() {
        // the bundle is started by loading this class
    }
}
