package cern.macsy.japc.concentration.client;

import stubs.device.DeviceParameterFactory;

/**
 * Stand-in for the concentrator client's parameter factory, loaded by name by
 * DefaultParameterFactory (its "JMS" factory, for the devices BLMI_TI8 and BPMI_TI8). It hands out
 * the in-memory device stand-in's parameters.
 */
public class TI8ParameterFactory extends DeviceParameterFactory {
}
