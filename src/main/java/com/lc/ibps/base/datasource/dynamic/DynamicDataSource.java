/*
 * Routing data source that keeps its own reference to the target map so that callers can read it
 * back through get(); that reference stays null until setTargetDataSources runs.
 */
package com.lc.ibps.base.datasource.dynamic;

import java.util.Map;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class DynamicDataSource extends AbstractRoutingDataSource {

	private Map<Object, Object> targetDataSources;

	@Override
	public void setTargetDataSources(Map<Object, Object> targetDataSources) {
		super.setTargetDataSources(targetDataSources);
		this.targetDataSources = targetDataSources;
	}

	/**
	 * Returns the very map object that was passed to the setter.
	 */
	public Map<Object, Object> get() {
		return targetDataSources;
	}

	// No key is routed yet: the default target serves every call
	@Override
	protected Object determineCurrentLookupKey() {
		return null;
	}

}
