/*
 * Immutable holder pairing a build date string with a product version string, both fixed once by
 * the constructor.
 */
package com.solletia.ss;

public class ApplicationInfo {
	private final String buildDate;
	private final String productVersion;
	
	public ApplicationInfo(String buildDate, String productVersion) {
		this.buildDate = buildDate;
		this.productVersion = productVersion;
	}
	
	public String getBuildDate() {
		return buildDate;
	}
	
	public String getProductVersion() {
		return productVersion;
	}
}
