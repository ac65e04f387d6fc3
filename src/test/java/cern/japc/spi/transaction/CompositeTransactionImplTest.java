/*
 * Checks CompositeTransactionImpl with two parameters, one as made by ParameterFactory and one
 * wrapped in TransactionalParameterDecorator. Values prepared in a transaction stay invisible
 * until commit and then show up on both. An aborted transaction changes nothing, and committing it
 * afterwards throws ParameterException.
 */
package cern.japc.spi.transaction;

import cern.japc.ParameterException;
import cern.japc.SimpleParameterValue;
import cern.japc.factory.ParameterFactory;
import cern.japc.factory.ParameterValueFactory;
import cern.japc.spi.ParameterUrlImpl;
import cern.japc.transaction.TransactionalParameter;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** Sets prepared in a transaction take effect together, or not at all. */
class CompositeTransactionImplTest {

    private static int valueOf(TransactionalParameter parameter) throws ParameterException {
        return ((SimpleParameterValue) parameter.getValue(null).getValue()).getInt();
    }

    @Test
    void preparedSetsTakeEffectOnCommitOnly() throws Exception {
        ParameterFactory factory = ParameterFactory.newInstance();
        TransactionalParameter a = factory.newParameter(new ParameterUrlImpl("TRANSACTIONDEV/A"));
        // Wrapping only B means both the factory's own transactional parameter and the decorator
        // take part in the same transaction.
        TransactionalParameter b = new TransactionalParameterDecorator(factory.newParameter(new ParameterUrlImpl("TRANSACTIONDEV/B")));
        a.setValue(null, ParameterValueFactory.newParameterValue(1));
        b.setValue(null, ParameterValueFactory.newParameterValue(1));

        CompositeTransactionImpl transaction = new CompositeTransactionImpl();
        a.prepareValue(null, ParameterValueFactory.newParameterValue(2), transaction);
        b.prepareValue(null, ParameterValueFactory.newParameterValue(2), transaction);
        // Preparing alone writes nothing, and both still read the 1 set above.
        assertEquals(1, valueOf(a));
        assertEquals(1, valueOf(b));
        transaction.commit();
        assertEquals(2, valueOf(a));
        assertEquals(2, valueOf(b));

        CompositeTransactionImpl aborted = new CompositeTransactionImpl();
        a.prepareValue(null, ParameterValueFactory.newParameterValue(3), aborted);
        b.prepareValue(null, ParameterValueFactory.newParameterValue(3), aborted);
        aborted.abort();
        // After abort a commit is rejected, and the values stay at 2 from the first transaction
        // rather than the prepared 3.
        assertThrows(ParameterException.class, aborted::commit);
        assertEquals(2, valueOf(a));
        assertEquals(2, valueOf(b));
    }
}
