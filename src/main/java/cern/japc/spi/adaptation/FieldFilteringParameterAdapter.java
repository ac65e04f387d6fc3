/*
 * Exposes one field of a map-valued parameter as a parameter of its own. On reads, the received
 * map is reduced to the named field, published under the field-qualified name, and its descriptor
 * narrowed to that field's descriptor. On writes, the outgoing value becomes a map holding only
 * that field before it reaches the adapted parameter. The two adapters are plugged into
 * AdapterParameter, and the public constructor wires both reads and writes to the same parameter.
 */
package cern.japc.spi.adaptation;

import cern.japc.AcquiredParameterValue;
import cern.japc.MapDescriptor;
import cern.japc.MapParameterValue;
import cern.japc.ParameterException;
import cern.japc.ParameterValue;
import cern.japc.ParameterValueListener;
import cern.japc.Parameters;
import cern.japc.Selector;
import cern.japc.SimpleDescriptor;
import cern.japc.SimpleParameterValue;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.AcquiredParameterValueImpl;
import cern.japc.transaction.TransactionalParameter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Allows adaptation of a parameter's name and value, received and set, assuming the values are MapParameterValues.
 *
 */
public class FieldFilteringParameterAdapter extends AdapterParameter {

    private static final Log LOGGER = LogFactory.getLog(FieldFilteringParameterAdapter.class);

    /**
     * Builds an adapter for the given <code>adaptedParameter</code> that filters a field from the value received/transmitted,
     * and publishes itself with the given <code>parameterNameWithField</code>. The parameter itself can either be a
     * MapParameter or a SimpleParameter. The type of the published parameter is stored as the value descriptor.
     */
    public FieldFilteringParameterAdapter(TransactionalParameter adaptedParameter, String parameterNameWithField,
        String fieldName, SimpleDescriptor valueDescriptor)
    {
        // One parameter serves both reads and writes here. The protected constructor lets
        // subclasses pass different parameters or other adapters.
        this(parameterNameWithField, valueDescriptor, adaptedParameter, new ValueReceivedAdapter(parameterNameWithField,
                fieldName), adaptedParameter, new ValueSentAdapter(fieldName));
    }

    protected FieldFilteringParameterAdapter(String parameterName, SimpleDescriptor valueDescriptor,
        TransactionalParameter adaptedParameterForRead, AcquiredParameterValueAdapter valueReceivedAdapter,
        TransactionalParameter adaptedParameterForWrite, ParameterValueSentAdapter valueSentAdapter)
    {
        super(parameterName, adaptedParameterForRead, valueReceivedAdapter, adaptedParameterForWrite, valueSentAdapter);
        // The published value descriptor is the one given here, describing the single field rather
        // than the adapted map.
        setValueDescriptor(valueDescriptor);
    }

    @Override
    public void setValue(Selector selector, ParameterValue value, ParameterValueListener listener)
    {
        super.setValue(selector, value, listener);
    }

    @Override
    public void setValue(Selector selector, ParameterValue value) throws ParameterException
    {
        super.setValue(selector, value);
    }

    /**
     * Simple adapter that extracts the field from a value
     */
    static class ValueReceivedAdapter extends AbstractAcquiredParameterValueAdapter {

        private final String fieldName;

        public ValueReceivedAdapter(String parameterNameWithField, String fieldName)
        {
            super(parameterNameWithField);
            // A name with no field part fails here with IllegalArgumentException. The fieldName
            // argument itself is not compared with the name.
            if (!Parameters.hasFieldName(parameterNameWithField)) {
                throw new IllegalArgumentException("parameterNameWithField must contain a field: "
                        + parameterNameWithField);
            }
            this.fieldName = fieldName;
        }

        @Override
        protected ParameterValue adaptValueReceivedImpl(ParameterValue valueToAdapt) throws ParameterException
        {
            // Any non-map value, such as a simple one, is refused with IllegalArgumentException
            // rather than passed through.
            if (valueToAdapt instanceof MapParameterValue) {
                return ((MapParameterValue)valueToAdapt).get(fieldName);
            } else {
                throw new IllegalArgumentException("valueToAdapt should be of type MapParameterValue, but is "
                        + valueToAdapt.getClass());
            }
        }

        @Override
        public AcquiredParameterValue adaptValueReceived(AcquiredParameterValue valueToAdapt) throws ParameterException
        {
            // The superclass builds an AcquiredParameterValueImpl, so this cast holds. The
            // extraction there runs first, so a non-map value fails before the descriptor is read.
            AcquiredParameterValueImpl apv = (AcquiredParameterValueImpl)super.adaptValueReceived(valueToAdapt);
            MapDescriptor mapDescriptor = (MapDescriptor)valueToAdapt.getDescriptor();
            // With no source descriptor, the copied null stays. Otherwise the map descriptor's
            // entry for the field replaces it, so readers see the field's type rather than the
            // map's.
            if (mapDescriptor != null) {
                apv.setDescriptor(mapDescriptor.get(fieldName));
            }
            return apv;
        }
    }

    /**
     * Simple adapter that puts a value to send into a map holding only the field
     */
    static class ValueSentAdapter implements ParameterValueSentAdapter {

        private final String fieldName;

        ValueSentAdapter(String fieldName)
        {
            this.fieldName = fieldName;
        }

        @Override
        public ParameterValue adaptValueSent(ParameterValue valueSent)
        {
            // Wraps a simple value into a one-entry map keyed by the field. For example, 3.5 for
            // field 'x' becomes {x: 3.5}.
            if (valueSent instanceof SimpleParameterValue) {
                return ParameterValueFactory.newParameterValue(new String[]{ fieldName }, new SimpleParameterValue[]{ (SimpleParameterValue)valueSent });
            } else if (valueSent instanceof MapParameterValue) {
                MapParameterValue mpv = (MapParameterValue)valueSent;
                SimpleParameterValue spv = mpv.get(fieldName);
                // A map lacking the field is refused, and one holding exactly that field is sent
                // as is. A larger map such as {x: 1, y: 2} for field 'x' is cut down to {x: 1},
                // with an info log showing the whole original value.
                if (spv == null) {
                    throw new IllegalArgumentException("MapParameterValue without fieldName '" + fieldName + "': "
                            + valueSent);
                } else if (mpv.getNames().length == 1) {
                    return valueSent;
                } else {
                    LOGGER.info("MapParameterValue contains more than one fieldName, extracting value for '" + fieldName
                            + "', ignoring the other fields: " + valueSent);
                    return ParameterValueFactory.newParameterValue(new String[]{ fieldName },
                            new SimpleParameterValue[]{ spv });
                }
            } else {
                // Values that are neither simple nor map values are refused with
                // IllegalArgumentException.
                throw new IllegalArgumentException("Wrong value type"
                        + ": should be SimpleParameterValue or MapParameterValue, but is " + valueSent.getClass());
            }
        }
    }
}
