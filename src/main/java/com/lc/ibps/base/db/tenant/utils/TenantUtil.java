/*
 * Tenant mode is on only when com.lc.db.tenant.enabled is true; when it is unset, tenant mode is
 * off.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;

public class TenantUtil {

	public static boolean isTenantEnabled() {
		return AppUtil.getProperty("com.lc.db.tenant.enabled", Boolean.class, false);
	}

}
