/*
 * Checks LdapAuthConnection against an in-memory LDAP directory started once for the class and
 * shut down after it. The directory holds a bind account, two people and two groups of different
 * kinds. connection builds a client bound as that account with user and group search settings.
 * Each test then sets the group member attribute its group kind needs. The tests cover finding
 * users and groups, authorising by member DN or by user name, and a failed bind.
 */
package ish.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetAddress;

import javax.naming.AuthenticationException;
import javax.naming.ldap.LdapName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

/**
 * Runs the LDAP preference tests against an in-memory directory listening on 127.0.0.1.
 */
public class LdapAuthConnectionTest {

	private static final String BASE = "dc=college,dc=test";
	private static final String BIND_DN = "cn=reader," + BASE;
	private static final String BIND_PASS = "reader-secret";

	private static InMemoryDirectoryServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(BASE);
		// Port 0 lets the listener take any free port; connection reads the real one back with
		// getListenPort.
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 0, null));
		// A null schema turns off schema checks, so the entries below are stored without
		// validation.
		config.setSchema(null);
		server = new InMemoryDirectoryServer(config);
		server.add("dn: " + BASE, "objectClass: top", "objectClass: domain", "dc: college");
		server.add("dn: ou=people," + BASE, "objectClass: organizationalUnit", "ou: people");
		server.add("dn: ou=groups," + BASE, "objectClass: organizationalUnit", "ou: groups");
		server.add("dn: " + BIND_DN, "objectClass: person", "cn: reader", "sn: reader", "userPassword: " + BIND_PASS);
		server.add("dn: uid=jsmith,ou=people," + BASE, "objectClass: inetOrgPerson", "uid: jsmith", "cn: John Smith", "sn: Smith");
		server.add("dn: uid=bjones,ou=people," + BASE, "objectClass: inetOrgPerson", "uid: bjones", "cn: Bea Jones", "sn: Jones");
		// The two groups record members in different ways. Tutors lists the member's full DN,
		// while Admins lists a bare user name in memberUid, which is why the tests set different
		// member attributes.
		server.add("dn: cn=Tutors,ou=groups," + BASE, "objectClass: groupOfNames", "cn: Tutors", "member: uid=jsmith,ou=people," + BASE);
		server.add("dn: cn=Admins,ou=groups," + BASE, "objectClass: posixGroup", "cn: Admins", "gidNumber: 500", "memberUid: bjones");
		server.startListening();
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.shutDown(true);
		}
	}

	/**
	 * The group filter matches both group kinds, so findGroup works for either test. bindPass is a
	 * parameter so a wrong password can be tried.
	 */
	private LdapAuthConnection connection(String bindPass) {
		LdapAuthConnection ldap = new LdapAuthConnection("127.0.0.1", server.getListenPort(), "simple", BASE, "uid");
		ldap.setBindUser(BIND_DN, bindPass);
		ldap.setUserSearchFilter("objectClass=inetOrgPerson");
		ldap.setGroupSearchFilter("(|(objectClass=groupOfNames)(objectClass=posixGroup))");
		ldap.setGroupNameAttr("cn");
		return ldap;
	}

	@Test
	public void findsUserAndAuthorisesByGroupMembership() throws Exception {
		LdapAuthConnection ldap = connection(BIND_PASS);
		ldap.setGroupMemberAttr("member");

		assertTrue(ldap.testLdapConnection());
		LdapName user = ldap.findUser("jsmith");
		assertEquals(new LdapName("uid=jsmith,ou=people," + BASE), user);
		// A user name with no entry yields null rather than an exception.
		assertNull(ldap.findUser("nobody"));

		LdapName tutors = ldap.findGroup("Tutors");
		assertEquals(new LdapName("cn=Tutors,ou=groups," + BASE), tutors);
		assertTrue(ldap.authorise(user, tutors));
		// bjones exists but is not listed in Tutors, so authorisation fails.
		assertFalse(ldap.authorise(ldap.findUser("bjones"), tutors));
	}

	@Test
	public void authorisesPosixGroupsByUserName() throws Exception {
		LdapAuthConnection ldap = connection(BIND_PASS);
		ldap.setGroupMemberAttr("memberUid");

		LdapName admins = ldap.findGroup("Admins");
		// authorisePosixUser takes the plain user name and checks it against memberUid, not a DN.
		assertTrue(ldap.authorisePosixUser("bjones", admins));
		assertFalse(ldap.authorisePosixUser("jsmith", admins));
	}

	@Test
	public void refusesWrongBindPassword() throws Exception {
		LdapAuthConnection ldap = connection("wrong");

		// A failed bind shows up two ways: testLdapConnection returns false, while findUser throws
		// AuthenticationException.
		assertFalse(ldap.testLdapConnection());
		try {
			ldap.findUser("jsmith");
			fail("a wrong password must not bind");
		} catch (AuthenticationException expected) {
		}
	}
}
