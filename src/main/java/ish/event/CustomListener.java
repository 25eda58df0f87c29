/*
 * Marker with no methods that ties the custom listeners to EventListener.
 */
package ish.event;

import java.util.EventListener;

public interface CustomListener extends EventListener {
}
