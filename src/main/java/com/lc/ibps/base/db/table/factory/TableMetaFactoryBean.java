/*
 * Produces an ITableMeta whose isEmpty borrows a connection through the JdbcTemplate and asks its
 * metadata for objects of type TABLE in the connection's current catalog and schema.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.framework.table.ITableMeta;

import java.sql.Connection;
import java.sql.ResultSet;

public class TableMetaFactoryBean extends AbstractTableFactoryBean<ITableMeta> {

	@Override
	public ITableMeta getObject() {
		return () -> jdbcTemplate.execute((Connection connection) -> {
			try (ResultSet tables = connection.getMetaData().getTables(connection.getCatalog(), connection.getSchema(), "%", new String[] { "TABLE" })) {
				// The database counts as empty when the first next() finds no row.
				return !tables.next();
			}
		});
	}

	@Override
	public Class<?> getObjectType() {
		return ITableMeta.class;
	}

}
