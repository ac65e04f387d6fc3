package cern.japc.spi;

import cern.japc.FailSafeParameterValue;
import cern.japc.ParameterException;

import java.util.Collection;

/**
 * Interface that has to be implemented by all ParameterValueCollector's.
 */
public interface ParameterValueCollector
{
	/**
	 * Can be called to indicate that the collection process should be (re)started. The
	 * implementation is not required to be reentrant.
	 * 
	 * @throws ParameterException
	 *             If some problem occurrs when attempting to start the collection process.
	 */
	void startCollection() throws ParameterException;

	/**
	 * Can be called to indicate that the collection process should be stopped. Does not
	 * clear previously collected data. The implementation is not required to be reentrant.
	 */
	void stopCollection();

	/**
	 * Used to obtain a number of previously collected values.
	 * 
	 * @param strategy
	 *            selection strategy, see {@link ValuePeekingStrategy}.
	 * @param timeoutMs
	 *            timeout to allow for values to be collected.
	 * @return list of collected values.
	 * @throws InterruptedException
	 *             if the thread was interrupted
	 */
	Collection<FailSafeParameterValue> peek(ValuePeekingStrategy strategy, long timeoutMs) throws InterruptedException;
}
