package com.fenvavio.lite;

import com.fenvavio.lite.perspective.PerspectiveModifierAdapter;
import com.fenvavio.utils.general.AbstractCommonActivator;

import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * Activator is the access point for this bundle.
 * 
 */
public class Activator extends AbstractCommonActivator {

    // Fields
    // **************************************************************************************************
    private static Activator instance;

    // Setter
    // **************************************************************************************************
    private static void setInstance(Activator instance) {
        Activator.instance = instance;
    }

    // Getter
    // **************************************************************************************************
    public static Activator getDefault() {
        return instance;
    }

    // Contructor(s)
    // **************************************************************************************************
    /**
     * Constructor
     */
    public Activator() {
        // The instance is recorded when the framework constructs the activator, so getDefault
        // returns null before that and always returns the most recently constructed activator.
        Activator.setInstance(this);
    }

    @Override
    public void post_start(BundleContext context) {
        // The adapter hides the Debug view of the CRT perspective; it needs the workbench window,
        // so it is created on the UI thread.
        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                new PerspectiveModifierAdapter(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
            }
        });
    }

}
