package ish.oncourse.cayenne;

/**
 * A room at a site of type S.
 */
public interface RoomInterface<S> {
}
