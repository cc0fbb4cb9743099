/*
 * Registered as a Spring component, so one instance is available wherever an
 * IConcurrentCollectionManager is injected.
 */
package com.lc.ibps.base.framework.validation.impl;

import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

import org.springframework.stereotype.Component;

@Component
public class DefaultConcurrentCollectionManager implements IConcurrentCollectionManager {
}
