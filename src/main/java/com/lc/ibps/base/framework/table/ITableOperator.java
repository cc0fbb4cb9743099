/*
 * Declares no methods, so TableOperatorFactoryBean's anonymous implementation needs no body.
 */
package com.lc.ibps.base.framework.table;

public interface ITableOperator {
}
