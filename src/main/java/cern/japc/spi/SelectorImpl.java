/*
 * Holds a subscription selector: a cycle id string, an on-change flag, an optional data filter,
 * and a repetition period taken from the id once. The period is fixed at construction, either
 * parsed from the id or copied from another selector. The on-change flag and the filter can still
 * be set afterwards. Equality and hashing compare the on-change flag, the id and the filter's
 * string form, so two selectors whose different filter objects print the same text are equal.
 */
package cern.japc.spi;

import cern.japc.ParameterValue;
import cern.japc.Selector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Default{@link Selector}implementation.
 *
 * @see Selector
 */
public class SelectorImpl implements Selector {

  private static final long serialVersionUID = 6408858708208900376L;

  private static final Log LOGGER = LogFactory.getLog(SelectorImpl.class);

  private static final String CMW_PERIODIC_PREFIX = "periodic";

  /**
   * Period reported for null, non-periodic or unrecognised ids. Any value not above zero makes
   * isPeriodic return false.
   */
  private static final int INVALID_PERIOD = -1;

  private final String id;

  private boolean onChange = false;

  private final int period;

  private ParameterValue dataFilter;

  public SelectorImpl(String id) {
    this.id = id;
    this.period = calcPeriod(id);
  }

  /**
   * Copies the period as the other selector reports it instead of recomputing it from the id.
   */
  public SelectorImpl(Selector selector) {
    this.id = selector.getId();
    this.period = selector.getPeriod();
    this.dataFilter = selector.getDataFilter();
    this.onChange = selector.isOnChange();
  }

  /**
   * Maps an id to its period in milliseconds. The prefix test ignores case, but only the five
   * exact lower-case ids match. So 'periodic.4sec' gives 4000, while 'PERIODIC.4sec' or
   * 'periodic.8sec' logs a warning and gives -1.
   */
  private static final int calcPeriod(String id) {
    if (id == null) {
      return INVALID_PERIOD;
    }
    if (!id.toLowerCase().startsWith(CMW_PERIODIC_PREFIX)) {
      return INVALID_PERIOD;
    }
    if ("periodic.2sec".equals(id)) {
      return 2000;
    }
    if ("periodic.4sec".equals(id)) {
      return 4000;
    }
    if ("periodic.16sec".equals(id)) {
      return 16000;
    }
    if ("periodic.64sec".equals(id)) {
      return 64000;
    }
    if ("periodic.256sec".equals(id)) {
      return 256000;
    }
    LOGGER.warn("unknown periodic cycleId: " + id);

    return INVALID_PERIOD;
  }

  @Override
  public String toString() {
    return this.id;
  }

  public void setOnChange(final boolean onChange) {
    this.onChange = onChange;
  }

  @Override
  public boolean isOnChange() {
    return this.onChange;
  }

  @Override
  public boolean isPeriodic() {
    return this.period > 0;
  }

  @Override
  public int getPeriod() {
    return this.period;
  }

  @Override
  public ParameterValue getDataFilter() {
    return this.dataFilter;
  }

  public void setDataFilter(final ParameterValue dataFilter) {
    this.dataFilter = dataFilter;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null) {
      return false;
    }

    if (!(o instanceof SelectorImpl)) {
      return false;
    }

    final SelectorImpl selectorImpl = (SelectorImpl) o;

    if (this.onChange != selectorImpl.isOnChange()) {
      return false;
    }
    if (this.id != null) {
      if (!this.id.equals(selectorImpl.getId())) {
        return false;
      }
    } else {
      if (selectorImpl.getId() != null) {
        return false;
      }
    }
    if (this.dataFilter != null) {
      if (selectorImpl.getDataFilter() == null) {
        return false;
      }
      final String filterString = this.dataFilter.toString();
      if (filterString != null) {
        return filterString.equals(selectorImpl.dataFilter.toString());
      }
      return selectorImpl.getDataFilter().toString() == null;
    } else {
      return selectorImpl.getDataFilter() == null;
    }
  }

  @Override
  public int hashCode() {
    // Starts from 23 or 31 depending on the on-change flag. It folds in fixed constants for a null
    // id, a null filter or a null filter string, so it agrees with equals, which compares the same
    // three parts.
    int hc = this.onChange ? 23 : 31;
    if (this.id == null) {
      hc = hc * 31 + 37;
    } else {
      hc = hc * 31 + this.id.hashCode();
    }
    if (this.dataFilter == null) {
      hc = hc * 31 + 41;
    } else {
      final String filterString = this.dataFilter.toString();
      if (filterString == null) {
        hc = hc * 31 + 43;
      } else {
        hc = hc * 31 + filterString.hashCode();
      }
    }

    return hc;
  }

  @Override
  public String getId() {
    return this.id;
  }
}
