package cern.japc.ext.cmwrda;

import stubs.device.DeviceParameterFactory;

/**
 * Stand-in for the device middleware plug-in's parameter factory, loaded by name by
 * DefaultParameterFactory (its "RDA" factory, the one for every device not mapped elsewhere).
 * It hands out the in-memory device stand-in's parameters.
 */
public class RDAParameterFactory extends DeviceParameterFactory {
}
