/*
 * Each method here forwards its call unchanged to a wrapped Parameter, returning its result and
 * letting its exceptions pass through. No state is kept beyond the wrapped object. Subclasses can
 * override single methods to change behaviour while the rest keep reaching the wrapped parameter.
 */
package cern.japc.spi;

import cern.japc.AcquiredParameterValue;
import cern.japc.Parameter;
import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Selector;
import cern.japc.SubscriptionHandle;
import cern.japc.ValueDescriptor;

public class ParameterDecorator implements Parameter
{
	/**
	 * Protected and final, so subclasses can reach the wrapped object directly, but it cannot be
	 * swapped after construction.
	 */
	protected final Parameter parameter;

	/**
	 * Creates a new <code>ParameterDecorator</code> for the provided <code>parameter</code>
	 * object.
	 * 
	 * @param parameter
	 *            the <code>Parameter</code> object that this decorator wraps up
	 */
	public ParameterDecorator(Parameter parameter)
	{
		// There is no null check, so a null argument only shows up as a NullPointerException on
		// the first forwarded call.
		this.parameter = parameter;
	}

	/**
	 * @see Parameter#toString()
	 */
	@Override
	public String toString()
	{
		// Even the text form is forwarded, so a decorator prints exactly like the parameter it
		// wraps.
		return parameter.toString();
	}

	/**
	 * @see Parameter#getName()
	 */
	@Override
	public String getName()
	{
		return parameter.getName();
	}

	/**
	 * @see Parameter#getDeviceName()
	 */
	@Override
	public String getDeviceName()
	{
		return parameter.getDeviceName();
	}

	/**
	 * @see Parameter#getPropertyName()
	 */
	@Override
	public String getPropertyName()
	{
		return parameter.getPropertyName();
	}

	/**
	 * @see Parameter#getValue(Selector)
	 */
	@Override
	public AcquiredParameterValue getValue(Selector selector) throws ParameterException
	{
		return parameter.getValue(selector);
	}

	/**
	 * @see Parameter#getValue(Selector, ParameterValueListener)
	 */
	@Override
	public void getValue(Selector selector, ParameterValueListener listener)
	{
		// The listener is handed over as is, so asynchronous results bypass any override a
		// subclass makes of getValue(Selector).
		parameter.getValue(selector, listener);
	}

	/**
	 * @see Parameter#getValueDescriptor()
	 */
	@Override
	public ValueDescriptor getValueDescriptor()
	{
		return parameter.getValueDescriptor();
	}

	/**
	 * @see Parameter#getParameterDescriptor()
	 */
	@Override
	public ParameterDescriptor getParameterDescriptor()
	{
		return parameter.getParameterDescriptor();
	}

	/**
	 * @see Parameter#createSubscription(Selector, ParameterValueListener)
	 */
	@Override
	public SubscriptionHandle createSubscription(Selector selector, ParameterValueListener parameterValueListener)
	{
		// The subscription is created on the wrapped parameter, so the returned handle belongs to
		// it rather than to this decorator.
		return parameter.createSubscription(selector, parameterValueListener);
	}

	/**
	 * @see Parameter#setValue(Selector, ParameterValue)
	 */
	@Override
	public void setValue(Selector selector, ParameterValue value) throws ParameterException
	{
		parameter.setValue(selector, value);
	}

	/**
	 * @see Parameter#setValue(Selector, ParameterValue, ParameterValueListener)
	 */
	@Override
	public void setValue(Selector selector, ParameterValue value, ParameterValueListener listener)
	{
		parameter.setValue(selector, value, listener);
	}
}
