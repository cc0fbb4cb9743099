/*
 * FactoryBean for ITableOperator that takes a dialect and an index operator as well as the shared
 * table settings; getObject returns a new empty anonymous implementation on each call, and Spring
 * keeps the first one because isSingleton stays true.
 */
package com.lc.ibps.base.db.table.factory;

import com.baomidou.mybatisplus.extension.plugins.pagination.dialects.IDialect;
import com.lc.ibps.base.framework.table.IIndexOperator;
import com.lc.ibps.base.framework.table.ITableOperator;

public class TableOperatorFactoryBean extends AbstractTableFactoryBean<ITableOperator> {

	private IDialect dialect;

	private IIndexOperator indexOperator;

	public void setDialect(IDialect dialect) {
		this.dialect = dialect;
	}

	public void setIndexOperator(IIndexOperator indexOperator) {
		this.indexOperator = indexOperator;
	}

	// No table operation is called yet
	@Override
	public ITableOperator getObject() {
		return new ITableOperator() {
		};
	}

	@Override
	public Class<?> getObjectType() {
		return ITableOperator.class;
	}

}
