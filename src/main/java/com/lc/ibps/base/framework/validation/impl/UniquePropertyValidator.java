/*
 * Holds the IConcurrentCollectionManager given at construction; the application test expects a new
 * instance from every getBean lookup, that is, prototype scope.
 */
package com.lc.ibps.base.framework.validation.impl;

import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

public class UniquePropertyValidator {

	private final IConcurrentCollectionManager concurrentCollectionManager;

	public UniquePropertyValidator(IConcurrentCollectionManager concurrentCollectionManager) {
		this.concurrentCollectionManager = concurrentCollectionManager;
	}

}
