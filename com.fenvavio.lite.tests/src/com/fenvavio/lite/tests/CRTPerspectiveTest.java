/*
 * Checks the CRT perspective in the running workbench: the views and shortcuts its layout gives,
 * that the layout can be built off the UI thread, that an open Debug view carries over into it,
 * that the perspective bar is switched back on, and that the bundle's activator runs and logs.
 * Every test starts from resetPage, which leaves the Resource perspective active with the CRT
 * perspective closed and no Debug view, so the perspective is built anew each time. The static
 * helpers spin, shows, resetPage and openCRTPerspective are shared with AutoHideDebugViewTest and
 * must run on the UI thread, since spin needs Display.getCurrent.
 */
package com.fenvavio.lite.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenvavio.lite.Activator;
import com.fenvavio.lite.perspective.CRTPerspectiveFactory;
import com.fenvavio.lite.perspective.PerspectiveState;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.internal.WorkbenchWindowConfigurer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/**
 * The CRT perspective and the bundle, in the running workbench.
 */
public class CRTPerspectiveTest {

    /**
     * View id of the quick start panel, which the layout test expects in the perspective carrying
     * the NoClose tag.
     */
    static final String QUICKSTART = "com.fenvavio.quickstart.views.QuickstartView"; //$NON-NLS-1$

    /**
     * Leaves the window in the Resource perspective, with no CRT perspective and no Debug view.
     * 
     * @return the page
     */
    static IWorkbenchPage resetPage() throws Exception {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchPage page = workbench.showPerspective("org.eclipse.ui.resourcePerspective", workbench.getActiveWorkbenchWindow()); //$NON-NLS-1$
        // With saveParts and closePage both false, the CRT perspective is discarded without a
        // prompt and the page stays open, so the next openCRTPerspective builds its layout again
        // from the factory.
        page.closePerspective(workbench.getPerspectiveRegistry().findPerspectiveWithId(CRTPerspectiveFactory.ID_CRT_PERSPECTIVE), false, false);
        IViewReference debugView = page.findViewReference(IDebugUIConstants.ID_DEBUG_VIEW);
        if (debugView != null) {
            page.hideView(debugView);
        }
        return page;
    }

    @BeforeEach
    public void setUp() throws Exception {
        resetPage();
    }

    static IWorkbenchPage openCRTPerspective() throws Exception {
        IWorkbench workbench = PlatformUI.getWorkbench();
        return workbench.showPerspective(CRTPerspectiveFactory.ID_CRT_PERSPECTIVE, workbench.getActiveWorkbenchWindow());
    }

    /**
     * Runs the UI event loop until the condition holds or the time is up.
     * 
     * @return the condition at the end
     */
    static boolean spin(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // readAndDispatch returns false when no event was waiting, so the thread sleeps 10 ms
            // instead of busy looping.
            if (!Display.getCurrent().readAndDispatch()) {
                Thread.sleep(10);
            }
        }
        // The condition is read once more so that a timeout still reports a condition that turned
        // true during the last dispatch.
        return condition.getAsBoolean();
    }

    /**
     * @return true if the view is shown in the page's perspective; findViewReference also finds
     *         views that are only known to the page
     */
    static boolean shows(IWorkbenchPage page, String viewId) {
        return Arrays.stream(page.getViewReferences()).anyMatch(view -> viewId.equals(view.getId()));
    }

    @Test
    public void layoutOfTheCRTPerspective() throws Exception {
        IWorkbenchPage page = openCRTPerspective();
        for (String id : new String[] { IPageLayout.ID_PROJECT_EXPLORER, QUICKSTART, IDebugUIConstants.ID_VARIABLE_VIEW,
                IDebugUIConstants.ID_BREAKPOINT_VIEW, IPageLayout.ID_OUTLINE, IPageLayout.ID_PROP_SHEET, IConsoleConstants.ID_CONSOLE_VIEW,
                IPageLayout.ID_PROBLEM_VIEW, IDebugUIConstants.ID_MEMORY_VIEW }) {
            // The view id is the failure message, so the report names the missing view.
            assertTrue(shows(page, id), id);
        }
        // the perspective's place of a view carries the tag that keeps it from being closed
        EModelService models = page.getWorkbenchWindow().getService(EModelService.class);
        MPerspective perspective = models.getActivePerspective(page.getWorkbenchWindow().getService(MWindow.class));
        assertTrue(models.find(QUICKSTART, perspective).getTags().contains("NoClose")); //$NON-NLS-1$
        assertFalse(models.find(IPageLayout.ID_OUTLINE, perspective).getTags().contains("NoClose")); //$NON-NLS-1$
        // only a placeholder while the Debug view was not open before
        assertFalse(spin(() -> shows(page, IDebugUIConstants.ID_DEBUG_VIEW), 500));
        // containsAll ignores order and extra entries, so these views need only be among the Show
        // View shortcuts.
        assertTrue(Arrays.asList(page.getShowViewShortcuts()).containsAll(List.of(IDebugUIConstants.ID_DEBUG_VIEW,
                IDebugUIConstants.ID_VARIABLE_VIEW, IDebugUIConstants.ID_BREAKPOINT_VIEW, IDebugUIConstants.ID_EXPRESSION_VIEW,
                IPageLayout.ID_OUTLINE, IConsoleConstants.ID_CONSOLE_VIEW, IPageLayout.ID_TASK_LIST)));
    }

    /**
     * @return a layout part of the given interface whose calls return further such parts
     */
    static Object layoutPart(Class<?> type) {
        // Every call on the proxy returns a new proxy when its return type is an interface, and
        // null otherwise, so the factory can chain layout calls with no workbench behind them; a
        // method with a primitive return type cannot be answered this way, because Proxy turns
        // that null into a NullPointerException.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> method.getReturnType().isInterface() ? layoutPart(method.getReturnType()) : null);
    }

    @Test
    public void layoutIsCreatedWhileNoWindowIsActive() throws Exception {
        // off the UI thread the workbench has no active window, as while it starts
        IPageLayout layout = (IPageLayout) layoutPart(IPageLayout.class);
        // The factory runs on a common pool thread, where PlatformUI gives no active window; get
        // rethrows any exception from it and fails with a timeout after 10 seconds if it hangs.
        CompletableFuture.runAsync(() -> new CRTPerspectiveFactory().createInitialLayout(layout)).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void openDebugViewIsShownInTheNewPerspective() throws Exception {
        // The Debug view is opened in the Resource perspective before the CRT perspective exists.
        resetPage().showView(IDebugUIConstants.ID_DEBUG_VIEW);
        IWorkbenchPage page = openCRTPerspective();
        assertTrue(spin(() -> shows(page, IDebugUIConstants.ID_DEBUG_VIEW), 5000));
    }

    @Test
    public void hidePerspectiveBarShowsTheBar() throws Exception {
        Object window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
        // getDeclaredMethod searches only the window's own class, and setAccessible lifts the
        // access check so that the configurer can be reached.
        Method getWindowConfigurer = window.getClass().getDeclaredMethod("getWindowConfigurer"); //$NON-NLS-1$
        getWindowConfigurer.setAccessible(true);
        WorkbenchWindowConfigurer configurer = (WorkbenchWindowConfigurer) getWindowConfigurer.invoke(window);
        // Switching the bar off first means the assertion can only pass if hidePerspectiveBar
        // turned it on.
        configurer.setShowPerspectiveBar(false);
        new CRTPerspectiveFactory().hidePerspectiveBar();
        assertTrue(configurer.getShowPerspectiveBar());
    }

    @Test
    public void activatorIsTheStartedBundleAndLogsTraces() throws Exception {
        openCRTPerspective();
        assertEquals(Bundle.ACTIVE, Activator.getDefault().getBundle().getState());
        List<IStatus> logged = new ArrayList<>();
        ILogListener listener = (status, plugin) -> logged.add(status);
        // The listener is registered only around the trace call, so exactly one logged status is
        // expected.
        Platform.addLogListener(listener);
        Exception error = new Exception("traced"); //$NON-NLS-1$
        Activator.getDefault().trace(error);
        Platform.removeLogListener(listener);
        assertEquals(1, logged.size());
        // The plug-in id is the bundle's symbolic name, as AbstractCommonActivator.trace builds
        // the status.
        assertEquals("com.fenvavio.lite", logged.get(0).getPlugin()); //$NON-NLS-1$
        assertEquals(error, logged.get(0).getException());
    }

    @Test
    public void perspectiveStateReadsBackWhatIsSet() {
        // An id that was never set reads as false.
        assertFalse(PerspectiveState.getDefault().getState("never.set")); //$NON-NLS-1$
        PerspectiveState.getDefault().setState(CRTPerspectiveFactory.ID_CRT_PERSPECTIVE, true);
        assertTrue(PerspectiveState.getDefault().getState(CRTPerspectiveFactory.ID_CRT_PERSPECTIVE));
    }
}
