/*
 * Builds ViewParameter and AdapterParameter objects whose name comes from
 * Parameters.buildParameterName applied to a group and a property name. The createViewParameter
 * overloads all funnel into the one taking an adapter instance: the shortest supplies an
 * IdentityValueAdapter, and the Class variant instantiates the adapter through createInstance.
 * Adapter parameters pair a receive parameter and adapter with a send parameter and adapter, and
 * either adapter defaults to IdentityValueAdapter when null. createInstance calls the class's
 * public one-String constructor with the built name.
 */
package cern.japc.spi.adaptation;

import cern.japc.Parameters;
import cern.japc.transaction.TransactionalParameter;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simplerize the creation of virtual parameters.
 * 
 * 
 */
public class VirtualParameterUtil {
    
    private static final Log log = LogFactory.getLog(VirtualParameterUtil.class);
    
    /**
     * A null par is not caught here; the identity adapter is built first and the delegated
     * overload then rejects par.
     */
    public static ViewParameter createViewParameter(String groupName, String propertyName, TransactionalParameter par) {
        if (groupName == null || propertyName == null) {
            throw new IllegalArgumentException("illegal argument detected (null)");
        }
        String parName = Parameters.buildParameterName(groupName, propertyName);
        return createViewParameter(groupName,propertyName,par, new IdentityValueAdapter(parName));
    }

    /**
     * The class must implement AcquiredParameterValueAdapter, otherwise the cast below throws
     * ClassCastException after the instance is already constructed.
     */
    public static ViewParameter createViewParameter(String groupName, String propertyName, TransactionalParameter par, Class readAdapter) {
        if (groupName == null || propertyName == null || readAdapter == null) {
            throw new IllegalArgumentException("illegal argument detected (null)");
        }
        String parName = Parameters.buildParameterName(groupName, propertyName);
        final AcquiredParameterValueAdapter pvra = (AcquiredParameterValueAdapter)createInstance(readAdapter, parName);
        return createViewParameter(groupName, propertyName, par, pvra);
    }
    
    /**
     * Unlike the other overloads, this one does not check adapter for null and passes it to
     * ViewParameter unchanged.
     */
    public static ViewParameter createViewParameter(String groupName, String propertyName, TransactionalParameter par, AcquiredParameterValueAdapter adapter) {
        if (groupName == null || propertyName == null || par == null) {
            throw new IllegalArgumentException("illegal argument detected (null)");
        }
        String viewParName = Parameters.buildParameterName(groupName, propertyName);
        return new ViewParameter(viewParName,par,adapter);
    }
    
    public static AdapterParameter createAdapterParameter(
            String groupName, 
            String propertyName, 
            TransactionalParameter receivePar,
            Class receiveAdapter,
            TransactionalParameter sendPar,
            Class sendAdapter) {
        // These checks run only with assertions enabled; otherwise null names or parameters flow
        // on into buildParameterName and AdapterParameter.
        assert groupName != null;
        assert propertyName != null;
        assert receivePar != null;
        assert sendPar != null;
        
        String adapterParName = Parameters.buildParameterName(groupName, propertyName);
        
        // The default class is cast to both adapter interfaces below, so IdentityValueAdapter must
        // implement both.
        Class receiveAdapterClass = (receiveAdapter!= null)?receiveAdapter:IdentityValueAdapter.class;
        Class sendAdapterClass = (sendAdapter!= null)?sendAdapter:IdentityValueAdapter.class;
        
        // Two separate instances are created, even when both classes are the same, and each
        // receives the same adapter parameter name.
        final AcquiredParameterValueAdapter pvra = (AcquiredParameterValueAdapter)createInstance(receiveAdapterClass, adapterParName);
        final ParameterValueSentAdapter pvsa = (ParameterValueSentAdapter)createInstance(sendAdapterClass, adapterParName);
        
        return new AdapterParameter(adapterParName, receivePar, pvra, sendPar, pvsa);
        
         
    }
    
    public static AdapterParameter createAdapterParameterWithAdapterInstances(
            String groupName, 
            String propertyName, 
            TransactionalParameter receivePar,
            AcquiredParameterValueAdapter receiveAdapter,
            TransactionalParameter sendPar,
            ParameterValueSentAdapter sendAdapter) {
        assert groupName != null;
        assert propertyName != null;
        assert receivePar != null;
        assert sendPar != null;
        
        String adapterParName = Parameters.buildParameterName(groupName, propertyName);
        
        // Only the local arguments are replaced; the caller's references are untouched.
        if (receiveAdapter == null) {
            receiveAdapter = new IdentityValueAdapter(adapterParName);
        }
        
        if (sendAdapter == null) {
            sendAdapter = new IdentityValueAdapter(adapterParName);
        }
      
        return new AdapterParameter(adapterParName, receivePar, receiveAdapter, sendPar, sendAdapter);
        
         
    }
    
    
    
    
    
    
    /**
     * For example, a class with a public constructor taking one String receives the name built
     * from the group and property names as that argument; a missing or non-public constructor ends
     * in the NoSuchMethodException branch.
     */
    public static final Object createInstance(Class adapterClass, String viewParName) {
        Constructor cstr = null;
        try {
            cstr = adapterClass.getConstructor(new Class[] { String.class });
            return cstr.newInstance(new Object[] { viewParName });
        } catch (SecurityException e) {
            throw new IllegalArgumentException("unable to instantiate adapterClass: " + e.toString());
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("Class " + adapterClass + " must have a Constructor that accepts a String");
        } catch (InstantiationException e) {
            throw new IllegalArgumentException("Class " + adapterClass + " must be non-abstract");
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("unable to instantiate adapterClass: " + e.toString());
        } catch (InvocationTargetException e) {
            // cstr is non-null here because the constructor was found before invocation; the cause
            // is logged with its stack trace since only its string form survives in the rethrown
            // message.
            log.error("Excpetion ocurred while invoking constructor " + cstr, e.getTargetException());
            throw new IllegalArgumentException("Exception occurred in constructor " + cstr + ", original exception = "  + e.getTargetException());
        }
        
    }
    
    
    
}
