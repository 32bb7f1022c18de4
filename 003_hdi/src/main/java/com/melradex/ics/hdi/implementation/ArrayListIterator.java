/*
 * Bidirectional cursor over a caller-supplied ArrayList that meets the same iterator contract as
 * the server-backed iterators, but entirely in memory. idx sits between elements: Next reads at
 * idx then advances, and Prev steps back then reads, so Next followed by Prev returns the same
 * element.
 */
package com.melradex.ics.hdi.implementation;

import com.melradex.ics.hdi.model.HdiException;
import com.melradex.ics.hdi.model.IIterator;

import java.util.ArrayList;

public class ArrayListIterator<T> implements IIterator<T>
{
	ArrayList<T> list;
	int idx;
	
	public ArrayListIterator(ArrayList<T> list, int idx)
	{
		this.list = list;
		this.idx = idx;
	}
	
	@Override
	public void close() throws HdiException 
	{
		
	}

	@Override
	public T Next() throws HdiException
	{
		
		try
		{
			return list.get(idx++);
		} catch (IndexOutOfBoundsException e)
		{
			// Undoes the post-increment so a failed Next leaves the cursor at the end; with size 2
			// and idx 2, idx stays 2.
			idx--;
			throw new HdiException(0, "", null); 
		}
	}
	
	@Override
	public T Prev() throws HdiException
	{
		
		try
		{
			return list.get(--idx);
		} catch (IndexOutOfBoundsException e)
		{
			// Restores idx to 0 after get(-1) fails, so hasPrev keeps returning false.
			idx++;
			throw new HdiException(0, "", null); 
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(IIterator<T> other) throws HdiException {
		if (other instanceof ArrayListIterator<?>) {
			ArrayListIterator<T> casted = (ArrayListIterator<T>) other;
			// Equal only for the same list instance at the same position; list contents are never
			// compared.
			return list == casted.list && idx == casted.idx; 
		}
		return false;
	}

	//Actually, this cannot throw
	@Override
	public boolean hasNext() 
	{
		return idx < list.size();
	}
	
	//Actually, this cannot throw
	@Override
	public boolean hasPrev() 
	{
		return idx > 0;
	}

	@Override
	public IIterator<T> makeClone() throws HdiException {
		// The clone shares the list and copies only the position.
		return new ArrayListIterator<T>(list, idx);
	}
	

}
