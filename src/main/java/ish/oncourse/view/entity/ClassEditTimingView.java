/*
 * Builds an empty panel and registers it with its controller's custom event dispatcher. A failure
 * in initComponents is rethrown as IllegalStateException before registration happens.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.ViewController;
import ish.view.components.ViewPanel;

public class ClassEditTimingView extends ViewPanel {



    public ClassEditTimingView(ViewController controller) {
        super(controller);
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Could not build the class timing view", e);
        }
        getViewController().getCustomEventDispatcher().addListener(this);
    }

    public void initComponents() {
       

    }


}
