/*
 * Creates the database schema and loads seed data at startup when the table metadata reports an
 * empty database. The constructor stores its collaborators and immediately calls initialize, so
 * the work runs while the bean is being built. initialize skips everything in tenant mode or when
 * the enable property is false. Otherwise execute takes a Redisson lock keyed by application name
 * and runs every DDL file, then every DML file, from directories chosen by the current database
 * type. Each file goes through a JDBC connection and Spring's ScriptUtils, and any failure is
 * rethrown as BaseException.
 */
package com.lc.ibps.base.db.bootstrap;

import cn.hutool.core.io.FileUtil;
import cn.hutool.core.util.URLUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.bootstrap.AbstractInitializable;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.datasource.constants.DbConstant;
import com.lc.ibps.base.datasource.dynamic.DynamicDataSource;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.resource.StringResource;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.jdbc.datasource.init.ScriptUtils;

/**
 * <pre>
 * Description: 数据库初始化
 *
 * <pre>
 */
public class DatabaseInitializable extends AbstractInitializable {

	private final static Logger logger = LoggerFactory.getLogger(DatabaseInitializable.class);

	/**
	 * Its isEmpty answer decides whether any script runs at all.
	 */
	private ITableMeta tableMeta;

	private JdbcTemplate jdbcTemplate;
	
	private Environment env;

	private RedissonClient redissonClient;
	
	public DatabaseInitializable() {

		if (logger.isDebugEnabled()) {
			logger.debug(getClass().getSimpleName() + " init...");
		}

	}

	/**
	 * All four arguments must be non-null, because initialize is called at the end and uses each
	 * of them.
	 */
	public DatabaseInitializable(Environment env, ITableMeta tableMeta, JdbcTemplate jdbcTemplate, RedissonClient redissonClient) {

		if (logger.isDebugEnabled()) {
			logger.debug(getClass().getSimpleName() + " init...");
		}

		// Logs the JDBC URL of a Hikari pool, or of each Hikari pool inside a DynamicDataSource
		// map. Any exception here is logged and swallowed so that construction continues.
		DataSource ds = jdbcTemplate.getDataSource();
		try {
			logger.warn("------>debug");
			if(ds instanceof HikariDataSource){
				HikariDataSource hds = (HikariDataSource)ds;
				logger.warn("------>" + hds.getJdbcUrl());
			}else if(ds instanceof DynamicDataSource){
				DynamicDataSource dds = (DynamicDataSource)ds;
				Map<Object,Object> dsMap = dds.get();
				for(Map.Entry<Object, Object> entry : dsMap.entrySet()){
					logger.warn("------>key is : {}, value is : {}", entry.getKey(), entry.getValue());
					if(entry.getValue() instanceof HikariDataSource){
						HikariDataSource hds = (HikariDataSource)entry.getValue();
						logger.warn("------>" + hds.getJdbcUrl());
					}
				}
			}
		} catch (Exception e) {
			logger.error("--------" + e.getMessage(), e);
		}

		// The fields must be assigned before initialize, which reads env, redissonClient and
		// tableMeta.
		this.env = env;
		this.redissonClient = redissonClient;
		this.tableMeta = tableMeta;
		this.jdbcTemplate = jdbcTemplate;
		initialize();
	}

	@Override
	public int getOrder() {
		return 0;
	}

	@Override
	public long getDelay() {
		return -1;
	}

	@Override
	public String getType() {
		return "database";
	}
	
	public boolean isEnabled() {
		// Defaults to true when the property is absent.
		return env.getProperty("com.lc.db.mybatis.database.initialize.enabled", Boolean.class, true);
	}

	public void initialize() {

		if (logger.isDebugEnabled()) {
			logger.debug("Initialize database ...");
		}

		// saas开启 或者 未启用初始化时不进行初始化
		if (TenantUtil.isTenantEnabled() || !isEnabled()) {
			return;
		}
		
		execute();
	}
	
	private void execute() {
		boolean isLocked = false;
		// For spring.application.name "demo" the key is "database.auto.create.demo"; if the
		// property is missing, string concatenation yields "database.auto.create.null".
		String key = "database.auto.create." + env.getProperty("spring.application.name");
		RLock rLock = redissonClient.getLock(key);
		try {
			// Redisson's tryLock(long, TimeUnit) treats this value as the maximum wait for the
			// lock, 5000 ms by default.
			long expireTime = env.getProperty("com.lc.db.mybatis.database.initialize.expire-time", Long.class, 5000L);
			isLocked = rLock.tryLock(expireTime, TimeUnit.MILLISECONDS);
			
			// 通过获取加锁的返回值来判断，是否获得了锁
            if (!isLocked || !tableMeta.isEmpty()) {
            	return;
            }
			
			logger.warn("Initialize database cannot work under IDE environment!!!");
			if (logger.isDebugEnabled()) {
				logger.debug("Starting to initialize database------------------>");
			}
			
			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					return FileUtil.isFile(file);
				}
			};

			String dirCreate = DbConstant.getDirAutoDDLSQL(DbUtil.getCurDBtype());
			URL url = URLUtil.getURL(dirCreate);
			if (null == url) {
				return;
			}
			if(logger.isInfoEnabled())
				logger.info("Dir of create table sql {}.", url.getFile());
			// The URL is turned into a plain file path, so if the directory is packed inside a jar
			// the File does not exist and the else branch returns without running anything.
			File dirCreateFile = new File(url.getFile());
			if (FileUtil.exist(dirCreateFile) && FileUtil.isDirectory(dirCreateFile)) {
				File[] createFiles = dirCreateFile.listFiles(filter);
				if (createFiles == null) {
					return;
				}
				// A failing file aborts the loop through the exception; the files already executed
				// are not rolled back.
				for (File createFile : createFiles) {
					execute(createFile);
					if(logger.isInfoEnabled())
						logger.info("Execute ddl sql file {} success.", createFile.getAbsolutePath());
				}

				String dirInsert = DbConstant.getDirAutoDMLSQL(DbUtil.getCurDBtype());
				if(logger.isInfoEnabled())
					logger.info("Dir of insert data sql {}.", dirInsert);
				// If the DML directory cannot be resolved or listed, the method returns with the
				// DDL already applied.
				url = URLUtil.getURL(dirInsert);
				if (null == url) {
					return;
				}
				final File dirInsertFile = new File(url.getFile());
				if (FileUtil.exist(dirInsertFile) && FileUtil.isDirectory(dirInsertFile)) {
					File[] insertFiles = dirInsertFile.listFiles(filter);
					if (null == insertFiles) {
						return;
					}
					for (File insertFile : insertFiles) {
						execute(insertFile);
						if(logger.isInfoEnabled())
							logger.info("Execute dml sql file {} success.", insertFile.getAbsolutePath());
					}
				}

				if(logger.isInfoEnabled())
					logger.info("Ending of initialize database------------------>");
			} else {
				return;
			}
		} catch (Exception e) {
			// Any failure, including an interrupted lock wait, is wrapped so that it propagates
			// out of the constructor and fails bean creation.
			throw new BaseException(e);
		} finally {
			// Unlocks only when tryLock succeeded, since unlocking a lock not held by this thread
			// throws.
			if (isLocked) {
				rLock.unlock();
			}
		}
		
	}

	/**
	 * Reads the whole file as UTF-8 and hands it to ScriptUtils, which splits it into statements
	 * using its default separator and runs them on one connection. The connection is released in
	 * finally; releaseConnection ignores a null connection, which covers a failure before
	 * getConnection.
	 */
	private void execute(File sqlFile) throws SQLException, FileNotFoundException {
		Connection connection = null;
		DataSource ds = null;
		try {
			ds = jdbcTemplate.getDataSource();
			if (BeanUtils.isEmpty(jdbcTemplate.getDataSource())) {
				throw new BaseException("DataSource is null.");
			}
			connection = ds.getConnection();
			String templateScript = FileUtils.readFileToString(sqlFile, "UTF-8");
			Resource resource = new StringResource(templateScript);
			ScriptUtils.executeSqlScript(connection, resource);
		} catch (Exception e) {
			throw new BaseException(StateEnum.ERROR_SQL_INITIALIZE.getCode(), StateEnum.ERROR_SQL_INITIALIZE.getText(),  e);
		} finally {
			DataSourceUtils.releaseConnection(connection,ds);
		}
	}
}
