package ish.oncourse.actions;

import java.util.EventObject;

/**
 * What a PermissibleAction or a cog menu item does when it fires.
 */
public interface IActionStrategy {

	void execute(EventObject source);
}
