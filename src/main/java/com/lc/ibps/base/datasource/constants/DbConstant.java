/*
 * Builds script folder paths per database type; mysql gives sql/auto/mysql/ddl and
 * sql/auto/mysql/dml.
 */
package com.lc.ibps.base.datasource.constants;

public class DbConstant {

	public static String getDirAutoDDLSQL(String dbType) {
		return "sql/auto/" + dbType + "/ddl";
	}

	public static String getDirAutoDMLSQL(String dbType) {
		return "sql/auto/" + dbType + "/dml";
	}

}
