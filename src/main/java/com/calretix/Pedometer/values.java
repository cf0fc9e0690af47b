/*
 * Holds the running step count shared by the service and screens.
 */
package com.calretix.Pedometer;

public class values {
	static public int Step = 0;
}
