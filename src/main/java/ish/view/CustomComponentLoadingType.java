package ish.view;

/**
 * When a custom component reloads its value from its listener: on every value change event of its
 * key, or only when an event forces the load.
 */
public enum CustomComponentLoadingType {
	ALWAYS, WHEN_EVENT_FIRED
}
