package com.fenvavio.lite.stubs;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate;

/**
 * Stand-in for CDT's GDB debug launch: starts this machine's gdb in batch mode, which ends by
 * itself, as a {@link GDBProcess} of the launch.
 */
public class GDBLaunchDelegate implements ILaunchConfigurationDelegate {

    @Override
    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
        // Batch gdb exits by itself; CDT's GDB launch keeps its session until terminated.
        Process process = DebugPlugin.exec(new String[] { "gdb", "--batch" }, null); //$NON-NLS-1$ //$NON-NLS-2$
        new GDBProcess(launch, process, "gdb", null); //$NON-NLS-1$
    }
}
