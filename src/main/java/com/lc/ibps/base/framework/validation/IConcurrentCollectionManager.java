/*
 * Declares no methods; both uniqueness validators receive an implementation of it in their
 * constructors.
 */
package com.lc.ibps.base.framework.validation;

public interface IConcurrentCollectionManager {
}
