package cern.japc.spi.transaction;

import cern.japc.ParameterValue;
import cern.japc.Selector;
import cern.japc.spi.ParameterDecorator;
import cern.japc.transaction.CompositeTransaction;
import cern.japc.transaction.TransactionalParameter;

/**
 * An useful shortcut to wrap a {@linkplain TransactionalParameter}.
 */
public class TransactionalParameterDecorator 
	extends ParameterDecorator implements TransactionalParameter 
{
	/**
	 * Wraps the given parameter.
	 * @param parameter a Parameter
	 */
	public TransactionalParameterDecorator(TransactionalParameter parameter) 
	{
		// Accepting only a TransactionalParameter here is what lets prepareValue cast the wrapped
		// parameter back to that type.
		super(parameter);
	}

	/** {@inheritDoc} */
	public void prepareValue(Selector selector, ParameterValue value,
			CompositeTransaction transaction) 
	{
		((TransactionalParameter) parameter).prepareValue(selector, value, transaction);
	}
}
