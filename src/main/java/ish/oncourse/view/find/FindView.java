/*
 * Builds the find panel. A header sentence holds a query-operator combo and an Add search line
 * button. Below it is a panel of search lines that callers fill and empty through addSearchLine
 * and removeSearchLine. A footer holds a cog icon button, Cancel and Find. Buttons carry action
 * property keys, and Escape and F are set as the action keys for Cancel and Find. The translucent
 * light-grey background is set after initComponents.
 */
package ish.oncourse.view.find;

import ish.oncourse.common.ResourcesUtil;
import ish.oncourse.controller.find.FindController;
import ish.view.components.Button;
import ish.view.components.ComboBox;
import ish.view.components.ViewPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.log4j.Logger;

@SuppressWarnings("all")
public class FindView extends ViewPanel {
	private static final Logger logger = Logger.getLogger(FindView.class);

	private static final long serialVersionUID = 1L;
    /**
     * Created at field initialisation, so it exists before initComponents adds it to the view; it
     * stacks search lines in one filling column.
     */
    private JPanel searchLinePanel = new JPanel();

	public FindView(FindController controller) {
		super(controller);
		initComponents();
        setBackground(new Color(240, 240, 240, 220));
	}

    /**
     * The wrap constraint ends this line's row, so each search line gets its own row, and the push
     * bottom gap places spare height beneath it.
     */
    public void addSearchLine(JPanel line) {
        searchLinePanel.add(line, "gaptop 0, gapbottom push,wrap");
    }

    /**
     * The line is hidden before removal; under the panel's hidemode 3, a hidden line takes no part
     * in the layout.
     */
    public void removeSearchLine(ViewPanel line) {
        line.setVisible(false);
        searchLinePanel.remove(line);
    }

    @SuppressWarnings("all")
	private void initComponents() {
        JLabel jLabel1 = new JLabel();
        JLabel jLabel2 = new JLabel();
        Button addLineButton = new Button();
        ComboBox queryOperatorCB = new ComboBox();
        Button cancelButton = new Button();
        Button findButton  = new Button();
        Button cogButton = new Button();

        setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)));

        jLabel1.setText("Find records matching");
        jLabel1.setMaximumSize(new Dimension(141, 25));
        jLabel1.setMinimumSize(new Dimension(141, 25));
        jLabel1.setPreferredSize(new Dimension(141, 25));

        jLabel2.setText("of the following :");
        jLabel2.setMaximumSize(new Dimension(120, 25));
        jLabel2.setMinimumSize(new Dimension(120, 25));
        jLabel2.setPreferredSize(new Dimension(120, 25));

        addLineButton.setLabelText("Add search line");
        addLineButton.setPropertyKey("addLine_action");

        queryOperatorCB.setLabelText("");
        queryOperatorCB.setPropertyKey("queryOperator");

        cancelButton.setActionKey(KeyEvent.VK_ESCAPE);
        cancelButton.setLabelText("Cancel");
        cancelButton.setPropertyKey("cancel_action");

        findButton.setActionKey(KeyEvent.VK_F);
        findButton.setLabelText("Find");
        findButton.setPropertyKey("find_action");
        
        cogButton.setBorderPainted(false);
        cogButton.setContentAreaFilled(false);
        cogButton.setIcon(ResourcesUtil
                .imageIcon("/resources/images/cog.png"));
        cogButton.setLabelText("");
        cogButton.setPropertyKey("find_cog_action");

        setOpaque(true);
        searchLinePanel.setOpaque(false);

        // Three rows: the header sentence, the search-line panel and the footer. The single column
        // grows and is at least 300 pixels wide.
        setLayout(new MigLayout("wrap 1", "[grow, 300:]", "[][][]push"));

        // split 4 keeps the two labels, the operator combo and the add button on one line.
        // gapbefore push moves the button to the right edge.
        add(jLabel1, "split 4");
        add(queryOperatorCB, "w 190!");
        add(jLabel2);
        add(addLineButton, "gapbefore push, w 160!");

        searchLinePanel.setLayout(new MigLayout("wrap 1, hidemode 3",
                "0[grow, fill]0", "0[grow, fill]push"));

        add(searchLinePanel, "growx");
        
        add(cogButton, "split 3");

        add(cancelButton, "gapbefore push");
        add(findButton);
        // This runs after every component is added, so the minimum size equals the initial
        // preferred size, before any search line exists.
        setMinimumSize(getPreferredSize());
	}
}
