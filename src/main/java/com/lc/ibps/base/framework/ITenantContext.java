/*
 * Marker interface for a tenant context; it declares no methods.
 */
package com.lc.ibps.base.framework;

public interface ITenantContext {
}
