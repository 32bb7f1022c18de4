/*
 * Static int helpers shared by the client code.
 */
package com.melradex.ics.hdi.implementation;

import java.util.List;

/**
 * Small helpers of the HDI client.
 */
public class Util
{
	public static int min(int a, int b)
	{
		return a < b ? a : b;
	}

	/**
	 * Unboxes each element in list order; a null element throws NullPointerException.
	 */
	public static int[] integerListToIntArray(List<Integer> list)
	{
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = list.get(i);
		}
		return result;
	}
}
