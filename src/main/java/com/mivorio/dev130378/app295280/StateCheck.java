/*
 * Single-method contract for asking an object whether it is ready.
 */
package com.mivorio.dev130378.app295280;

public interface StateCheck
{
	boolean isReady();
}
