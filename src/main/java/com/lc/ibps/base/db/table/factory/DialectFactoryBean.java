/*
 * Turns the configured database type string into MyBatis-Plus's pagination dialect:
 * DbType.getDbType matches the name without regard to case, and DialectFactory supplies the
 * dialect for that type, e.g. mysql gives the MySQL dialect.
 */
package com.lc.ibps.base.db.table.factory;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.pagination.DialectFactory;
import com.baomidou.mybatisplus.extension.plugins.pagination.dialects.IDialect;

import org.springframework.beans.factory.FactoryBean;

public class DialectFactoryBean implements FactoryBean<IDialect> {

	private String dbType;

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	@Override
	public IDialect getObject() {
		return DialectFactory.getDialect(DbType.getDbType(dbType));
	}

	@Override
	public Class<?> getObjectType() {
		return IDialect.class;
	}

}
