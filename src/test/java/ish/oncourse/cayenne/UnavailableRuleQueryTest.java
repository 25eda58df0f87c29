/*
 * Starts a server replacement for each test, points the shared ContextManager channel at its
 * Hessian endpoint, and checks which unavailable rules count as college rules. The channel that
 * was set before is saved when the test starts and restored when it ends, so later tests see the
 * channel they had.
 */
package ish.oncourse.cayenne;

import static org.junit.Assert.assertEquals;
import ish.oncourse.ClientTestSupport;
import ish.oncourse.ContextManager;
import ish.oncourse.server.AngelServer;

import java.util.Date;
import java.util.List;

import org.apache.cayenne.DataChannel;
import org.apache.cayenne.remote.ClientChannel;
import org.apache.cayenne.remote.hessian.HessianConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * College-wide unavailable rules, read through the server replacement.
 */
public class UnavailableRuleQueryTest {

	private AngelServer server;
	private DataChannel previousChannel;

	@Before
	public void connect() throws Exception {
		server = ClientTestSupport.startServer("rules");
		// Kept so that disconnect can put it back; otherwise the shared channel would stay pointed
		// at a server that has been stopped.
		previousChannel = ContextManager.getChannel();
		ContextManager.setChannel(new ClientChannel(new HessianConnection(ClientTestSupport.serverUrl(server) + "/cayenne",
				ClientTestSupport.ADMIN_LOGIN, ClientTestSupport.ADMIN_PASSWORD, null)));
	}

	@After
	public void disconnect() throws Exception {
		ContextManager.setChannel(previousChannel);
		server.stop();
	}

	@Test
	public void collegeRulesAreTheRulesOfNoRecord() {
		CayenneContext context = ContextManager.getNewDedicatedContext();
		Room room = context.newObject(Room.class);
		room.setName("Room 1");
		Site site = context.newObject(Site.class);
		site.setName("Site 1");
		room.setSite(site);
		// A rule made for a null entity is the college-wide one; the room's rule is the control
		// that must not show up among the college rules.
		UnavailableRule college = UnavailableRule.newRuleForEntity(context, null);
		college.setStartDateTime(new Date());
		college.setEndDateTime(new Date());
		UnavailableRule roomRule = UnavailableRule.newRuleForEntity(context, room);
		roomRule.setStartDateTime(new Date());
		roomRule.setEndDateTime(new Date());
		context.commitChanges();

		// A fresh dedicated context reads back what the server stored, not the objects just
		// committed in the first context.
		List<UnavailableRule> rules = UnavailableRule.getCollegeRules(ContextManager.getNewDedicatedContext());
		assertEquals(1, rules.size());
		assertEquals(college.getObjectId(), rules.get(0).getObjectId());
		// The room keeps its own rule, so the room rule is stored but only filtered out of the
		// college query.
		assertEquals(1, ContextManager.getNewDedicatedContext().localObject(room).getUnavailableRules().size());
	}
}
