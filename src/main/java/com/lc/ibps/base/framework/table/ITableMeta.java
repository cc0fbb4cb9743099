package com.lc.ibps.base.framework.table;

public interface ITableMeta {

	// True when the current database holds no table
	boolean isEmpty();

}
