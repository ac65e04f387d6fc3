package cern.japc.spi.factory.impl;

import java.util.Objects;

/**
 * Identifies the creator of a service: a service name and the protocol it is reached with. The
 * protocol may be <code>null</code> (not defined): the configuration of the service then decides
 * it. Two ids are equal when both names are; ids are map keys.
 */
public class ParameterCreatorId {
	private final String protocol;

	private final String serviceName;

	/**
	 * @param protocol the protocol, or <code>null</code> if not defined
	 * @param serviceName the service name
	 */
	public ParameterCreatorId(String protocol, String serviceName) {
		this.protocol=protocol;
		this.serviceName=serviceName;
	}

	/**
	 * @return the service name
	 */
	public String getServiceName() {
		return serviceName;
	}

	/**
	 * @return <code>true</code> iff a protocol is given
	 */
	public boolean isProtocolDefined() {
		return protocol != null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ParameterCreatorId)) {
			return false;
		}
		ParameterCreatorId other=(ParameterCreatorId)obj;
		return Objects.equals(protocol, other.protocol) && Objects.equals(serviceName, other.serviceName);
	}

	@Override
	public int hashCode() {
		return 31*(protocol == null ? 0 : protocol.hashCode())+(serviceName == null ? 0 : serviceName.hashCode());
	}

	/**
	 * @return <code>protocol://serviceName</code>, the protocol left out when not defined
	 */
	@Override
	public String toString() {
		return protocol == null ? serviceName : protocol+"://"+serviceName;
	}
}
