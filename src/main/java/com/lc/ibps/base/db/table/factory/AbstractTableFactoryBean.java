/*
 * Abstract FactoryBean holding four settings filled in by setters: the database type, a common
 * DAO, a JdbcTemplate and the shared DatabaseCommonConfig. Subclasses read these protected fields
 * in getObject or in the objects it returns, so the setters must run before those fields are used;
 * each field is null until then.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.framework.config.DatabaseCommonConfig;
import com.lc.ibps.base.framework.table.ICommonDao;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.jdbc.core.JdbcTemplate;

// The settings that DatabaseConfigure hands to each table factory
public abstract class AbstractTableFactoryBean<T> implements FactoryBean<T> {

	protected String dbType;

	protected ICommonDao<?> commonDao;

	protected JdbcTemplate jdbcTemplate;

	protected DatabaseCommonConfig databaseCommonConfig;

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public void setCommonDao(ICommonDao<?> commonDao) {
		this.commonDao = commonDao;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public void setDatabaseCommonConfig(DatabaseCommonConfig databaseCommonConfig) {
		this.databaseCommonConfig = databaseCommonConfig;
	}

}
