// Stands in for the host runtime's Java API, which is not available here: an ActionScript Array or
// Vector of a fixed length, holding its elements.
package com.adobe.fre;

import java.util.Arrays;

public class FREArray extends FREObject
{
	private final FREObject[] elements;

	private FREArray(String classType, int numElements)
	{
		super(null, classType, null);
		elements = new FREObject[numElements];
	}

	public static FREArray newArray(String classType, int numElements, boolean fixed)
	{
		return new FREArray(classType, numElements);
	}

	public int getLength()
	{
		return elements.length;
	}

	public FREObject getObjectAt(int index)
	{
		return elements[index];
	}

	public void setObjectAt(int index, FREObject value)
	{
		elements[index] = value;
	}

	@Override
	public String toString()
	{
		return Arrays.toString(elements);
	}
}
