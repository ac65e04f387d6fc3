package cern.japc.spi.group;

import cern.japc.FailSafeParameterValue;

/**
 * Group parameter value snapshot tools; mainly used for operations on parameter's cycle stamps.
 */
public class GroupParameterUtil {
	/**
	 * Extracts cycle stamp from parameter value snapshot. Cycle stamp from parameter value is read first; if the value snapshot does not provide any cycle stamp the exception object is checked.
	 * @param value Parameter value snapshot
	 * @return Cycle stamp found in the value snapshot or 0 if no cycle stamps are available
	 */
	public static final long readCycleStamp(FailSafeParameterValue value) {
		if(value == null)
			return 0;
		if (value.getHeader() != null) {
			// The header wins even when an exception is also set. Negative stamps are clamped to
			// 0, which callers treat as having no stamp.
			return Math.max(0, value.getHeader().getCycleStamp());
		} else if (value.getException() != null) {
			return Math.max(0, value.getException().getCycleStamp());
		}
		return 0;

	}
}
