/*
 * Image entity exposing its generated superclass's property keys as allPropertyKeys.
 */
package ish.oncourse.cayenne;

import ish.oncourse.cayenne.glue._Image;

import java.util.Set;

public class Image extends _Image {

	private static final long serialVersionUID = 1L;

	public static final Set<String> allPropertyKeys = _Image._PropertyKeys;

}
