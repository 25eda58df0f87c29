package ish.security;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;

import org.apache.log4j.Logger;

/**
 * Connection to an LDAP or Active Directory server through JNDI: finds users and groups under the base DN and tells whether a user is a member of
 * a group. Every call binds anew with the bind user, or anonymously when none is set, and closes its connection before it returns.
 */
public class LdapAuthConnection {
	private static final Logger logger = Logger.getLogger(LdapAuthConnection.class);

	private static final String LDAP_CONTEXT_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
	private static final int DEFAULT_PORT = 389;

	private final String host;
	private final Integer port;
	private final String security;
	private final String baseDn;
	private final String userAttr;

	private String bindUserDn;
	private String bindUserPass;
	private String groupMemberAttr;
	private String groupNameAttr;
	private String groupSearchFilter;
	private String userSearchFilter;

	/**
	 * @param host
	 *            server host name
	 * @param port
	 *            server port, the LDAP port when null
	 * @param security
	 *            JNDI authentication mechanism (none, simple, DIGEST-MD5...), chosen by JNDI when null
	 * @param baseDn
	 *            DN under which users and groups are searched
	 * @param userAttr
	 *            attribute holding the user name
	 */
	public LdapAuthConnection(String host, Integer port, String security, String baseDn, String userAttr) {
		this.host = host;
		this.port = port;
		this.security = security;
		this.baseDn = baseDn;
		this.userAttr = userAttr;
	}

	public void setBindUser(String bindUserDn, String bindUserPass) {
		this.bindUserDn = bindUserDn;
		this.bindUserPass = bindUserPass;
	}

	public void setGroupMemberAttr(String groupMemberAttr) {
		this.groupMemberAttr = groupMemberAttr;
	}

	public void setGroupNameAttr(String groupNameAttr) {
		this.groupNameAttr = groupNameAttr;
	}

	public void setGroupSearchFilter(String groupSearchFilter) {
		this.groupSearchFilter = groupSearchFilter;
	}

	public void setUserSearchFilter(String userSearchFilter) {
		this.userSearchFilter = userSearchFilter;
	}

	/**
	 * @return true when the server accepts the bind and holds the base DN, false when it refuses either
	 */
	public boolean testLdapConnection() {
		DirContext ctx = null;
		try {
			ctx = openContext();
			ctx.getAttributes(baseDn == null ? "" : baseDn, new String[0]);
			return true;
		} catch (NamingException e) {
			logger.warn("LDAP connection test failed for " + providerUrl(), e);
			return false;
		} finally {
			close(ctx);
		}
	}

	/**
	 * @return the DN of the first user whose user attribute equals the name, within the user search filter, or null when there is none
	 */
	public LdapName findUser(String username) throws NamingException {
		return findEntry(userSearchFilter, userAttr, username);
	}

	/**
	 * @return the DN of the first group whose name attribute equals the name, within the group search filter, or null when there is none
	 */
	public LdapName findGroup(String groupName) throws NamingException {
		return findEntry(groupSearchFilter, groupNameAttr, groupName);
	}

	/**
	 * Groups that list the DNs of their members, such as groupOfNames or Active Directory groups.
	 * 
	 * @return whether the group's member attribute holds the user's DN
	 */
	public boolean authorise(LdapName user, LdapName group) throws NamingException {
		for (Object member : memberValues(group)) {
			if (user.equals(new LdapName(member.toString()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Posix groups, which list the user names of their members.
	 * 
	 * @return whether the group's member attribute holds the user name
	 */
	public boolean authorisePosixUser(String username, LdapName group) throws NamingException {
		for (Object member : memberValues(group)) {
			if (member.toString().equals(username)) {
				return true;
			}
		}
		return false;
	}

	private List<Object> memberValues(LdapName group) throws NamingException {
		List<Object> values = new ArrayList<Object>();
		DirContext ctx = openContext();
		try {
			Attributes attributes = ctx.getAttributes(group, new String[] { groupMemberAttr });
			Attribute attribute = attributes.get(groupMemberAttr);
			if (attribute != null) {
				NamingEnumeration<?> all = attribute.getAll();
				while (all.hasMore()) {
					values.add(all.next());
				}
			}
		} finally {
			close(ctx);
		}
		return values;
	}

	private LdapName findEntry(String searchFilter, String attribute, String value) throws NamingException {
		String filter = "(" + attribute + "={0})";
		if (searchFilter != null && searchFilter.trim().length() > 0) {
			String extra = searchFilter.trim();
			if (!extra.startsWith("(")) {
				extra = "(" + extra + ")";
			}
			filter = "(&" + extra + filter + ")";
		}
		SearchControls controls = new SearchControls();
		controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
		controls.setReturningAttributes(new String[0]);
		controls.setCountLimit(1);

		DirContext ctx = openContext();
		try {
			// the value is passed as a filter argument, so JNDI escapes it
			NamingEnumeration<SearchResult> results = ctx.search(baseDn == null ? "" : baseDn, filter, new Object[] { value }, controls);
			try {
				if (results.hasMore()) {
					return new LdapName(results.next().getNameInNamespace());
				}
			} finally {
				results.close();
			}
		} finally {
			close(ctx);
		}
		return null;
	}

	private DirContext openContext() throws NamingException {
		Hashtable<String, String> env = new Hashtable<String, String>();
		env.put(Context.INITIAL_CONTEXT_FACTORY, LDAP_CONTEXT_FACTORY);
		env.put(Context.PROVIDER_URL, providerUrl());
		if (security != null && security.length() > 0) {
			env.put(Context.SECURITY_AUTHENTICATION, security);
		}
		if (bindUserDn != null && bindUserDn.length() > 0) {
			env.put(Context.SECURITY_PRINCIPAL, bindUserDn);
			env.put(Context.SECURITY_CREDENTIALS, bindUserPass == null ? "" : bindUserPass);
		}
		return new InitialDirContext(env);
	}

	private String providerUrl() {
		return "ldap://" + host + ":" + (port == null ? DEFAULT_PORT : port.intValue());
	}

	private static void close(DirContext ctx) {
		if (ctx != null) {
			try {
				ctx.close();
			} catch (NamingException e) {
				logger.debug("closing LDAP connection failed", e);
			}
		}
	}
}
