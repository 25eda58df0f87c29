package ish.view.components;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.view.StyleManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JButton;

import net.miginfocom.swing.MigLayout;

/**
 * Shows the tags of the record (its tagging relations, the value of the property key) and a
 * button to add one: the button tells the listener through the property change "term_add_action",
 * with the button as the new value, and the listener offers the tags to choose from.
 */
public class TagsComponent extends CustomComponent {

	private static final long serialVersionUID = 1L;

	public static final String TERM_ADD_ACTION = "term_add_action";

	private static final String TAG_NAME_KEY = "tag.name";

	private Label tags;
	private JButton addButton;

	public TagsComponent() {
		super();
		tags = new Label();
		tags.setFont(StyleManager.EntryFieldFont);
		tags.setWrap(true);
		addButton = new JButton("Add tag...") {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isEnabled() {
				return TagsComponent.this.thisComponent().isEnabled();
			}
		};
		addButton.setFont(StyleManager.ButtonFont);
		addButton.setOpaque(false);
		addButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				firePropertyChange(TERM_ADD_ACTION, null, addButton);
			}
		});
		setLayout(new MigLayout("wrap 1, ins 0", "[grow, fill]", "[][]"));
		add(tags);
		add(addButton, "growx 0");
		setComponent(tags);
	}

	@Override
	protected boolean loadData() {
		boolean changed = super.loadData();
		List<String> names = new ArrayList<String>();
		if (getCurrentValue() instanceof Collection) {
			for (Object relation : (Collection<?>) getCurrentValue()) {
				Object name = relation instanceof PersistentObject ? ((PersistentObject) relation)
						.getValueForKey(TAG_NAME_KEY) : relation;
				if (name != null) {
					names.add(name.toString());
				}
			}
		}
		tags.setText(names.isEmpty() ? "No tags" : join(names));
		return changed;
	}

	private static String join(List<String> names) {
		StringBuilder text = new StringBuilder();
		for (String name : names) {
			if (text.length() > 0) {
				text.append(", ");
			}
			text.append(name);
		}
		return text.toString();
	}
}
