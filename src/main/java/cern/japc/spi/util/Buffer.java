package cern.japc.spi.util;

import java.util.Iterator;

/**
 * Restricted insetion/access data back end/ holding up value information.
 */
public interface Buffer<T>
{
	/**
	 * Gets last inserted value
	 * @return value, null otherwise
	 */
	T getLastValue();
	/**
	 * Inserts a value to buffer 
	 * @param value 
	 * @return true if valued has been insert or ignored
	 */
	boolean add(T value);
	/** Gets iterator for inserted values */
	Iterator<T> iterator();
}
