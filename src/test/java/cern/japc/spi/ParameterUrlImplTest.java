/*
 * Checks how ParameterUrlImpl splits a name into protocol, service, device, property and field. It
 * also covers when a URL counts as full, how cloneWithoutField and toString rebuild it, and which
 * inputs are rejected.
 */
package cern.japc.spi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

/**
 * The parameter URLs names are parsed into.
 */
class ParameterUrlImplTest {

    @Test
    void bareNameHasNoProtocolNorServiceAndIsNotFull() {
        // There is no :// prefix, so protocol and service are null, and without a service the URL
        // is not full.
        ParameterUrl url = new ParameterUrlImpl("DEV/Prop#field");
        assertFalse(url.isFull());
        assertNull(url.getProtocolName());
        assertNull(url.getServiceName());
        assertEquals("DEV", url.getDeviceName());
        assertEquals("Prop", url.getPropertyName());
        assertEquals("field", url.getFieldName());
        assertEquals("DEV/Prop", url.getDevicePlusProperty());
        assertEquals("DEV/Prop#field", url.getParameterName());
        // Dropping the field leaves only device/property.
        assertEquals("DEV/Prop", url.cloneWithoutField().toString());
    }

    @Test
    void urlWithServiceIsFull() throws Exception {
        ParameterUrl url = new ParameterUrlImpl("dim://svc/DEV/Prop#f");
        assertTrue(url.isFull());
        assertTrue(url.isDimParameter());
        assertEquals("dim", url.getProtocolName());
        assertEquals("svc", url.getServiceName());
        assertEquals("DEV/Prop#f", url.getParameterName());
        ParameterUrl plain = url.cloneWithoutField();
        assertFalse(plain.hasFieldName());
        assertNull(plain.getFieldName());
        // The clone keeps protocol and service and loses only #f.
        assertEquals("dim://svc/DEV/Prop", plain.toString());

        // The URL survives Java serialization, checked by comparing the text of the copy read
        // back.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(url);
        }
        Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(url.toString(), read.toString());
    }

    @Test
    void emptyServiceOrMissingPropertyIsNotFull() {
        // Three slashes give an empty service string, not null; this keeps the URL from being full
        // and is reproduced by toString.
        ParameterUrl url = new ParameterUrlImpl("rda:///DEV/Prop");
        assertFalse(url.isFull());
        assertEquals("rda", url.getProtocolName());
        assertEquals("", url.getServiceName());
        assertEquals("DEV/Prop", url.getParameterName());
        assertEquals("rda:///DEV/Prop", url.toString());
        // A device without a property is accepted but is not full.
        assertFalse(new ParameterUrlImpl("rda://svc/DEV").isFull());
    }

    @Test
    void urlWithoutParameterNameIsRefused() {
        // Null, a URL ending after the service, and one ending at the slash after it are all
        // refused.
        assertThrows(IllegalArgumentException.class, () -> new ParameterUrlImpl(null));
        assertThrows(IllegalArgumentException.class, () -> new ParameterUrlImpl("rda://svc"));
        assertThrows(IllegalArgumentException.class, () -> new ParameterUrlImpl("rda://svc/"));
    }
}
