/*
 * Starts separate contexts on fresh MariaDB databases to check the SQL initialisation at start.
 * The scripts must run once into an empty database, and nothing must run in tenant mode, when
 * initialisation is disabled, or while another client holds the Redis lock. A failing script must
 * abort start with the ERROR_SQL_INITIALIZE code and text.
 */
package com.lc.ibps;

import static com.lc.ibps.TestDatabase.fresh;
import static com.lc.ibps.TestDatabase.start;
import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.catchThrowable;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.framework.table.ITableMeta;

import org.junit.jupiter.api.Test;
import org.redisson.Redisson;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

class DatabaseInitializableTest {

	@Test
	void runsScriptsOnceIntoEmptyDatabase() throws Exception {
		String url = fresh("ibps_init");
		// A second start finds the tables and runs nothing again
		for (int i = 0; i < 2; i++) {
			try (ConfigurableApplicationContext context = start(url)) {
				assertThat(context.getBean(JdbcTemplate.class).queryForObject("select count(*) from demo", Integer.class)).isEqualTo(5);
			}
		}
	}

	@Test
	void skipsInTenantModeWhenDisabledOrLocked() throws Exception {
		// Each case starts on its own fresh database and expects ITableMeta to find no table,
		// meaning that no script ran.
		assertStartsEmpty("ibps_tenant", "com.lc.db.tenant.enabled=true");
		assertStartsEmpty("ibps_disabled", "com.lc.db.mybatis.database.initialize.enabled=false");
		// A second Redisson client holds the same named lock for the whole start; with expire-time
		// set to 100, start still completes and the database stays empty.
		Config config = new Config();
		config.useSingleServer().setAddress("redis://127.0.0.1:6379");
		RedissonClient other = Redisson.create(config);
		RLock lock = other.getLock("database.auto.create.back-end");
		lock.lock();
		try {
			assertStartsEmpty("ibps_locked", "com.lc.db.mybatis.database.initialize.expire-time=100");
		} finally {
			// Unlocking in finally keeps a failed assertion from leaving the lock held for other
			// tests.
			lock.unlock();
			other.shutdown();
		}
	}

	@Test
	void failingScriptStopsStart() throws Exception {
		// With mariadb as dbType, the initializer uses the sql/auto/mariadb folders, and the test
		// expects their scripts to fail.
		Throwable e = catchThrowable(() -> start(fresh("ibps_fail"), "db.dbType=mariadb"));
		// Walks the cause chain down to the first BaseException, which Spring wraps in its own
		// start-up errors.
		while (!(e instanceof BaseException)) {
			e = e.getCause();
		}
		assertThat(e).hasMessage(StateEnum.ERROR_SQL_INITIALIZE.getText());
		assertThat(((BaseException) e).getCode()).isEqualTo(StateEnum.ERROR_SQL_INITIALIZE.getCode());
	}

	/**
	 * An empty database after start means that the initializer skipped its scripts.
	 */
	private static void assertStartsEmpty(String database, String property) throws Exception {
		try (ConfigurableApplicationContext context = start(fresh(database), property)) {
			assertThat(context.getBean(ITableMeta.class).isEmpty()).isTrue();
		}
	}

}
