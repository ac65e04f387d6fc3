package cern.japc.spi;

import cern.japc.Parameters;

/**
 * Default {@link ParameterUrl} implementation. It parses two forms:
 * <ul>
 * <li>a bare parameter name <code>device/property[#field]</code>: no protocol, no service;</li>
 * <li><code>protocol://service/device/property[#field]</code>. The service may be empty, as in
 * <code>rda:///device/property</code>; such a URL names a protocol but no service, so it is not
 * full.</li>
 * </ul>
 * Device, property and field are taken from the parameter name as {@link Parameters} takes them.
 */
public class ParameterUrlImpl implements ParameterUrl {
    private static final long serialVersionUID = 4310263128510386237L;

    private static final String DIM_PROTOCOL = "dim";

    /**
     * <code>null</code> for a bare parameter name.
     */
    private final String protocolName;

    /**
     * <code>null</code> for a bare parameter name; may be empty in a URL with a protocol.
     */
    private final String serviceName;

    /**
     * device/property[#field], as given.
     */
    private final String parameterName;

    /**
     * Parses a parameter name or URL.
     *
     * @param url <code>device/property[#field]</code> or
     * <code>protocol://service/device/property[#field]</code>
     * @throws IllegalArgumentException if the URL is <code>null</code>, names no parameter, or has
     * a protocol but no '/' after the service
     */
    public ParameterUrlImpl(String url) {
        if (url == null) {
            throw new IllegalArgumentException("Parameter URL is null");
        }
        int protocolEnd = url.indexOf(PROTOCOL_SEPARATOR);
        if (protocolEnd == -1) {
            this.protocolName = null;
            this.serviceName = null;
            this.parameterName = url;
        } else {
            String rest = url.substring(protocolEnd + PROTOCOL_SEPARATOR.length());
            int serviceEnd = rest.indexOf(SERVICE_SEPARATOR);
            if (serviceEnd == -1) {
                throw new IllegalArgumentException("No parameter name after the service in URL '" + url + "'");
            }
            this.protocolName = url.substring(0, protocolEnd);
            this.serviceName = rest.substring(0, serviceEnd);
            this.parameterName = rest.substring(serviceEnd + SERVICE_SEPARATOR.length());
        }
        if (parameterName.length() == 0) {
            throw new IllegalArgumentException("No parameter name in URL '" + url + "'");
        }
    }

    /**
     * {@inheritDoc} A bare parameter name is never full.
     */
    public boolean isFull() {
        return serviceName != null && serviceName.length() > 0 && getDeviceName().length() > 0
                && getPropertyName().length() > 0;
    }

    /**
     * {@inheritDoc} The whole parameter name when it has no '/'.
     */
    public String getDeviceName() {
        return Parameters.extractDeviceName(parameterName);
    }

    /**
     * {@inheritDoc} Empty when the parameter name has no property.
     */
    public String getPropertyName() {
        return Parameters.extractPropertyName(parameterName);
    }

    /**
     * {@inheritDoc} <code>null</code> when there is no field.
     */
    public String getFieldName() {
        return hasFieldName() ? Parameters.extractPropertyField(parameterName) : null;
    }

    /**
     * {@inheritDoc} <code>null</code> for a bare parameter name.
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * {@inheritDoc} The parameter name without its field.
     */
    public String getDevicePlusProperty() {
        return Parameters.extractParameterName(parameterName);
    }

    /**
     * {@inheritDoc} <code>null</code> for a bare parameter name.
     */
    public String getProtocolName() {
        return protocolName;
    }

    /**
     * {@inheritDoc} <code>device/property[#field]</code>, without protocol and service.
     */
    public String getParameterName() {
        return parameterName;
    }

    /**
     * {@inheritDoc} True iff the protocol is "dim" (in any case).
     */
    public boolean isDimParameter() {
        return DIM_PROTOCOL.equalsIgnoreCase(protocolName);
    }

    public boolean hasFieldName() {
        return Parameters.hasFieldName(parameterName);
    }

    public ParameterUrl cloneWithoutField() {
        return new ParameterUrlImpl(withName(getDevicePlusProperty()));
    }

    /**
     * @return the URL in the form it was parsed from
     */
    @Override
    public String toString() {
        return withName(parameterName);
    }

    private String withName(String name) {
        return protocolName == null ? name : protocolName + PROTOCOL_SEPARATOR + serviceName + SERVICE_SEPARATOR + name;
    }
}
