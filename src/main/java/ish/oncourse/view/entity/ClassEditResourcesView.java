/*
 * Builds an empty panel and registers it with its controller's custom event dispatcher. Any
 * exception from initComponents is rethrown as IllegalStateException, in which case the panel is
 * never registered.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.ViewController;
import ish.view.components.ViewPanel;

public class ClassEditResourcesView extends ViewPanel {

    public ClassEditResourcesView(ViewController controller) {
        super(controller);

        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Could not build the class resources view", e);
        }
        getViewController().getCustomEventDispatcher().addListener(this);
    }

    public void initComponents() {
        
    }
}
