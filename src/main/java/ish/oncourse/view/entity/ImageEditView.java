/*
 * Lays out an image editor: an "Import..." button bound to "file_locate" in a left-aligned strip,
 * above a container bound to "image" that holds an ImageComponent with the same key. Both sit in a
 * GridBagLayout panel placed at the centre of the view's BorderLayout, and only the image cell
 * takes extra space when the view is resized.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.EditController;
import ish.view.components.Button;
import ish.view.components.CustomComponent;
import ish.view.components.ImageComponent;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 * Presents a view for the image edit controller.
 * 
 */
@SuppressWarnings("all")
public class ImageEditView extends ViewPanel {

    private static final long serialVersionUID = 1L;

    /** Creates new form ImageEditView */
    public ImageEditView(EditController<?> controller) {
        super(controller);
        // The BorderLayout is set before initComponents because the panel there is added with the
        // BorderLayout.CENTER constraint.
        this.setLayout(new BorderLayout());
        initComponents();
    }

    private void initComponents() {

        JPanel panel1 = new JPanel();
        panel1.setLayout(new GridBagLayout());

        this.add(panel1, BorderLayout.CENTER);


        namePanel = new JPanel();
		namePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		namePanel.setSize(405, 40);
		// The strip spans both grid columns and fills horizontally from the top-left; with zero
		// weights it keeps its preferred height.
		GridBagConstraints gridConstraintsFlow = new GridBagConstraints();
		gridConstraintsFlow.fill = GridBagConstraints.HORIZONTAL;
		gridConstraintsFlow.anchor = GridBagConstraints.NORTHWEST;
		gridConstraintsFlow.gridx = 0;
		gridConstraintsFlow.gridy = 1;
		gridConstraintsFlow.gridwidth = 2;
		gridConstraintsFlow.insets = new Insets(20, 20, 0, 20);
		panel1.add(namePanel, gridConstraintsFlow);
		bLocate = new Button();
		namePanel.add(bLocate);
		
		
	    CustomComponent customComponent1 = new CustomComponent();
        customComponent1.setPropertyKey("image");
        customComponent1.setLayout(new BorderLayout());
        customComponent1.setIsContainer(true);
        // The 500x300 minimum keeps room for the image area even when no image is shown.
        customComponent1.setMinimumSize(new Dimension(500, 300));
        GridBagConstraints gridConstraintsLabelComp = new GridBagConstraints();
  		// Weights of 1.0 with BOTH fill give this cell all spare width and height, so resizing
  		// grows only the image area.
  		gridConstraintsLabelComp.weighty = 1.0;
  		gridConstraintsLabelComp.weightx = 1.0;
  		gridConstraintsLabelComp.gridy = 2;
  		gridConstraintsLabelComp.gridx = 0;
  		gridConstraintsLabelComp.insets = new Insets(5, 20, 5, 20);
  		gridConstraintsLabelComp.fill = GridBagConstraints.BOTH;
  		gridConstraintsLabelComp.gridwidth = 2;
  		panel1.add(customComponent1, gridConstraintsLabelComp);

        ImageComponent imageComponent1 = new ImageComponent();
        imageComponent1.setSize(400, 300);
        imageComponent1.setPropertyKey("image");
        // The image sits in the container's centre, so it takes the container's full area.
        customComponent1.add(imageComponent1, BorderLayout.CENTER);
        
        bLocate.setLabelText("Import...");
		bLocate.setPropertyKey("file_locate");
	}

    // Variables declaration - do not modify
	private Button bLocate;
	private JPanel namePanel;
    // End of variables declaration
}
