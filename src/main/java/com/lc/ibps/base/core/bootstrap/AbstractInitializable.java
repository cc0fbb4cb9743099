/*
 * Abstract contract of three values that a subclass must supply: an order, a delay and a type.
 */
package com.lc.ibps.base.core.bootstrap;

public abstract class AbstractInitializable {

	public abstract int getOrder();

	public abstract long getDelay();

	public abstract String getType();

}
