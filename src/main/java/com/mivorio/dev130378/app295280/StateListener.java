/*
 * Declares no methods; implementers carry only the type.
 */
package com.mivorio.dev130378.app295280;

public interface StateListener {
}
