// Stand-in for the platform SDK's HSPMappingType.
package com.ixrorio.hsp;

/**
 * Kind of account that HSPCore.requestMappingToAccount links; without one, the Ixrorio ID.
 */
public enum HSPMappingType {
	EMAIL
}
