package cern.japc.spi.subscription;

import cern.japc.Selector;

/**
 * Expands a wildcard selector into the concrete selectors it stands for.
 */
public interface WildcardSelectorResolver {
    /**
     * @param selector a selector
     * @return the concrete selectors the selector stands for, or <code>null</code> if it is not a
     * wildcard selector
     */
    Selector[] resolve(Selector selector);
}
