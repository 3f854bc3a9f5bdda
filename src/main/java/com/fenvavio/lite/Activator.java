package com.fenvavio.lite;

import com.fenvavio.utils.general.AbstractCommonActivator;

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
    }

}
