/*
 * Builds composite parameters from a name-keyed map of structures, each giving component parameter
 * names and an adapter. isKnownCompositeParameter answers only for non-full URLs whose name is in
 * the map. createParameter then asks the supplied ParameterFactory for each component, passing
 * along the same characteristics object. It wraps a single component in a ViewParameter, or
 * several in a GroupBasedViewParameter over an immutable group. The characteristics counter is
 * raised for the whole of component creation and lowered in a finally block, so nested factory
 * calls can tell they are building components.
 */
package cern.japc.spi.factory.impl;

import cern.japc.ParameterDescriptor;
import cern.japc.ParameterException;
import cern.japc.ValueDescriptor;
import cern.japc.factory.ParameterFactory;
import cern.japc.group.ParameterGroupValueReceivedAdapter;
import cern.japc.group.support.GroupBasedViewParameter;
import cern.japc.spi.ParameterUrl;
import cern.japc.spi.ParameterUrlImpl;
import cern.japc.spi.adaptation.AcquiredParameterValueAdapter;
import cern.japc.spi.adaptation.ViewParameter;
import cern.japc.spi.factory.CompositeParameterCreator;
import cern.japc.spi.factory.InternalParameterCharacteristics;
import cern.japc.spi.group.ImmutableParameterGroupImpl;
import cern.japc.transaction.TransactionalParameter;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompositeParameterCreatorImpl implements CompositeParameterCreator {
	private static final Log log=LogFactory.getLog(CompositeParameterCreatorImpl.class);

	/**
	 * Keyed by parameter name; may be null, in which case no parameter is treated as composite.
	 */
	private final Map<String, CompositeParameterStructure> compositeParameterStructures;

	private static String UNKNOWN_COMPOSITE_PARAMETER = "Unknown composite parameter: ";

	public CompositeParameterCreatorImpl(Map<String, CompositeParameterStructure> compositeParameterStructures) {
		this.compositeParameterStructures = compositeParameterStructures;
	}

	/**
	 * Full URLs are never composite, so the factory routes them to its regular creators; otherwise
	 * the answer is simply whether the name has a structure.
	 */
	public boolean isKnownCompositeParameter(ParameterUrl parameterUrl) {
		if (parameterUrl.isFull()) {
			return false;
		}
		return getCompositeParameterStructure(parameterUrl.getParameterName()) != null;
	}

	/**
	 * The overload without characteristics is rejected after logging; only the five-argument
	 * overload below, which receives the characteristics, builds parameters.
	 */
	public TransactionalParameter createParameter(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor, ParameterFactory parameterFactory) throws ParameterException {
		UnsupportedOperationException uoe=new UnsupportedOperationException("The method createParameter(ParameterUrl, ParameterDescriptor, ValueDescriptor, ParameterFactory)" +
				" can't be called on CompositeParameterCreator!!!");
		log.error(uoe, uoe);
		throw uoe;
	}

	public TransactionalParameter createParameter(ParameterUrl parameterUrl, ParameterDescriptor parameterDescriptor, ValueDescriptor valueDescriptor, ParameterFactory parameterFactory, InternalParameterCharacteristics parameterCharacteristics) throws ParameterException {

		// The structure is looked up again by name, so an unknown name raises a ParameterException
		// here instead of returning null.
		CompositeParameterStructure cps = getCompositeParameterStructure(parameterUrl.getParameterName());

		if (cps==null) {
			throw new ParameterException(UNKNOWN_COMPOSITE_PARAMETER+parameterUrl);
		}
		// An empty component list or a missing adapter yields null rather than an exception, so
		// callers must cope with a null parameter.
		if (cps.getComponents().length == 0) {
			if (log.isDebugEnabled()) {
				log.debug("GroupBasedViewParameter '"+parameterUrl+"' wasn't created: no components found!");
			}
			return null;
		}
		if (cps.getAdapter() == null) {
			if (log.isDebugEnabled()) {
				log.debug("GroupBasedViewParameter '"+parameterUrl+"' wasn't created: adapter isn't initialized!");
			}
			return null;
		}

		// Raised before any component is created and lowered in the finally block even if a
		// component creation throws, so the counter stays balanced; the factory reads it to skip
		// wildcard decoration of components.
		parameterCharacteristics.increaseCreatingCompositeParameter(); // mark that a composite parameter is being created while its components are created
		try {
			// Single component: the adapter must be an AcquiredParameterValueAdapter or the cast
			// throws ClassCastException, and the view wraps the one created parameter without a
			// group.
			if (cps.getComponents().length == 1) {
				AcquiredParameterValueAdapter apvAdapter=(AcquiredParameterValueAdapter)cps.getAdapter();
				// Component names become URLs and are created through the same factory, so each
				// passes through the full routing again, composite lookup included.
				TransactionalParameter tp=parameterFactory.newParameter(new ParameterUrlImpl(cps.getComponents()[0]), parameterCharacteristics);
				ViewParameter resultPar=new ViewParameter(parameterUrl.getParameterName(), tp, apvAdapter);
				resultPar.setParameterDescriptor(parameterDescriptor);
				resultPar.setValueDescriptor(valueDescriptor);
				if (log.isDebugEnabled()) {
					log.debug("Created ViewParameter("+parameterUrl+")");
				}
				return resultPar;
			} else { // more than one component
				// Two or more components: the adapter must be a
				// ParameterGroupValueReceivedAdapter, and the components are added in list order
				// to a group named after the composite, using the structure's grouping strategy
				// factory.
				ParameterGroupValueReceivedAdapter pgvrAdapter=(ParameterGroupValueReceivedAdapter)cps.getAdapter();
				ImmutableParameterGroupImpl componentGroup=new ImmutableParameterGroupImpl(parameterUrl.getParameterName(), cps.getGroupingStrategyFactory());
				for (int i=0; i<cps.getComponents().length; i++) {
					TransactionalParameter tp=parameterFactory.newParameter(new ParameterUrlImpl(cps.getComponents()[i]), parameterCharacteristics);
					componentGroup.add(tp);
				}
				GroupBasedViewParameter gbPar=new GroupBasedViewParameter(parameterUrl.getParameterName(), componentGroup, pgvrAdapter);
				gbPar.setParameterDescriptor(parameterDescriptor);
				gbPar.setValueDescriptor(valueDescriptor);
				if (log.isDebugEnabled()) {
					log.debug("Created GroupBasedViewParameter("+parameterUrl+")");
				}
				return gbPar;
			}
		} finally {
			parameterCharacteristics.decreaseCreatingCompositeParameter();
		}
	}

	private CompositeParameterStructure getCompositeParameterStructure(String parameterName) {
		if (compositeParameterStructures == null) {
			return null;
		}
		return compositeParameterStructures.get(parameterName);
	}
}
