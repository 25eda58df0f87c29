package ish.oncourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ish.oncourse.controller.ActionsHub;
import ish.oncourse.controller.EULAController;
import ish.oncourse.controller.LoginController;
import ish.oncourse.controller.SplashController;
import ish.oncourse.controller.ToolbarController;
import ish.oncourse.controller.entity.RoomListController;
import ish.oncourse.controller.entity.SiteListController;
import ish.oncourse.server.AngelServer;
import ish.oncourse.view.frame.ToolbarView;

import java.awt.event.ActionEvent;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's start against a fresh server: splash, login window, wrong password, first login
 * with the licence agreement, main window with its menus, logout, second login without the
 * agreement.
 */
public class AngelAppStartTest {

	private static AngelServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = ClientTestSupport.startServer("start");
		if (LoginController.getCurrentUser() != null) {
			ClientTestSupport.logout();
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		if (LoginController.getCurrentUser() != null) {
			ClientTestSupport.logout();
		}
		server.stop();
	}

	@Test
	public void startLoginAgreeAndOpenLists() throws Exception {
		final ControllerManager manager = ClientTestSupport.controllerManager();

		// splash for a second, then the login window
		AngelApp.application().start(1);
		assertTrue(manager.getListControllersOfType(SplashController.class).isEmpty());
		assertTrue(ClientTestSupport.onEdt(new Callable<Boolean>() {
			public Boolean call() {
				return manager.getLoginController().getLoginFrame().isVisible();
			}
		}));

		String error = ClientTestSupport.login(server, ClientTestSupport.ADMIN_LOGIN, "wrong");
		assertNotNull("a wrong password shows an error", error);
		assertTrue(error, error.contains("incorrect"));
		assertNull(LoginController.getCurrentUser());

		assertNull(ClientTestSupport.login(server, ClientTestSupport.ADMIN_LOGIN, ClientTestSupport.ADMIN_PASSWORD));
		assertEquals(ClientTestSupport.ADMIN_LOGIN, LoginController.getCurrentUser().getLogin());
		assertEquals("http://localhost:" + server.getPort(), LoginController.getCurrentServer());
		assertNotNull(LoginController.getCurrentSessionId());

		// first login of this user: the licence comes before the main window
		EULAController eula = ClientTestSupport.findController(EULAController.class);
		assertNotNull("the licence agreement is shown", eula);
		assertNull(manager.getToolbarController());
		ClientTestSupport.agree(eula);

		final ToolbarController toolbar = manager.getToolbarController();
		assertNotNull("the main window opens after agreeing", toolbar);
		assertTrue(manager.isToolbarVisible());
		assertEquals("onCourse", toolbar.getFrame().getTitle());
		assertNull(ClientTestSupport.findController(EULAController.class));

		ClientTestSupport.onEdt(new Callable<Object>() {
			public Object call() {
				ActionsHub.TOOLBAR_COURSE.actionPerformed(new ActionEvent(toolbar, ActionEvent.ACTION_PERFORMED, "courses"));
				ClientTestSupport.button(toolbar.getFrame(), "Sites").doClick();
				ClientTestSupport.button(toolbar.getFrame(), "Rooms").doClick();
				return null;
			}
		});
		assertTrue("the courses tab shows its buttons", ((ToolbarView) toolbar.getEditView()).navPanel1.isVisible());
		assertNotNull("Sites opens from the menu", ClientTestSupport.waitForController(SiteListController.class, 10000));
		assertNotNull("Rooms opens from the menu", ClientTestSupport.waitForController(RoomListController.class, 10000));

		// logout closes every window and shows the login window again
		ClientTestSupport.logout();
		assertNull(LoginController.getCurrentUser());
		assertNull(manager.getToolbarController());
		assertTrue(manager.getListControllersOfType(SiteListController.class).isEmpty());
		assertFalse(toolbar.getFrame().isDisplayable());

		// the agreement is remembered for this login
		assertNull(ClientTestSupport.login(server, ClientTestSupport.ADMIN_LOGIN, ClientTestSupport.ADMIN_PASSWORD));
		assertNull(ClientTestSupport.findController(EULAController.class));
		assertNotNull(manager.getToolbarController());
	}

	@Test
	public void unreachableServerAndBadPortShowErrors() throws Exception {
		if (LoginController.getCurrentUser() != null) {
			ClientTestSupport.logout();
		}
		ServerSocket socket = new ServerSocket(0);
		final int freePort = socket.getLocalPort();
		socket.close();
		final LoginController controller = ClientTestSupport.controllerManager().getLoginController();
		String error = ClientTestSupport.onEdt(new Callable<String>() {
			public String call() {
				ClientTestSupport.controllerManager().viewLogin();
				controller.setValueForKey(LoginController.USER, ClientTestSupport.ADMIN_LOGIN);
				controller.setValueForKey(LoginController.HOST, "localhost");
				controller.setValueForKey(LoginController.PORT, String.valueOf(freePort));
				controller.attemptLogin();
				return ClientTestSupport.errorText(controller.getLoginFrame());
			}
		});
		assertTrue(error, error.contains("could not be reached"));

		assertFalse(ClientTestSupport.onEdt(new Callable<Boolean>() {
			public Boolean call() {
				controller.setValueForKey(LoginController.PORT, "81x");
				return controller.canLogin();
			}
		}));
		assertNull(LoginController.getCurrentUser());
	}
}
