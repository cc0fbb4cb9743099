/*
 * MybatisPlusInterceptor subclass whose only content is its @Intercepts list. The list covers the
 * statement handler's prepare and getBoundSql calls, the executor's update call and both forms of
 * its query call, so inner interceptors added to this interceptor are reached on those calls.
 */
package com.lc.ibps.base.db.mybatisplus;

import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;

import java.sql.Connection;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;

// MyBatis reads @Intercepts from the concrete class only, so the parent's signatures are repeated
@Intercepts({
	// Each signature must name the method's exact parameter types; a list that matches no method
	// makes MyBatis fail when it wraps the target.
	@Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class, Integer.class }),
	@Signature(type = StatementHandler.class, method = "getBoundSql", args = {}),
	@Signature(type = Executor.class, method = "update", args = { MappedStatement.class, Object.class }),
	@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class }),
	@Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class, CacheKey.class, BoundSql.class }) })
public class MybatisPlusInnerInterceptor extends MybatisPlusInterceptor {
}
