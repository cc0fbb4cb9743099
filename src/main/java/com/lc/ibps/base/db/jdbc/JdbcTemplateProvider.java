/*
 * Wraps one JdbcTemplate, fixed at construction; MapUniquePropertyValidator receives an instance
 * of it.
 */
package com.lc.ibps.base.db.jdbc;

import org.springframework.jdbc.core.JdbcTemplate;

public class JdbcTemplateProvider {

	private final JdbcTemplate jdbcTemplate;

	public JdbcTemplateProvider(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

}
