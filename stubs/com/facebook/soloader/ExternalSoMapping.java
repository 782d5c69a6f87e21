// Stand-in for SoLoader's ExternalSoMapping.
package com.facebook.soloader;

public interface ExternalSoMapping {
}
