// Stands in for the program's server, which can't be had: HTTP Basic login against SystemUser.
package ish.oncourse.server;

import ish.oncourse.cayenne.SystemUser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.cayenne.access.DataContext;
import org.apache.cayenne.access.DataDomain;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Lets a request through only with HTTP Basic credentials of an active SystemUser (login, and a
 * password that matches its stored hash), or within an HTTP session opened by such a request (the
 * heartbeat sends only the session cookie).
 */
public class LoginFilter implements Filter {

	private static final Logger logger = Logger.getLogger(LoginFilter.class);

	static final String LOGIN_ATTRIBUTE = LoginFilter.class.getName() + ".login";

	static final String VERIFIED_ATTRIBUTE = LoginFilter.class.getName() + ".verified";

	private final DataDomain domain;

	public LoginFilter(DataDomain domain) {
		this.domain = domain;
	}

	public void init(FilterConfig config) {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		filter(request, response, chain);
		// The request is read to its end: Jetty closes a connection whose request it has not read
		// whole, and the request's last chunk then resets it while the client still reads the reply.
		InputStream in = request.getInputStream();
		while (in.read() != -1) {
		}
	}

	private void filter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		String header = httpRequest.getHeader("Authorization");
		if (header != null && header.startsWith("Basic ")) {
			String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
			int colon = credentials.indexOf(':');
			if (colon > 0 && isValidUser(httpRequest, credentials.substring(0, colon), credentials.substring(colon + 1))) {
				httpRequest.getSession(true).setAttribute(LOGIN_ATTRIBUTE, credentials.substring(0, colon));
				chain.doFilter(request, response);
				return;
			}
			logger.info("login refused for " + credentials.substring(0, Math.max(colon, 0)));
		} else if (httpRequest.getSession(false) != null && httpRequest.getSession(false).getAttribute(LOGIN_ATTRIBUTE) != null) {
			chain.doFilter(request, response);
			return;
		}
		((HttpServletResponse) response).sendError(HttpServletResponse.SC_UNAUTHORIZED);
	}

	/**
	 * The password is checked against its slow hash once a session: the session then keeps a digest of
	 * the stored hash and the credentials, and a later request whose digest matches it is let through.
	 */
	private boolean isValidUser(HttpServletRequest request, String login, String password) {
		Expression exp = ExpressionFactory.matchExp("login", login)
				.andExp(ExpressionFactory.matchExp("isActive", Boolean.TRUE));
		SelectQuery query = new SelectQuery("SystemUser", exp);
		query.setFetchingDataRows(true);
		DataContext context = domain.createDataContext();
		// locked as a message is (see RopService.processMessage), so another session's query can't
		// rebuild the resolver's cache under this one
		List<?> rows;
		synchronized (context.getObjectStore()) {
			synchronized (domain.getEntityResolver()) {
				rows = context.performQuery(query);
			}
		}
		HttpSession session = request.getSession(false);
		for (Object row : rows) {
			String hash = (String) ((Map<?, ?>) row).get("password");
			String verified = digest(hash + ":" + login + ":" + password);
			if (session != null && verified.equals(session.getAttribute(VERIFIED_ATTRIBUTE))) {
				return true;
			}
			if (SystemUser.checkPassword(password, hash)) {
				request.getSession(true).setAttribute(VERIFIED_ATTRIBUTE, verified);
				return true;
			}
		}
		return false;
	}

	private static String digest(String text) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void destroy() {
	}
}
