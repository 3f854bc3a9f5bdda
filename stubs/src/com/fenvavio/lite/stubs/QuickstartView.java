package com.fenvavio.lite.stubs;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

/**
 * Stand-in for the quick start panel of the quickstart plug-in: a blank view under its id.
 */
public class QuickstartView extends ViewPart {

    @Override
    public void createPartControl(Composite parent) {
    }

    @Override
    public void setFocus() {
    }
}
