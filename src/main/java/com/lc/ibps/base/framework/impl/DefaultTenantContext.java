/*
 * Implements ITenantContext, which declares no methods, so this class adds no behaviour.
 */
package com.lc.ibps.base.framework.impl;

import com.lc.ibps.base.framework.ITenantContext;

public class DefaultTenantContext implements ITenantContext {
}
