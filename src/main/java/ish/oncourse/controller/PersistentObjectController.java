package ish.oncourse.controller;

import ish.oncourse.cayenne.KeyCode;

/**
 * A controller that works on persistent records and answers the key code that governs the
 * current user's rights on them.
 */
public interface PersistentObjectController {

	KeyCode getKeyCode();
}
