package com.fenvavio.lite.stubs;

import java.util.Map;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.RuntimeProcess;

/**
 * Stand-in for CDT's GDB process: a runtime process of the given OS process, so that the debug
 * framework fires its CREATE and TERMINATE events with a source whose simple class name is
 * GDBProcess.
 */
public class GDBProcess extends RuntimeProcess {

    public GDBProcess(ILaunch launch, Process process, String name, Map<String, String> attributes) {
        super(launch, process, name, attributes);
    }
}
