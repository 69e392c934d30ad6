/*
 * Describes an installed bundle by id, location and state, and updates it.
 */
package com.dorvato.android;

import java.io.InputStream;

public interface Bundle {
	
	long getBundleId();
	
	String getLocation();
	
	int getState();
	
	void update(InputStream in) throws BundleException;
}
