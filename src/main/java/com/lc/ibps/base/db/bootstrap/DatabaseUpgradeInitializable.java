package com.lc.ibps.base.db.bootstrap;

import org.redisson.api.RedissonClient;

// No upgrade scripts exist yet, so there is nothing to run
public class DatabaseUpgradeInitializable {

	public DatabaseUpgradeInitializable(RedissonClient redissonClient) {
	}

}
