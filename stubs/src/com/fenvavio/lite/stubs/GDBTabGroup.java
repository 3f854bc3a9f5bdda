package com.fenvavio.lite.stubs;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

/**
 * Tabs of the stand-in GDB session in the Debug Configurations dialog.
 */
public class GDBTabGroup extends AbstractLaunchConfigurationTabGroup {

    @Override
    public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
        // Only a Common tab; CDT's adds Main and Debugger.
        this.setTabs(new ILaunchConfigurationTab[] { new CommonTab() });
    }
}
