/*
 * Holds the IConcurrentCollectionManager and the JdbcTemplateProvider that it is built with. Like
 * UniquePropertyValidator, the application test expects a new instance from every getBean lookup.
 */
package com.lc.ibps.base.framework.validation.map;

import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

public class MapUniquePropertyValidator {

	private final IConcurrentCollectionManager concurrentCollectionManager;

	private final JdbcTemplateProvider jdbcTemplateProvider;

	public MapUniquePropertyValidator(IConcurrentCollectionManager concurrentCollectionManager, JdbcTemplateProvider jdbcTemplateProvider) {
		this.concurrentCollectionManager = concurrentCollectionManager;
		this.jdbcTemplateProvider = jdbcTemplateProvider;
	}

}
