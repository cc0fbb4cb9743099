/*
 * Spring configuration for the data layer, active unless com.lc.db.mybatis.enabled is set to
 * something other than true. It builds a JdbcTemplate and a MyBatis session factory that carries a
 * MyBatis-Plus interceptor and meta-object handler. On top of these sit factory beans for dialect,
 * table metadata, index and table operators, all keyed on db.dbType with a default of mysql. The
 * three startup initializers use DependsOn so that the caches, Redisson client and table metadata
 * exist before their constructors run. Failures while building several beans end the JVM with
 * status -1 instead of propagating.
 */
package com.lc.ibps.base.db.config;

import com.alibaba.druid.filter.stat.StatFilter;
import com.baomidou.mybatisplus.core.config.GlobalConfig;
import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.db.bootstrap.DatabaseInitializable;
import com.lc.ibps.base.db.bootstrap.DatabaseUpgradeInitializable;
import com.lc.ibps.base.db.bootstrap.DmDatabaseFixInitializable;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.listener.DataSourceInitListener;
import com.lc.ibps.base.db.mybatis.CommonDao;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.db.mybatis.spring.IbpsMybatisSqlSessionFactoryBean;
import com.lc.ibps.base.db.mybatis.spring.MybatisMapperRefresh;
import com.lc.ibps.base.db.mybatisplus.CustomMetaObjectHandler;
import com.lc.ibps.base.db.mybatisplus.MybatisPlusInnerInterceptor;
import com.lc.ibps.base.db.mybatisplus.MybatisPlusPaginationInnerInterceptor;
import com.lc.ibps.base.db.table.factory.DialectFactoryBean;
import com.lc.ibps.base.db.table.factory.IndexOperatorFactoryBean;
import com.lc.ibps.base.db.table.factory.TableMetaFactoryBean;
import com.lc.ibps.base.db.table.factory.TableOperatorFactoryBean;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.ITenantContext;
import com.lc.ibps.base.framework.config.DatabaseCommonConfig;
import com.lc.ibps.base.framework.impl.DefaultTenantContext;
import com.lc.ibps.base.framework.table.ICommonDao;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidator;
import com.lc.ibps.base.framework.validation.map.MapUniquePropertyValidator;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.session.SqlSessionFactory;
import org.mybatis.spring.SqlSessionTemplate;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * <pre>
 * Description: 数据库配置
 *
 * <pre>
 */
@Configuration
@ConditionalOnProperty(prefix = "com.lc.db.mybatis", name = "enabled", havingValue = "true", matchIfMissing = true)
public class DatabaseConfigure {

	private Environment env;

	@Autowired
	public DatabaseConfigure(Environment env) {
		this.env = env;
	}
	
	@Bean
	public DataSourceInitListener dataSourceInitListener() {
    	return new DataSourceInitListener();
    }
	
	/**
	 * Before wrapping the data source, logs its URL at warn level if it is a Hikari pool; any
	 * error there is logged and ignored.
	 */
	@Bean
	public JdbcTemplate jdbcTemplate(DataSource dataSource) {
		Logger logger = LoggerFactory.getLogger(getClass());
		try {
			logger.warn("------>debug");
			if(dataSource instanceof HikariDataSource){
				HikariDataSource hds = (HikariDataSource)dataSource;
				logger.warn("------>" + hds.getJdbcUrl());
			}
		} catch (Exception e) {
			logger.error("--------" + e.getMessage(), e);
		}
		return new JdbcTemplate(dataSource);
	}

	/**
	 * DependsOn appUtil so that application lookups are ready before the factory is created. The
	 * MyBatis-Plus interceptor and the meta-object handler are attached through the plugin list
	 * and GlobalConfig.
	 */
	@Bean
	@DependsOn("appUtil")
	public IbpsMybatisSqlSessionFactoryBean sqlSessionFactory(DataSource dataSource, MetaObjectHandler customMetaObjectHandler) {
		IbpsMybatisSqlSessionFactoryBean factory = new IbpsMybatisSqlSessionFactoryBean();
		factory.setDataSource(dataSource);
		factory.setPlugins(new Interceptor[]{mybatisPlusInterceptor()});
		GlobalConfig globalConfig = new GlobalConfig();
		globalConfig.setBanner(false);
		globalConfig.setMetaObjectHandler(customMetaObjectHandler);
		factory.setGlobalConfig(globalConfig);
		Resource configLocation = null;
		Resource [] mappingAllLocation = null;
		try {

			// 底层sql统一在一个文件中
			final String mappingAllName = "conf/ibps-mapping-all.xml";
			// All shared SQL mappings come from this one classpath file, which is always set,
			// whatever the tenant mode.
			mappingAllLocation = new Resource[]{new ClassPathResource(mappingAllName)};
            factory.setMappingAllLocation(mappingAllLocation);
            // Tenant mode decides which of the two MyBatis config files is used; both are resolved
            // from the classpath.
            if(TenantUtil.isTenantEnabled()){
				final String saasBaseDbConfigName = "conf/ibps-saas-base-db-config.xml";
	            configLocation = new ClassPathResource(saasBaseDbConfigName);
			}else{
				final String baseDbConfigName = "conf/ibps-base-db-config.xml";
				configLocation = new ClassPathResource(baseDbConfigName);
			}
            factory.setConfigLocation(configLocation);
		} catch (Exception e) {
			System.exit(-1);
		}
		return factory;
	}

	@Bean
	public SqlSessionTemplate sqlSessionTemplate(IbpsMybatisSqlSessionFactoryBean sqlSessionFactory) {
		try {
			// getObject builds the SqlSessionFactory from the bean configured above; if that fails
			// the JVM exits, so the null return is reached only if exit does not stop the thread.
			return new SqlSessionTemplate(sqlSessionFactory.getObject());
		} catch (Exception e) {
			System.exit(-1);
		}
		return null;
	}

	/**
	 * The DependsOn list matters because the DatabaseInitializable constructor runs the whole
	 * initialization at once; tableMeta here is the bean produced by TableMetaFactoryBean.
	 */
	@Bean
	@DependsOn({ "j2CacheUtil", "appUtil", "tableMeta", "uniqueHandlerValidator", "redissonClient"})
	public DatabaseInitializable databaseInitializable(ITableMeta tableMeta,  JdbcTemplate jdbcTemplate, RedissonClient redissonClient) {
		return new DatabaseInitializable(env, tableMeta, jdbcTemplate, redissonClient);
	}
	
	@Bean
	@DependsOn({ "j2CacheUtil", "dataSourceDef", "uniqueHandlerValidator", "redissonClient" })
	public DatabaseUpgradeInitializable databaseUpgradeInitializable(RedissonClient redissonClient) {
		return new DatabaseUpgradeInitializable(redissonClient);
	}
	
	@Bean
	@DependsOn({ "j2CacheUtil", "dataSourceDef", "uniqueHandlerValidator", "redissonClient" })
	public DmDatabaseFixInitializable dmDatabaseFixInitializable(RedissonClient redissonClient) {
		return new DmDatabaseFixInitializable(redissonClient);
	}

	@Bean
	@ConditionalOnMissingBean(ICommonDao.class)
	public CommonDao<?> commonDao() {
		return new CommonDao<Object>();
	}

	@Bean
	public DialectFactoryBean dialect() {
		DialectFactoryBean factory = new DialectFactoryBean();
		// The same db.dbType lookup, with default mysql, is repeated in each table factory so that
		// all of them agree on the database type.
		String dbType = env.getProperty("db.dbType", "mysql");
		factory.setDbType(dbType);
		return factory;
	}

	@Bean
	public TableMetaFactoryBean tableMeta(JdbcTemplate jdbcTemplate, ICommonDao<?> commonDao, DatabaseCommonConfig databaseCommonConfig) {
		TableMetaFactoryBean factory = new TableMetaFactoryBean();
		String dbType = env.getProperty("db.dbType", "mysql");
		factory.setDbType(dbType);
		factory.setCommonDao(commonDao);
		factory.setJdbcTemplate(jdbcTemplate);
		factory.setDatabaseCommonConfig(databaseCommonConfig);
		return factory;
	}

	@Bean
	public IndexOperatorFactoryBean indexOperator(JdbcTemplate jdbcTemplate, ICommonDao<?> commonDao, DialectFactoryBean dialect, DatabaseCommonConfig databaseCommonConfig) {
		IndexOperatorFactoryBean factory = new IndexOperatorFactoryBean();
		String dbType = env.getProperty("db.dbType", "mysql");
		factory.setDbType(dbType);
		factory.setCommonDao(commonDao);
		factory.setJdbcTemplate(jdbcTemplate);
		factory.setDatabaseCommonConfig(databaseCommonConfig);
		try {
			// The dialect product is taken directly from its factory bean; failure ends the JVM
			// with status -1.
			factory.setDialect(dialect.getObject());
		} catch (Exception e) {
			System.exit(-1);
		}
		return factory;
	}

	@Bean
	public TableOperatorFactoryBean tableOperator(JdbcTemplate jdbcTemplate, ICommonDao<?> commonDao, DialectFactoryBean dialect, IndexOperatorFactoryBean indexOperator, DatabaseCommonConfig databaseCommonConfig) {
		TableOperatorFactoryBean factory = new TableOperatorFactoryBean();
		String dbType = env.getProperty("db.dbType", "mysql");
		factory.setDbType(dbType);
		factory.setCommonDao(commonDao);
		factory.setJdbcTemplate(jdbcTemplate);
		factory.setDatabaseCommonConfig(databaseCommonConfig);
		try {
			// Needs the product of both the index operator and the dialect factory beans, so those
			// are injected as factories and unwrapped here.
			factory.setIndexOperator(indexOperator.getObject());
			factory.setDialect(dialect.getObject());
		} catch (Exception e) {
			System.exit(-1);
		}
		return factory;
	}

	@Bean
	public MybatisTemplateProvider mybatisTemplateProvider() {
		return new MybatisTemplateProvider();
	}

	@Bean
	public JdbcTemplateProvider jdbcTemplateProvider(JdbcTemplate jdbcTemplate) {
		return new JdbcTemplateProvider(jdbcTemplate);
	}

	@Bean
	@Scope(value = "prototype")
	public UniquePropertyValidator uniquePropertyValidator(@Qualifier("defaultConcurrentCollectionManager") IConcurrentCollectionManager concurrentCollectionManager) {
		return new UniquePropertyValidator(concurrentCollectionManager);
	}

	@Bean
	@Scope(value = "prototype")
	public MapUniquePropertyValidator mapUniquePropertyValidator(@Qualifier("defaultConcurrentCollectionManager") IConcurrentCollectionManager concurrentCollectionManager, JdbcTemplateProvider jdbcTemplateProvider) {
		return new MapUniquePropertyValidator(concurrentCollectionManager, jdbcTemplateProvider);
	}

	@Bean
	public ITenantContext defaultTenantContext() {
		return new DefaultTenantContext();
	}

	/**
	 * <pre>
	 * 描述：druid SQL的方式监控
	 * </pre>
	 */
	@Configuration
	@ConditionalOnClass(StatFilter.class)
	public static class DruidStatFilterConfiguration {
		/**
		 * druid SQL的方式监控
		 */
		@Bean(value = "stat-filter")
		@ConditionalOnProperty(prefix = "com.lc.db.druid.stat-filter", name = "enabled", havingValue = "true", matchIfMissing = false)
		public StatFilter statfilter() {
			StatFilter statFilter = new StatFilter();
			// 慢sql的时间
			statFilter.setSlowSqlMillis(10 * 1000L);
			// 日志打印慢sql
			statFilter.setLogSlowSql(true);
			// 开启合并sql
			statFilter.setMergeSql(true);
			return statFilter;
		}
	}

	/**
	 * mybatis 配置文件刷新
	 */
	@Bean
	@DependsOn(value = "appUtil")
	public MybatisMapperRefresh mybatisMapperRefresh(IbpsMybatisSqlSessionFactoryBean sqlSessionFactoryBean) throws Exception{
		String mapperLocationString = AppUtil.getProperty("db.refresh.mapper-locations", "classpath*:com/lc/ibps/**/mapping/*.xml");
		// Locations are split on commas with no trimming, so "a.xml, b.xml" gives the second entry
		// a leading space.
		String mapperLocationArray[] = mapperLocationString.split(",");
		boolean enabled = AppUtil.getProperty("db.refresh.enabled", Boolean.class, false);
		int delaySeconds = AppUtil.getProperty("db.refresh.delay-seconds", Integer.class, 10);
		int sleepSeconds = AppUtil.getProperty("db.refresh.sleep-seconds", Integer.class, 30);

		// getObject on the injected factory bean returns the same SqlSessionFactory that
		// sqlSessionTemplate uses, and refresh works on its Configuration.
		SqlSessionFactory sqlSessionFactory = sqlSessionFactoryBean.getObject();
		if (BeanUtils.isEmpty(sqlSessionFactory)) {
			throw new BaseException("SqlSessionFactory is null");
		}
		return new MybatisMapperRefresh(mapperLocationArray,
				sqlSessionFactory.getConfiguration(), delaySeconds,
				sleepSeconds, enabled);
	}

	@Bean
	public MetaObjectHandler customMetaObjectHandler(){
		return new CustomMetaObjectHandler();
	}

	/**
	 * Not a bean, so it is called once from sqlSessionFactory and holds only the pagination inner
	 * interceptor.
	 */
	private MybatisPlusInterceptor mybatisPlusInterceptor(){
		MybatisPlusInterceptor interceptor = new MybatisPlusInnerInterceptor();
		interceptor.addInnerInterceptor(new MybatisPlusPaginationInnerInterceptor());
		return interceptor;
	}

}
