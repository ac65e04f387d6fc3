package cern.japc.ext.subscription;

import cern.japc.Selector;
import cern.japc.spi.SelectorImpl;
import cern.japc.spi.subscription.WildcardSelectorResolver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the timing service's wildcard selector resolver (the default class of
 * <code>wildcard.selector.resolver</code>, loaded by name by ParameterMetaFactory).
 * <p>
 * A selector <code>&lt;machine&gt;.USER.ALL</code> stands for <code>&lt;machine&gt;.USER.&lt;user&gt;</code>
 * for each user the system property {@value #USERS_PROPERTY} lists (comma separated, read at each
 * call; {@value #DEFAULT_USERS} when unset). Every other selector is not a wildcard: it gives
 * <code>null</code> and is left alone. The concrete selectors keep the wildcard's on-change flag
 * and data filter.
 */
public class TgmWildcardSelectorResolver implements WildcardSelectorResolver {

    /** System property listing the timing users. */
    public static final String USERS_PROPERTY = "stubs.timing.users";

    /** The users when the property is unset. */
    public static final String DEFAULT_USERS = "LHC1,MD1,SFTPRO";

    private static final String WILDCARD_SUFFIX = ".USER.ALL";

    @Override
    public Selector[] resolve(Selector selector)
    {
        String id = selector == null ? null : selector.getId();
        if (id == null || !id.endsWith(WILDCARD_SUFFIX) || id.length() == WILDCARD_SUFFIX.length()) {
            return null;
        }
        String machine = id.substring(0, id.length() - WILDCARD_SUFFIX.length());
        List<Selector> selectors = new ArrayList<Selector>();
        for (String user : System.getProperty(USERS_PROPERTY, DEFAULT_USERS).split(",")) {
            if (user.trim().length() > 0) {
                SelectorImpl concrete = new SelectorImpl(machine + ".USER." + user.trim());
                concrete.setOnChange(selector.isOnChange());
                concrete.setDataFilter(selector.getDataFilter());
                selectors.add(concrete);
            }
        }
        return selectors.toArray(new Selector[selectors.size()]);
    }
}
