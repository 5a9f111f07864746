/*
 * Records which kind of data source the player wrapper holds; NONE means unset.
 */
package com.mivorio.dev130378.app295280;

public enum DataSourceType {
	NONE,
	FILE_DESCRIPTOR,
	PATH_OR_URL,
	CONTENT_URI;
}
