/*
 * FactoryBean for IIndexOperator that takes a dialect as well as the shared table settings;
 * getObject returns a new empty anonymous implementation, which Spring keeps because isSingleton
 * stays true.
 */
package com.lc.ibps.base.db.table.factory;

import com.baomidou.mybatisplus.extension.plugins.pagination.dialects.IDialect;
import com.lc.ibps.base.framework.table.IIndexOperator;

public class IndexOperatorFactoryBean extends AbstractTableFactoryBean<IIndexOperator> {

	private IDialect dialect;

	public void setDialect(IDialect dialect) {
		this.dialect = dialect;
	}

	// No index operation is called yet
	@Override
	public IIndexOperator getObject() {
		return new IIndexOperator() {
		};
	}

	@Override
	public Class<?> getObjectType() {
		return IIndexOperator.class;
	}

}
