package cern.japc.spi.group;

import cern.japc.FailSafeParameterValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One snapshot of a group's values: a slot per parameter, in the group's order. A name listed
 * several times owns several slots, and a value received for it fills all of them.
 * <p>
 * A {@link #reset(FailSafeParameterValue[], boolean[]) reset} empties the slots or presets them;
 * a preset value marked replaceable stands until a value arrives for its parameter, one not
 * marked so stays for the whole snapshot.
 * </p>
 */
public class GroupParameterCurrentValue {
	/**
	 * The slots of each name, in increasing order.
	 */
	private final Map<String, List<Integer>> parameterIndexes;

	private final FailSafeParameterValue[] values;

	/**
	 * True for a slot preset by reset that no received value may replace.
	 */
	private final boolean[] locked;

	/**
	 * True for a slot filled by receiveResult since the last reset.
	 */
	private final boolean[] received;

	/**
	 * @param parameterNames the names of the group's parameters, in order (duplicates allowed)
	 */
	public GroupParameterCurrentValue(String[] parameterNames) {
		this.values = new FailSafeParameterValue[parameterNames.length];
		this.locked = new boolean[parameterNames.length];
		this.received = new boolean[parameterNames.length];
		this.parameterIndexes = new HashMap<String, List<Integer>>();
		for (int i = 0; i < parameterNames.length; i++) {
			List<Integer> slots = parameterIndexes.get(parameterNames[i]);
			if (slots == null) {
				slots = new ArrayList<Integer>();
				parameterIndexes.put(parameterNames[i], slots);
			}
			slots.add(i);
		}
	}

	/**
	 * Stores a value in every slot of the parameter, except slots locked by the last reset. A
	 * value already received for the parameter in this snapshot is overwritten. An unknown name
	 * changes nothing.
	 *
	 * @param name name of the parameter
	 * @param result the value received for it
	 */
	public synchronized void receiveResult(String name, FailSafeParameterValue result) {
		Collection<Integer> slots = parameterIndexes.get(name);
		if (slots == null) {
			return;
		}
		for (int i : slots) {
			if (!locked[i]) {
				values[i] = result;
				received[i] = true;
			}
		}
	}

	/**
	 * Starts a new snapshot.
	 *
	 * @param resetValues the value each slot starts with (<code>null</code> for an empty slot);
	 *            <code>null</code> empties every slot
	 * @param replaceable per slot: whether its start value gives way to a received value; a slot
	 *            starting empty always takes one. <code>null</code> means all replaceable.
	 */
	public synchronized void reset(FailSafeParameterValue[] resetValues, boolean[] replaceable) {
		for (int i = 0; i < values.length; i++) {
			values[i] = resetValues == null ? null : resetValues[i];
			locked[i] = values[i] != null && replaceable != null && !replaceable[i];
			received[i] = false;
		}
	}

	/**
	 * @param name name of the parameter
	 * @return <code>true</code> iff no value was received for the parameter in this snapshot; a
	 *         start value from the reset does not count (a locked one, such as a constant's, just
	 *         stays). <code>false</code> for an unknown name.
	 */
	public synchronized boolean isFree(String name) {
		Collection<Integer> slots = parameterIndexes.get(name);
		if (slots == null) {
			return false;
		}
		for (int i : slots) {
			if (received[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return <code>true</code> iff every slot holds a value (received or preset)
	 */
	public synchronized boolean allValuesPresent() {
		for (FailSafeParameterValue value : values) {
			if (value == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @param name name of the parameter
	 * @return the slots of the parameter in increasing order, or <code>null</code> for an unknown
	 *         name
	 */
	public Collection<Integer> getParameterIndexes(String name) {
		Collection<Integer> slots = parameterIndexes.get(name);
		return slots == null ? null : Collections.unmodifiableCollection(slots);
	}

	/**
	 * @return a copy of the slots, <code>null</code> where no value is present
	 */
	public synchronized FailSafeParameterValue[] getValues() {
		return values.clone();
	}

	/**
	 * @return the number of slots holding a value (received or preset)
	 */
	public synchronized int getReceivedCount() {
		int count = 0;
		for (FailSafeParameterValue value : values) {
			if (value != null) {
				count++;
			}
		}
		return count;
	}
}
