/*
 * Watches GDB debug sessions and, when the last one ends, hides the Debug view of the CRT
 * perspective. The constructor registers the object as a perspective listener on the given window
 * and as a debug event listener with the debug plugin. Debug events update a session counter, and
 * when it falls to zero the hiding work is posted to the UI thread. Before anything is hidden, the
 * active page must show the CRT perspective, the preference read through Utils must be on, and
 * every launch and process must have terminated.
 */
package com.fenvavio.lite.perspective;

import com.fenvavio.utils.general.Utils;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener4;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.internal.registry.PerspectiveDescriptor;

/**
 * Listens to perspective and debug events. When the last GDB session terminates
 * while the CRT perspective is active, the debug view is hidden (if enabled in the
 * preferences and no launch is running any more).
 */
public class PerspectiveModifierAdapter implements IPerspectiveListener4, IDebugEventSetListener {

    // -----------------------------------------------------------------------------------------------
    // Fields
    // -----------------------------------------------------------------------------------------------
    private final IWorkbenchWindow workbenchWindow;

    // -----------------------------------------------------------------------------------------------
    // Constructor
    // -----------------------------------------------------------------------------------------------
    public PerspectiveModifierAdapter(IWorkbenchWindow workbenchWindow) {
        // The window may be null; then only the debug listener is registered, and isCRTPerspective
        // always returns false, so no view is ever hidden.
        this.workbenchWindow = workbenchWindow;
        if (workbenchWindow != null) {
            this.workbenchWindow.addPerspectiveListener(this);
            // Requires the window to have an active page at construction time, since
            // getPerspective is called on the result directly.
            IPerspectiveDescriptor desc = workbenchWindow.getActivePage().getPerspective();
            // Replays activation for the perspective that is already showing, because the listener
            // only hears about switches made after registration.
            this.perspectiveActivated(workbenchWindow.getActivePage(), desc);
        }
        // Runs whether or not a window was given, so debug events are always counted.
        createDebugEventHandler();
    }

    // -----------------------------------------------------------------------------------------------
    // Implemented methods
    // -----------------------------------------------------------------------------------------------
    private void handlePerspectiveStuff(IWorkbenchPage page, IPerspectiveDescriptor perspectiveDescriptor, String type) {
    }

    @Override
    public void perspectiveActivated(IWorkbenchPage page, IPerspectiveDescriptor perspectiveDescriptor) {
        this.handlePerspectiveStuff(page, perspectiveDescriptor, "Activated"); //$NON-NLS-1$
    }

    @Override
    public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, IWorkbenchPartReference partRef, String changeId) {
    }

    @Override
    public void perspectiveChanged(IWorkbenchPage page, IPerspectiveDescriptor perspective, String changeId) {
    }

    @Override
    public void perspectiveClosed(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
    }

    @Override
    public void perspectiveDeactivated(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
    }

    @Override
    public void perspectiveOpened(IWorkbenchPage page, IPerspectiveDescriptor perspectiveDescriptor) {
        this.handlePerspectiveStuff(page, perspectiveDescriptor, "Opened"); //$NON-NLS-1$
    }

    @Override
    public void perspectivePreDeactivate(IWorkbenchPage page, IPerspectiveDescriptor perspective) {
    }

    @Override
    public void perspectiveSavedAs(IWorkbenchPage page, IPerspectiveDescriptor oldPerspective, IPerspectiveDescriptor newPerspective) {
    }

    // -----------------------------------------------------------------------------------------------
    // Methods
    // -----------------------------------------------------------------------------------------------
    @Override
    public void handleDebugEvents(DebugEvent[] events) {
        // Each event in the batch is handled on its own; only CREATE and TERMINATE matter, and
        // other kinds leave the switch without effect.
        for (DebugEvent event : events) {
            Object source = event.getSource();
            switch (event.getKind()) {
            case DebugEvent.CREATE:
                // Matching on the simple class name means a class named GDBProcess in any package
                // counts as a session.
                if (source.getClass().getSimpleName().equals("GDBProcess")) //$NON-NLS-1$
                {
                    // means connection to GDB server
                    debugSessionCreated(true);
                }
                break;
            case DebugEvent.TERMINATE:
                if (source.getClass().getSimpleName().equals("GDBProcess")) //$NON-NLS-1$
                {
                    // means connection to GDB server
                    if (this.debugSessionCreated(false)) {
                        this.autoHideDebugView();
                    }
                }
                break;
            }
        }
    }

    /**
     * Shared by debug events that may arrive on different threads; it is read and changed only
     * inside the synchronized debugSessionCreated.
     */
    private int debugSessionCounter = 0;

    /**
     * A create always leaves the counter at one or more, so it returns false; only a terminate can
     * return true.
     */
    private synchronized boolean debugSessionCreated(boolean created) {
        if (created) {
            this.debugSessionCounter++;
        } else {
            this.debugSessionCounter--;
        }
        // Clamping keeps an unmatched TERMINATE from driving the count negative. Example: counter
        // 0, a terminate gives -1, clamped back to 0, so the method reports that the last session
        // ended. With two creates and one terminate the counter goes 2 then 1 and the result is
        // false.
        this.debugSessionCounter = Math.max(0, this.debugSessionCounter);
        if (debugSessionCounter == 0) {
            return true; // last session terminated
        }
        return false; // at least one session is still running
    }

    private boolean isCRTPerspective() {
        boolean crtPerspective = false;
        // The instanceof test also rejects a null active page.
        if ((workbenchWindow != null) && workbenchWindow.getActivePage() instanceof WorkbenchPage) {
            IPerspectiveDescriptor perspectiveDescriptor = workbenchWindow.getActivePage().getPerspective();
            if (perspectiveDescriptor != null) {
                String id = perspectiveDescriptor.getId();
                // a PerspectiveDescriptor may carry a derived id; compare its original id
                if (perspectiveDescriptor instanceof PerspectiveDescriptor) {
                    // The original id is the one the perspective was registered with, so a derived
                    // descriptor of the CRT perspective still matches.
                    id = ((PerspectiveDescriptor) perspectiveDescriptor).getOriginalId();
                }
                // A null id compares unequal, giving false.
                crtPerspective = CRTPerspectiveFactory.ID_CRT_PERSPECTIVE.equals(id);
            }
        }
        return crtPerspective;
    }

    private void autoHideDebugView() {
        // when debug ends do this
        if (this.isCRTPerspective()) {
            // now the debug view has to be hidden
            if (Utils.getAutoHideDebugView()) {
                // Looking up and hiding views has to happen on the UI thread, while debug events
                // may arrive on another thread. The perspective and preference checks run when the
                // event arrives; the launch check runs later, when the queued task executes.
                Display.getDefault().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        // Searches every page of every window, not just the window this adapter
                        // was created for.
                        IWorkbenchWindow[] allWindows = PlatformUI.getWorkbench().getWorkbenchWindows();
                        for (IWorkbenchWindow window : allWindows) {
                            IWorkbenchPage[] pages = window.getPages();
                            for (IWorkbenchPage page : pages) {
                                IViewReference[] views = page.getViewReferences();
                                for (IViewReference view : views) {
                                    // check just to be sure that its the debug view
                                    if (IDebugUIConstants.ID_DEBUG_VIEW.equals(view.getId())) {
                                        // if there is no launch running, then close it (just to be sure)
                                        if (allLaunchesTerminated()) {
                                            // Only the first Debug view found is hidden; the
                                            // return stops the search, so Debug views on other
                                            // pages or windows stay open.
                                            page.hideView(view);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Check whether all launches and their processes were terminated.
     * 
     * @return true, if there is no launch running.
     */
    protected boolean allLaunchesTerminated() {
        // Returns false at the first launch that is not terminated or that still has a live
        // process; with no launches at all the result is true.
        ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
        for (ILaunch launch : manager.getLaunches()) {
            if (!launch.isTerminated()) {
                return false;
            }
            for (IProcess process : launch.getProcesses()) {
                if (!process.isTerminated()) {
                    // a process is there which is not terminated
                    return false;
                }
            }
        }
        // no running launch
        return true;
    }

    private void createDebugEventHandler() {
        DebugPlugin.getDefault().addDebugEventListener(this);
    }

}
