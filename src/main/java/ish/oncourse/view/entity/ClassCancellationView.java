/*
 * Builds the class-cancellation form. It has a wrapping message, a refund checkbox, and one
 * composite row that reads as a sentence with a fee box and a tax combo set inside it.
 * initComponents creates every widget and lays it out with GroupLayout, and then the constructor
 * may hide the refund checkbox. The controller goes only to the superclass. Apart from that, the
 * components carry property keys and are wired to nothing else here.
 */
package ish.oncourse.view.entity;

import ish.oncourse.controller.entity.ClassCancellationController;
import ish.view.components.CheckBox;
import ish.view.components.ComboBox;
import ish.view.components.CustomComponent;
import ish.view.components.Label;
import ish.view.components.LabelComponent;
import ish.view.components.TextFieldWithLabel;
import ish.view.components.ViewPanel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class ClassCancellationView extends ViewPanel {

	private static final long serialVersionUID = 1L;
	private JPanel jPanel1;
    private LabelComponent messageLabel;
    private CheckBox refund;
    private TextFieldWithLabel fee;
    private ComboBox feeTax;
    
    public ClassCancellationView(ClassCancellationController controller, boolean hideRefund) {
        super(controller);
        initComponents();
        
        // hideRefund lets the caller drop the refund option. This check must come after
        // initComponents, because refund stays null until that method runs.
        if(hideRefund)
	        refund.setVisible(false);
    }
    
    private void initComponents() {        

        jPanel1 = new JPanel();
        messageLabel = new LabelComponent();
        refund = new CheckBox();
        feeTax = new ComboBox(); 
        this.setLayout(new BorderLayout());
        this.add(jPanel1, BorderLayout.CENTER);
        
        fee = new TextFieldWithLabel();
        
        // Both sentence labels take the fee field's font, so the words around the inline inputs
        // match the text typed into them.
        Label lbl1 = new Label();
        lbl1.setText("Charge this student");
        lbl1.setFont(fee.getFont());
        
        Label lbl2 = new Label();
        lbl2.setText( "plus tax as a cancellation fee." );
        lbl2.setFont(fee.getFont());
        
        fee.setPropertyKey(" cancellation_fee");
        fee.setLabelText(null);
        feeTax.setPropertyKey(" cancellation_fee_tax");
        feeTax.setLabelText(null);
        
        // fee row: leading text, fee amount, tax and trailing text in one container
        CustomComponent customPannelForFee = new CustomComponent();
        // The component is flagged as a container so it can hold the four parts of the fee row. It
        // is given the same property key as the fee field.
        customPannelForFee.setIsContainer( true );
        GroupLayout cLayout = new GroupLayout(customPannelForFee);
       
        customPannelForFee.setPropertyKey(" cancellation_fee");
        customPannelForFee.setLayout(cLayout);
        
        // Left to right: leading text, a 4px gap, the fee fixed at 80px (min, preferred and max
        // all 80), a gap, the tax combo fixed at 60px, a gap, then the trailing text. The trailing
        // text's maximum is Short.MAX_VALUE, so any extra width goes to it and the two inputs
        // never stretch.
        cLayout.setHorizontalGroup(
            cLayout.createSequentialGroup()
            .add(lbl1)
            .add(4, 4, 4)
            .add(fee,80, 80,80)
            .add(4, 4, 4)
            .add(feeTax,60, 60, 60)
            .add(4, 4, 4)
            .add(lbl2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
       );
        
        // CENTER alignment keeps the shorter labels level with the middle of the taller input
        // boxes.
        cLayout.setVerticalGroup(
        		cLayout.createParallelGroup( GroupLayout.CENTER )
        		.add(lbl1)
        		.add(fee)
        		.add(feeTax)
        		.add(lbl2)
        );

        refund.setPropertyKey("refund");
        refund.setLabelText("Create a credit note to refund student for the amount charged.");
        
        messageLabel.setPropertyKey("message");
        messageLabel.setWrap(true);
        // The message uses the refund checkbox's font, so the two lines of text look alike.
        messageLabel.setFont(refund.getFont());
        
        GroupLayout jPanel2Layout = new GroupLayout(jPanel1);
        // Each of the three rows is at least 450px wide, prefers 450px and may stretch without
        // limit. The container gaps pad both sides.
        jPanel2Layout.setHorizontalGroup(
        	jPanel2Layout.createSequentialGroup()
             .addContainerGap()
             .add(
                 jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                 .add(messageLabel, 450, 450, Short.MAX_VALUE)
                 .add(refund, 450,450, Short.MAX_VALUE)
                 .add(customPannelForFee, 450,450, Short.MAX_VALUE)
             )
             .addContainerGap()
        );
        // The message and refund rows are pinned at their preferred height. The closing related
        // gap runs from 0 to Short.MAX_VALUE and soaks up spare height, so the rows stay at the
        // top when the panel is taller.
        jPanel2Layout.setVerticalGroup(
        	jPanel2Layout.createSequentialGroup()
	         .addContainerGap()
	         .add(messageLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	         .add(refund, GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	         .add(customPannelForFee, GroupLayout.DEFAULT_SIZE,GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)	
             .addPreferredGap(LayoutStyle.RELATED, 0, Short.MAX_VALUE)
             .addContainerGap()
        );
        jPanel1.setLayout(jPanel2Layout);
    }
}
