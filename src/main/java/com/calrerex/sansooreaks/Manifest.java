/*
 * Declares one permission-name string constant, nested as Manifest.permission.
 */
package com.calrerex.sansooreaks;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE=".permission.C2D_MESSAGE";
	}
}
