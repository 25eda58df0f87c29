/*
 * Builds an entity mapping for ACLAccessKey in memory and checks the hand-off from a child context
 * to its parent: a context is created with a null argument, given the resolver, and asked for a
 * child. An object made in the child stays out of the parent's new objects until
 * commitChangesToParent, after which the parent holds its own copy with the same keycode and mask
 * and the child no longer lists the object as new.
 */
package ish.oncourse.cayenne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import ish.oncourse.cayenne.glue.PersistentObject;

import java.util.Collections;
import java.util.List;

import org.apache.cayenne.map.DataMap;
import org.apache.cayenne.map.EntityResolver;
import org.apache.cayenne.map.ObjAttribute;
import org.apache.cayenne.map.ObjEntity;
import org.junit.Test;

/**
 * A child context commits into its parent context, which needs no server for that.
 */
public class CayenneContextTest {

	/**
	 * Only mask and keycode are mapped, so those are the only values the commit can carry; the
	 * entity's class name links ACLAccessKey.class to this entity for newObject and
	 * getNewObjectsOfType.
	 */
	private static EntityResolver resolver() {
		DataMap map = new DataMap("test");
		ObjEntity entity = new ObjEntity("ACLAccessKey");
		entity.setClassName(ACLAccessKey.class.getName());
		entity.addAttribute(new ObjAttribute("mask", Integer.class.getName(), entity));
		entity.addAttribute(new ObjAttribute("keycode", KeyCode.class.getName(), entity));
		map.addObjEntity(entity);
		return new EntityResolver(Collections.singleton(map));
	}

	@Test
	public void testChildCommitsToParent() {
		CayenneContext parent = new CayenneContext(null);
		parent.setEntityResolver(resolver());
		CayenneContext child = parent.createChildContext();

		ACLAccessKey key = child.newObject(ACLAccessKey.class);
		key.setKeycode(KeyCode.COURSE);
		key.setMask(5);
		// Before the commit, changes in the child must not show in the parent.
		assertTrue(parent.getNewObjectsOfType(ACLAccessKey.class).isEmpty());

		child.commitChangesToParent();

		List<PersistentObject> added = parent.getNewObjectsOfType(ACLAccessKey.class);
		assertEquals(1, added.size());
		// The parent receives a separate instance, so further edits to the child's object do not
		// reach it.
		assertNotSame(key, added.get(0));
		assertEquals(KeyCode.COURSE, ((ACLAccessKey) added.get(0)).getKeycode());
		assertEquals(Integer.valueOf(5), ((ACLAccessKey) added.get(0)).getMask());
		assertTrue(child.getNewObjectsOfType(ACLAccessKey.class).isEmpty());
	}
}
