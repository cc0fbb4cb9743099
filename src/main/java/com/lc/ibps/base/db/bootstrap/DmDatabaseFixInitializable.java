package com.lc.ibps.base.db.bootstrap;

import org.redisson.api.RedissonClient;

// No fixes for DM databases exist yet, so there is nothing to run
public class DmDatabaseFixInitializable {

	public DmDatabaseFixInitializable(RedissonClient redissonClient) {
	}

}
