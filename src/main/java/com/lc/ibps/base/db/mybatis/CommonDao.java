/*
 * Generic ICommonDao implementation with no members; it only fills the interface type.
 */
package com.lc.ibps.base.db.mybatis;

import com.lc.ibps.base.framework.table.ICommonDao;

public class CommonDao<T> implements ICommonDao<T> {
}
