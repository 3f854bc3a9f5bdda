/*
 * Gives the bundle activators a start hook and an error logger. start lets AbstractUIPlugin finish
 * first and then hands the same context to the subclass's post_start, and trace turns a Throwable
 * into an ERROR status under the bundle's symbolic name.
 */
package com.fenvavio.utils.general;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Common base of the bundle activators: runs {@link #post_start(BundleContext)} once the bundle
 * has started and writes traced errors to the bundle's log.
 */
public abstract class AbstractCommonActivator extends AbstractUIPlugin {

    // Methods
    // **************************************************************************************************
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Runs after super.start, so the subclass sees a started plug-in; a runtime exception
        // thrown here leaves start and makes the bundle start fail.
        this.post_start(context);
    }

    /**
     * Called at the end of {@link #start(BundleContext)}.
     * 
     * @param context
     *            the context of the started bundle
     */
    public abstract void post_start(BundleContext context);

    /**
     * Writes the error to this bundle's log (the Error Log of the workbench).
     * 
     * @param e
     *            the error
     */
    public void trace(Throwable e) {
        this.getLog().log(new Status(IStatus.ERROR, this.getBundle().getSymbolicName(), e.getMessage(), e));
    }
}
