package reporting;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.protocol.User;

/**
 * Crash-report context for Sentry: log lines become breadcrumbs attached to the next report,
 * the user id and custom keys go on the scope.
 */
public final class CrashReporter {

    private static final CrashReporter INSTANCE = new CrashReporter();

    private CrashReporter() {
    }

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public void log(String message) {
        Breadcrumb breadcrumb = new Breadcrumb(message);
        breadcrumb.setCategory("log");
        Sentry.addBreadcrumb(breadcrumb);
    }

    public void setUserId(String userId) {
        User user = new User();
        user.setId(userId);
        Sentry.setUser(user);
    }

    public void setCustomKey(String key, String value) {
        Sentry.setTag(key, value);
    }
}
