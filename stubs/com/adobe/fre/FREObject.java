// Stands in for the host runtime's Java API, which is not available here. A value holds what it was
// made from; an ActionScript object keeps its class name and constructor arguments. An object whose
// ActionScript class has methods is made by the host as a subclass that answers callMethod.
package com.adobe.fre;

import java.util.Arrays;

public class FREObject
{
	private final Object value;
	private final String className;
	private final FREObject[] constructorArgs;

	protected FREObject(Object valueIn, String classNameIn, FREObject[] constructorArgsIn)
	{
		value = valueIn;
		className = classNameIn;
		constructorArgs = constructorArgsIn;
	}

	public static FREObject newObject(String value) throws FREWrongThreadException
	{
		return new FREObject(value, null, null);
	}

	public static FREObject newObject(int value) throws FREWrongThreadException
	{
		return new FREObject(value, null, null);
	}

	public static FREObject newObject(String className, FREObject[] constructorArgs)
	{
		return new FREObject(null, className, constructorArgs == null ? null : constructorArgs.clone());
	}

	/** Throws ClassCastException when the value is not a String. */
	public String getAsString()
	{
		return (String) value;
	}

	/** Throws ClassCastException when the value is not an int. */
	public int getAsInt()
	{
		return (Integer) value;
	}

	public FREObject callMethod(String methodName, FREObject[] methodArgs)
	{
		throw new IllegalStateException(this + " has no method " + methodName);
	}

	@Override
	public String toString()
	{
		if (className == null)
		{
			return String.valueOf(value);
		}
		String args = constructorArgs == null ? "" : Arrays.toString(constructorArgs);
		return className + "(" + (args.isEmpty() ? "" : args.substring(1, args.length() - 1)) + ")";
	}
}
