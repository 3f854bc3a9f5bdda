/*
 * Checks that the Debug view leaves the page once the last GDB session ends, and only while the
 * preference allows it and the CRT perspective is showing. Each test opens a page through the
 * CRTPerspectiveTest helpers, shows the Debug view and runs a batch gdb launch, spinning the UI
 * loop until that launch terminates. It then polls whether the view is still among the page's view
 * references. The preference node is global state shared by all tests, so it is cleared after
 * every test.
 */
package com.fenvavio.lite.tests;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.lite.stubs.GDBProcess;
import com.fenvavio.utils.general.Utils;

import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Debug view hides itself when the last GDB session ends, through the debug events of real
 * GDB sessions started by the stand-in launch.
 */
public class AutoHideDebugViewTest {

    private IWorkbenchPage page;

    @AfterEach
    public void resetPreference() {
        // Removing the key, rather than writing true, brings back the default of
        // Utils.getAutoHideDebugView, so the false set by staysWithThePreferenceOff never reaches
        // a later test.
        InstanceScope.INSTANCE.getNode(Utils.PREFERENCES_NODE).remove(Utils.AUTO_HIDE_DEBUG_VIEW);
    }

    private void showDebugView(boolean crtPerspective) throws Exception {
        // true opens the CRT perspective; false stays in the Resource perspective that resetPage
        // leaves active.
        this.page = crtPerspective ? CRTPerspectiveTest.openCRTPerspective() : CRTPerspectiveTest.resetPage();
        this.page.showView(IDebugUIConstants.ID_DEBUG_VIEW);
    }

    /** Starts the stand-in GDB session, as Run > Debug Configurations does, and waits for its end. */
    private void runGdbSession() throws Exception {
        ILaunch launch = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType("com.fenvavio.lite.stubs.gdbSession") //$NON-NLS-1$
                .newInstance(null, "gdb").launch(ILaunchManager.DEBUG_MODE, null); //$NON-NLS-1$
        // Fails the test if gdb has not ended within 20 seconds.
        assertTrue(CRTPerspectiveTest.spin(launch::isTerminated, 20000));
    }

    private boolean debugViewHidden(long millis) throws Exception {
        return CRTPerspectiveTest.spin(() -> !CRTPerspectiveTest.shows(this.page, IDebugUIConstants.ID_DEBUG_VIEW), millis);
    }

    @Test
    public void hiddenWhenTheLastSessionEnds() throws Exception {
        this.showDebugView(true);
        this.runGdbSession();
        assertTrue(this.debugViewHidden(10000));
    }

    @Test
    public void staysWithThePreferenceOff() throws Exception {
        InstanceScope.INSTANCE.getNode(Utils.PREFERENCES_NODE).putBoolean(Utils.AUTO_HIDE_DEBUG_VIEW, false);
        this.showDebugView(true);
        this.runGdbSession();
        // A passing run waits the full 2 seconds, since the condition never turns true.
        assertFalse(this.debugViewHidden(2000));
    }

    @Test
    public void staysInAnotherPerspective() throws Exception {
        this.showDebugView(false);
        this.runGdbSession();
        assertFalse(this.debugViewHidden(2000));
    }

    @Test
    public void staysUntilTheSecondSessionEnds() throws Exception {
        this.showDebugView(true);
        // an interactive gdb, which runs until it is terminated
        ILaunch launch = new Launch(null, ILaunchManager.DEBUG_MODE, null);
        // Registering the launch makes the still running gdb a live session, so the end of the
        // batch session started next is not the end of the last one.
        DebugPlugin.getDefault().getLaunchManager().addLaunch(launch);
        GDBProcess running = new GDBProcess(launch, DebugPlugin.exec(new String[] { "gdb" }, null), "gdb", null); //$NON-NLS-1$ //$NON-NLS-2$
        this.runGdbSession();
        assertFalse(this.debugViewHidden(2000));
        running.terminate();
        assertTrue(this.debugViewHidden(10000));
    }
}
