/*
 * STAND-IN: Aspose.Email's licence class. Aspose.Email is not served by a public registry and
 * its licence cannot be had, so this stand-in always refuses a licence. See README, "Stand-ins".
 */
package com.aspose.email;

import java.io.InputStream;

/**
 * The Aspose.Email licence: setLicense refuses every licence.
 */
public class License {

	public void setLicense(InputStream licenseStream) {
		throw new IllegalStateException("Aspose.Email is not available: the licence is refused (stand-in).");
	}
}
