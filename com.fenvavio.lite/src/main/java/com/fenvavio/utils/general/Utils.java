/*
 * Reads the plug-in's single setting from the instance scope preferences under PREFERENCES_NODE.
 */
package com.fenvavio.utils.general;

import org.eclipse.core.runtime.preferences.InstanceScope;

/**
 * Access to the preferences of this plug-in.
 */
public final class Utils {

    /** Bundle whose instance preferences hold the settings. */
    public static final String PREFERENCES_NODE = "com.fenvavio.lite"; //$NON-NLS-1$

    /** Preference key: hide the Debug view when the last GDB session ends (default true). */
    public static final String AUTO_HIDE_DEBUG_VIEW = "autoHideDebugView"; //$NON-NLS-1$

    private Utils() {
    }

    /**
     * @return true if the Debug view is to be hidden when the last GDB session ends
     */
    public static boolean getAutoHideDebugView() {
        // An absent key reads as true, so removing it, as the tests do after each run, switches
        // auto-hide back on.
        return InstanceScope.INSTANCE.getNode(PREFERENCES_NODE).getBoolean(AUTO_HIDE_DEBUG_VIEW, true);
    }
}
