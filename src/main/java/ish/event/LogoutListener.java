/*
 * Callback run on logout; unlike its neighbours, not a CustomListener.
 */
package ish.event;

public interface LogoutListener {

	public void handleLogout();
}
