/*
 * Keeps objects in an array that grows on demand and counts the filled slots. add appends, set
 * replaces an entry within the filled range, and clear empties the list.
 */
package com.game.core;

class ObjectList {
	
	final MenuCursor owner;
	protected Object elements[];
	protected int count;
	protected int growth;
	
	ObjectList(MenuCursor owner)
	{
		this(owner, 25);
	}
	
	ObjectList(MenuCursor owner, int i)
	{
		this.owner = owner;
		elements = new Object[i];
		growth = 10;
	}
	
	/**
	 * Grows by growth slots, or doubles when growth is not positive, but never below the requested
	 * size; e.g. 25 slots that need 26 become 35.
	 */
	private void ensureCapacity(int i)
	{
		int j = elements.length;
		if(i > j)
		{
			Object aobj[] = elements;
			int k;
			if(growth > 0)
				k = j + growth;
			else
				k = j * 2;
			elements = new Object[k >= i ? k : i];
			System.arraycopy(aobj, 0, elements, 0, count);
		}
	}
		
	public int size()
	{
		return count;
	}
		
	public Object get(int i)
	{
		if(i >= count)
			throw new ArrayIndexOutOfBoundsException((new StringBuilder(String.valueOf(i))).append(" >= ").append(count).toString());
		else
			return elements[i];
	}
		
	public void add(Object obj)
	{
		ensureCapacity(count + 1);
		elements[count++] = obj;
	}
	
	public void set(Object obj, int i)
	{
		if(i >= count)
			throw new ArrayIndexOutOfBoundsException((new StringBuilder(String.valueOf(i))).append(" >= ").append(count).toString());
		if(i < 0)
		{
			throw new ArrayIndexOutOfBoundsException(i);
		}
		else
		{
			elements[i] = obj;
			return;
		}
	}
	
	/**
	 * Nulls the filled slots so the list holds no references, while the array keeps its capacity.
	 */
	public void clear()
	{
		for(int i = 0; i < count; i++)
			elements[i] = null;

		count = 0;
	}
	
}
