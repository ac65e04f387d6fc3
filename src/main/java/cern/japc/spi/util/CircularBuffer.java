package cern.japc.spi.util;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements a simple fixed size circular buffer, being initialized with a given capacity (the default is 10). 
 */
public class CircularBuffer<T> 
	extends AbstractCollection<T>	
	implements Buffer<T>, Serializable
{
	private static final long serialVersionUID = -6857487239717402146L;

	/** Backend storage */ 
	private List<T> buffer;
	/** Last insertion point */
	private int lastInserted = -1;
	/** Storage capacity */ 
	private final int capacity;
	
	public CircularBuffer()
	{
		this(10);
	}
	
	public CircularBuffer(int capacity)
	{
		this.capacity = capacity;
		buffer = new ArrayList<T>();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#size()
	 */
	public int size()
	{
		return buffer.size();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#isEmpty()
	 */
	public boolean isEmpty() 
	{
		return lastInserted == -1;
	}

		/**
		 * Gets last inserted value
		 * @return value, null otherwise
		 */
		public T getLastValue()
		{
			if (lastInserted == -1)
			{
				return null;
			}
			return buffer.get(lastInserted);
		}
		
		/**
		 * Inserts a value to buffer 
		 * @param value 
		 * @return true if valued has been insert or ignored
		 */
		public boolean add(T value)
		{
			if (lastInserted == -1)
			{
				lastInserted = 0;
			}
			else
			{
				// The index cycles through 0 to capacity-1; a capacity of 0 or 1 keeps a single
				// value at index 0.
				if (lastInserted >= (capacity-1))
				{
					lastInserted = 0; 
				}
				else
				{
					lastInserted++;
				}
			}
			
			try
			{
				// While the buffer is filling, the index equals the list size, so set throws and
				// the value is appended; after that it overwrites. With capacity 3, a, b and c
				// fill indexes 0 to 2, then d replaces a, giving [d, b, c].
				buffer.set(lastInserted, value);
			}
			catch (IndexOutOfBoundsException x)
			{
				buffer.add(lastInserted, value);
			}
			
			return true;
		}
		
		/** Gets iterator for inserted values */
		public Iterator<T> iterator()
		{
			// Iterates in storage order, which is no longer insertion order once the buffer has
			// wrapped.
			return buffer.iterator();
		}

}
