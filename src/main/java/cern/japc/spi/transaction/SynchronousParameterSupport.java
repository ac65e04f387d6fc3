/*
 * Gives the transactional base callback-style access on top of its blocking getValue and setValue:
 * each get or set request starts its own new thread, which makes the blocking call and then
 * reports to the listener with the acquired value, with null after a set, or with the
 * ParameterException.
 */
package cern.japc.spi.transaction;

import cern.japc.AcquiredParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;

/**
 * Implementation of transaction API that is based on synchronous get and set calls. It spawns a
 * thread for every call to get or set on a particular parameter so can be treated as asynchronous.
 */
public class SynchronousParameterSupport extends TransactionalParameterSupport
{
	public SynchronousParameterSupport(String name)
	{
		super(name);
	}

	@Override
	protected void getValueImpl(Selector selector, ParameterValueListener listener)
	{
		// The caller returns at once, and the listener is later called from the new thread rather
		// than the caller's.
		new Thread(new GetTask(selector, listener)).start();
	}

	@Override
	protected void setValueImpl(Selector selector, ParameterValue value, ParameterValueListener listener)
	{
		new Thread(new SetTask(selector, value, listener)).start();
	}

	private class GetTask implements Runnable
	{
		private ParameterValueListener listener;
		private Selector selector;

		public GetTask(Selector selector, ParameterValueListener listener)
		{
			this.listener = listener;
			this.selector = selector;
		}

		public void run()
		{
			try
			{
				AcquiredParameterValue value = getValue(selector);
				listener.valueReceived(getName(), value);
			}
			catch (ParameterException e)
			{
				// Exceptions other than ParameterException are not caught here and end the thread
				// without any callback.
				listener.exceptionOccured(getName(), e.getMessage(), e);
			}
		}
	}

	private class SetTask implements Runnable
	{
		private ParameterValueListener listener;
		private Selector selector;
		private ParameterValue value;

		public SetTask(Selector selector, ParameterValue value, ParameterValueListener listener)
		{
			this.listener = listener;
			this.selector = selector;
			this.value = value;
		}

		public void run()
		{
			try
			{
				setValue(selector, value);
				// Null here signals that the set succeeded.
				listener.valueReceived(getName(), null);
			}
			catch (ParameterException e)
			{
				listener.exceptionOccured(getName(), e.getMessage(), e);
			}
		}
	}
}
