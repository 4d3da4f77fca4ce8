package com.obvora.geometry;

/**
 * Provides arithmetic operations for manipulating float arrays.
 */
public class ArrayMath
{
	/**
	 * Computes the dot product between two vectors laid out contiguously in a
	 * floating point array. For efficiency, this method is provided without the
	 * safety buffer overflow checking.
	 * @param lhs Float array containing left side value.
	 * @param lhsoffset Offset from start of lhs.
	 * @param rhs Float array containing right side value.
	 * @param rhsoffset Offset from start of rhs.
	 * @param len Length of each vector.
	 * @return The dot product.
	 */
	public static float dot(final float[] lhs, final int lhsoffset,
		final float[] rhs, final int rhsoffset, final int len)
	{
		// An index out of range still throws ArrayIndexOutOfBoundsException; there is only no
		// check up front. A len of zero or less returns 0.
		float result = 0.0f;

		for (int i = 0; i < len; i++)
		{
			result += lhs[lhsoffset + i] * rhs[rhsoffset + i];
		}
		return result;
	}

	/**
	 * Perform scaling operation on an array whose elements are laid out
	 * contiguously in a floating point array. For efficiency, this method is
	 * provided without the safety buffer overflow checking.
	 * @param factor Amount to scale.
	 * @param in Array containing data.
	 * @param offset Offset within array to start.
	 * @param len Number of elements to scale.
	 */
	public static void scale(final float factor, final float[] in,
		final int offset, final int len)
	{
		for (int i = 0; i < len; i++)
		{
			// Elements before a bad index are already scaled when the exception is thrown.
			in[offset + i] = factor * in[offset + i];
		}
	}

	/**
	 * Performs vector addition on two float arrays and storing the result in a
	 * third. This method provided for efficiency and is provided without safety
	 * buffer overflow checking.
	 * @param out Output array. May be one of the inputs.
	 * @param outoffset Offset within output array to start.
	 * @param lhs Float array containing left side values.
	 * @param lhsoffset Offset within left array to start.
	 * @param rhs Float array containing right side values.
	 * @param rhsoffset Offset within right array to start.
	 * @param len Number of elements to add.
	 */
	public static void add(final float[] out, final int outoffset,
		final float[] lhs, final int lhsoffset, final float[] rhs,
		final int rhsoffset, final int len)
	{
		for (int i = 0; i < len; i++)
		{
			// Each element is read before its own output is written, so out may coincide exactly
			// with an input range. An output range shifted forward into an input reads values
			// already overwritten.
			out[outoffset + i] = lhs[lhsoffset + i] + rhs[rhsoffset + i];
		}
	}

	/**
	 * Performs vector subtraction on two float arrays and storing the result in
	 * a third. This method provided for efficiency and is provided without
	 * safety buffer overflow checking.
	 * @param out Output array. May be one of the inputs.
	 * @param outoffset Offset within output array to start.
	 * @param lhs Float array containing left side values.
	 * @param lhsoffset Offset within left array to start.
	 * @param rhs Float array containing right side values.
	 * @param rhsoffset Offset within right array to start.
	 * @param len Number of elements to subtract.
	 */
	public static void subtract(final float[] out, final int outoffset,
		final float[] lhs, final int lhsoffset, final float[] rhs,
		final int rhsoffset, final int len)
	{
		for (int i = 0; i < len; i++)
		{
			// Same aliasing rule as add; a len of zero or less leaves out untouched.
			out[outoffset + i] = lhs[lhsoffset + i] - rhs[rhsoffset + i];
		}
	}
}
