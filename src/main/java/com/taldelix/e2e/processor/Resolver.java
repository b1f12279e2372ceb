/*
 * Single-entry contract for running a resolution pass, implemented by DependencyResolver.
 */
package com.taldelix.e2e.processor;

public interface Resolver {
	
	public void resolve();
	
}
