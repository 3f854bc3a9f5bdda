package com.fenvavio.lite.perspective;

import com.fenvavio.lite.Activator;

import java.lang.reflect.Method;

import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchesListener2;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.IViewLayout;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.internal.WorkbenchWindowConfigurer;
import org.osgi.framework.Bundle;

/**
 * Defines the initial layout of the CRT perspective: project views on the left, debug
 * related views below them, console and similar views below the editor area, and
 * placeholders for the debug and disassembly views.
 */
public class CRTPerspectiveFactory implements IPerspectiveFactory {

    /** Debugger console view IdSet */
    private static final String ID_DEBUGGER_CONSOLE = "org.eclipse.cdt.debug.ui.debuggerConsoleView"; //$NON-NLS-1$

    /** LiteIDE perspective ID */
    public static final String ID_CRT_PERSPECTIVE = "com.fenvavio.lite.perspective.CRTPerspective"; //$NON-NLS-1$

    // quickstart view IdSet
    private static final String ID_QUICKSTART = "com.fenvavio.quickstart.views.QuickstartView"; //$NON-NLS-1$

    // trueview view IdSet
    private static final String ID_CORE_REGISTERS = "com.fenvavio.trueview.views.CRTRegisterViewer"; //$NON-NLS-1$
    private static final String ID_PERIPHERALS = "com.fenvavio.trueview.views.PeripheralsViewer"; //$NON-NLS-1$
    private static final String ID_QUICK_DISASSEMBLY = "com.fenvavio.trueview.views.DisassemblyViewer"; //$NON-NLS-1$

    // dsfswv view IdSet
    private static final String ID_DSF_RED_TRACE = "com.fenvavio.dsfswv.views.SwvViews"; //$NON-NLS-1$

    // Quick build tool bar
    private static final String ID_BUILD_ACTIONSET = "org.eclipse.cdt.ui.buildConfigActionSet"; //$NON-NLS-1$

    // dsf peripheral viewer ID
    private static final String ID_DSF_PERIPHERAL_VIEW = "com.fenvavio.peripheral.PeripheralView"; //$NON-NLS-1$

    private static final String SDKVIEW_ID = "com.nxp.mcuxpresso.core.datamodels.ui.views.SDKView"; //$NON-NLS-1$

    // LPCXpresso special view
    private static final String GLOBALS_VIEW_ID = "com.nxp.lpcxpresso.debug.ui.views.NXPGlobalVariablesView"; //$NON-NLS-1$

    /** Launch listener. **/
    private ILaunchesListener2 fLaunchesListener;

    /**
     * Each split divides the space its reference part holds at that moment, so creating the
     * folders in another order changes their final sizes.
     */
    private void andysProposal(IPageLayout layout) {
        // remember whether the debug view is already open
        boolean debugVisible = this.isDebugViewVisible();
        String editorArea = layout.getEditorArea();
        // project explorer, C/C++ projects, bookmarks, registers and peripheral viewers
        IFolderLayout topLeft = layout.createFolder("topLeft", IPageLayout.LEFT, 0.33f, editorArea); //$NON-NLS-1$
        topLeft.addView(IPageLayout.ID_PROJECT_EXPLORER);
        topLeft.addPlaceholder("org.eclipse.cdt.ui.CView"); //$NON-NLS-1$
        topLeft.addPlaceholder(IPageLayout.ID_BOOKMARKS);
        // outline and quick start view
        IFolderLayout bottomLeft = layout.createFolder("bottomLeft", IPageLayout.BOTTOM, 0.6f, "topLeft"); //$NON-NLS-1$
        bottomLeft.addView(ID_QUICKSTART);
        bottomLeft.addView(GLOBALS_VIEW_ID);
        // A placeholder of the form "primaryId:*" matches every secondary instance of the globals
        // view, so extra instances open in this folder too.
        bottomLeft.addPlaceholder(GLOBALS_VIEW_ID + ":*"); //$NON-NLS-1$
        bottomLeft.addView(IDebugUIConstants.ID_VARIABLE_VIEW);
        bottomLeft.addView(IDebugUIConstants.ID_BREAKPOINT_VIEW);
        bottomLeft.addView(IPageLayout.ID_OUTLINE);
        IViewLayout vLayout = layout.getViewLayout(ID_QUICKSTART);
        // In this perspective the quick start view cannot be closed by the user.
        vLayout.setCloseable(false);
        // debug ui
        IPlaceholderFolderLayout top = layout.createPlaceholderFolder("top", IPageLayout.TOP, 0.175f, editorArea); //$NON-NLS-1$
        top.addPlaceholder(IDebugUIConstants.ID_DEBUG_VIEW);

        // console/progress/problems
        IFolderLayout consoleEtc = layout.createFolder("consoleEtc", IPageLayout.BOTTOM, 0.8f, editorArea); //$NON-NLS-1$
        consoleEtc.addView(SDKVIEW_ID);
        consoleEtc.addView(IPageLayout.ID_PROP_SHEET);
        consoleEtc.addView(IConsoleConstants.ID_CONSOLE_VIEW);
        consoleEtc.addView(ID_DEBUGGER_CONSOLE);
        consoleEtc.addView(IPageLayout.ID_PROBLEM_VIEW);
        consoleEtc.addPlaceholder(IPageLayout.ID_PROGRESS_VIEW);
        consoleEtc.addView(IDebugUIConstants.ID_MEMORY_VIEW);

        // This splits the editor area as it stands after the previous splits, so it is 75% of what
        // is already left, not of the full window.
        IFolderLayout bottom = layout.createFolder("bottom", IPageLayout.BOTTOM, 0.75f, editorArea); //$NON-NLS-1$
        // quick disassembly
        Bundle bundle = Platform.getBundle("com.fenvavio.trueview"); //$NON-NLS-1$
        if (bundle != null) {
            bottom.addPlaceholder(ID_QUICK_DISASSEMBLY);
            topLeft.addView(ID_CORE_REGISTERS);
            topLeft.addView(ID_PERIPHERALS);
        }
        // dsf stuff
        bundle = Platform.getBundle("com.fenvavio.dsfdebug"); //$NON-NLS-1$
        if (bundle != null) {
            topLeft.addView(ID_DSF_PERIPHERAL_VIEW);
            topLeft.addView(IDebugUIConstants.ID_REGISTER_VIEW);
        }
        // dsf red swo
        bundle = Platform.getBundle("com.fenvavio.dsfswv"); //$NON-NLS-1$
        if (bundle != null) {
            bottom.addPlaceholder(ID_DSF_RED_TRACE);
        }
        layout.addActionSet(ID_BUILD_ACTIONSET);
        // The view is shown asynchronously, after this layout has been created, rather than being
        // added to it.
        if (debugVisible) {
            displayView(IDebugUIConstants.ID_DEBUG_VIEW);
        }
        layout.addActionSet(IDebugUIConstants.DEBUG_ACTION_SET);
        // final view/places
        IPlaceholderFolderLayout sideRight = layout.createPlaceholderFolder("sideRight", IPageLayout.RIGHT, 0.66f, editorArea); //$NON-NLS-1$
        sideRight.addPlaceholder("org.eclipse.cdt.dsf.debug.ui.disassembly.view"); //$NON-NLS-1$
    }

    @Override
    public void createInitialLayout(IPageLayout layout) {
        andysProposal(layout);
        this.setContentsOfShowViewMenu(layout);
        layout.addActionSet("com.fenvavio.quickstart.actions"); //$NON-NLS-1$
    }

    /**
     * The pages are taken from the active window now, but the view is shown later on the UI
     * thread. Any failure, including an empty page array, is traced rather than thrown.
     */
    private void displayView(final String viewId) {
        final IWorkbenchPage[] pages = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPages();
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                try {
                    pages[0].showView(viewId);
                } catch (Exception e) {
                    Activator.getDefault().trace(e);
                }
            }
        });
    }

    public void dispose() {
        // Does nothing when no launch listener is set.
        if (fLaunchesListener != null) {
            DebugPlugin.getDefault().getLaunchManager().removeLaunchListener(fLaunchesListener);
        }
    }

    /*
     * (non-javadoc)
     * Make sure that the perspective switcher is displayed for the CRT perspective.
     */
    public void hidePerspectiveBar() {
        // Only the first window that is an internal WorkbenchWindow is changed; if there is none,
        // nothing happens.
        WorkbenchWindow wwindow = null;
        IWorkbenchWindow[] windows = PlatformUI.getWorkbench().getWorkbenchWindows();
        for (IWorkbenchWindow window : windows) {
            if (window instanceof WorkbenchWindow) {
                wwindow = (WorkbenchWindow) window;
                break;
            }
        }
        if (wwindow == null) {
            return;
        }
        WorkbenchWindowConfigurer windowConfigurer = null;
        try {
            // getDeclaredMethod searches only the runtime class itself. If the method is missing,
            // the exception is traced and the bar is left unchanged.
            Method getWindowConfigurer = wwindow.getClass().getDeclaredMethod("getWindowConfigurer"); //$NON-NLS-1$
            getWindowConfigurer.setAccessible(true);
            Object configurer = getWindowConfigurer.invoke(wwindow);
            if (configurer instanceof WorkbenchWindowConfigurer) {
                windowConfigurer = (WorkbenchWindowConfigurer) configurer;
            }
        } catch (Exception e) {
            Activator.getDefault().trace(e);
        }
        // show it
        if (windowConfigurer != null) {
            windowConfigurer.setShowPerspectiveBar(true);
        }
    }

    /**
     * @return true if the debug view is already visible
     */
    private boolean isDebugViewVisible() {
        boolean debugVisible = false;
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        // While the workbench starts there may be no active window, and so no debug view.
        if (window == null) {
            return debugVisible;
        }
        IWorkbenchPage[] pages = window.getPages();
        // The search stops at the first debug view found on any page of the active window.
        searchPages: for (int i = 0; i < pages.length; i++) {
            IViewReference[] views = pages[i].getViewReferences();
            for (int j = 0; j < views.length; j++) {
                if (IDebugUIConstants.ID_DEBUG_VIEW.equals(views[j].getId())) {
                    debugVisible = true;
                    break searchPages;
                }
            }
        }
        return debugVisible;
    }

    /**
     * Populate the "Show View" menu with a list of views that the user might want to see.
     * 
     * @param layout
     *            the layout being used to define the initial layout for the page.
     */
    protected void setContentsOfShowViewMenu(IPageLayout layout) {
        layout.addShowViewShortcut(IDebugUIConstants.ID_DEBUG_VIEW);
        layout.addShowViewShortcut(IDebugUIConstants.ID_VARIABLE_VIEW);
        layout.addShowViewShortcut(IDebugUIConstants.ID_BREAKPOINT_VIEW);
        layout.addShowViewShortcut(IDebugUIConstants.ID_EXPRESSION_VIEW);
        layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
        layout.addShowViewShortcut(IConsoleConstants.ID_CONSOLE_VIEW);
        layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
    }
}
