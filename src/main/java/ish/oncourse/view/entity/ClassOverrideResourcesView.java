/*
 * Builds an empty panel that registers itself as a listener on its controller's custom event
 * dispatcher. An exception from initComponents is wrapped in IllegalStateException, and the panel
 * then stays unregistered.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.ViewController;
import ish.view.components.ViewPanel;

public class ClassOverrideResourcesView extends ViewPanel {

    public ClassOverrideResourcesView(ViewController controller) {
        super(controller);

        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("Could not build the class override resources view", e);
        }
        getViewController().getCustomEventDispatcher().addListener(this);
    }

    public void initComponents() {
       

    }


}
