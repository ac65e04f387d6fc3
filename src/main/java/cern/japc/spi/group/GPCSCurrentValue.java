package cern.japc.spi.group;

import cern.japc.FailSafeParameterValue;

/**
 * Current parameter cycle stamp composite data container. The GPCSCurrentValue presents itself as a single data snapshot (GroupParameterCurrentValue) but
 * adds the ability to break the current snapshot upon detecting a change in parameter cycles (cycle stamps); this ability consists of forcing the GroupParameterCurrentValue
 * to release non-constant values in order to trigger preparation of the new snapshot.
 * Note that the values for the Constant parameters, once arrived, are never released so these parameters fully sustain the idea of a single snapshot
 */
public class GPCSCurrentValue extends GroupParameterCurrentValue {
	/**
	 * 0 means no snapshot stamp yet. It is taken from the first result after a reset that carries
	 * one.
	 */
	private long cycleStamp = 0;

	/**
	 * Constructor
	 * @param parameterNames List of parameter names
	 */
	public GPCSCurrentValue(String[] parameterNames) {
		super(parameterNames);
	}

	@Override
	public synchronized void receiveResult(String name, FailSafeParameterValue result) {
		// Only the first stamped value fixes the stamp. Later results are stored without changing
		// it, so callers compare stamps before storing.
		if (cycleStamp == 0) {
			cycleStamp = GroupParameterUtil.readCycleStamp(result);
		}
		super.receiveResult(name, result);
	}

	@Override
	public synchronized void reset(FailSafeParameterValue[] resetValues, boolean[] replaceable) {
		super.reset(resetValues, replaceable);
		cycleStamp = 0;
	}

	/**
	 * Compares cycle stamp of the incoming parameter value with cycle stamp of the already stored snapshot
	 * @param valueCycleStamp cycle stamp of the incoming value
	 * @return 1, if incoming value is younger, -1 if incoming value is older, 0 if the cycle stamps are the same or one of them is 0
	 */
	public synchronized int compareCycleStamps(long valueCycleStamp) {
		// A 0 on either side counts as a match, so unstamped values join whatever snapshot is
		// open. Example: stored 500 and incoming 0 gives 0; stored 500 and incoming 600 gives 1.
		if (valueCycleStamp != cycleStamp && valueCycleStamp != 0 && cycleStamp != 0) {
			if (valueCycleStamp > cycleStamp) {
				return 1;
			}
			return -1;
		}
		return 0;
	}

	/**
	 * @return snapshot's (or container's) cycle stamp. Note that this cycle stamp may differ from the one which triggered preparation of a snapshot
	 */
	public synchronized long getCycleStamp() {
		return this.cycleStamp;
	}
}
