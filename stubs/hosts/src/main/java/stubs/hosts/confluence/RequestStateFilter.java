/*
 * Stand-in: part of the runnable stand-in Confluence server. Sets the host's per-request state
 * (user, request thread-locals, action context) and resets it after each request.
 */
package stubs.hosts.confluence;

import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.user.User;
import com.opensymphony.xwork.ActionContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/** Puts the session's user (or none: anonymous) and the request into the host's thread-locals. */
public class RequestStateFilter implements Filter {

    /** The session attribute that holds the signed-in {@link User}. */
    public static final String SESSION_USER = "confluence.user";

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest httpRequest = (HttpServletRequest) request;
        try {
            AuthenticatedUserThreadLocal.setUser(sessionUser(httpRequest));
            ServletContextThreadLocal.setRequest(httpRequest);
            chain.doFilter(request, response);
        } finally {
            AuthenticatedUserThreadLocal.setUser(null);
            ServletContextThreadLocal.setRequest(null);
            ActionContext.setContext(null);
        }
    }

    static User sessionUser(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        return session != null ? (User) session.getAttribute(SESSION_USER) : null;
    }

    @Override
    public void destroy() {
    }
}
