/*
 * Runs the full application against a fresh MariaDB database and checks what start-up provides:
 * prototype validators, the five rows the init scripts load into demo, pagination, automatic time
 * filling, the optional Druid stat filter and live mapper refresh. The shared context uses the
 * database set by the dynamic property. The stat filter and refresh tests start their own contexts
 * on separate databases with extra properties and close them through try-with-resources. Demo and
 * DemoMapper map the demo table and are registered by hand in the session's Configuration.
 */
package com.lc.ibps;

import static com.lc.ibps.TestDatabase.fresh;
import static com.lc.ibps.TestDatabase.start;
import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;

import com.alibaba.druid.filter.stat.StatFilter;
import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Date;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

@SpringBootTest
class ApplicationTest {

	/**
	 * MyBatis-Plus's default naming maps this class to table demo; the two time fields carry the
	 * fill markers that CustomMetaObjectHandler follows, with createTime filled on insert only and
	 * updateTime on insert and update.
	 */
	public static class Demo {
		/**
		 * AUTO lets the database assign the id and writes it back into id after insert, which
		 * updateById and deleteById need later.
		 */
		@TableId(type = IdType.AUTO)
		public Long id;
		public String name;
		@TableField(fill = FieldFill.INSERT)
		public Date createTime;
		@TableField(fill = FieldFill.INSERT_UPDATE)
		public Date updateTime;
	}

	public interface DemoMapper extends BaseMapper<Demo> {
	}

	@Autowired
	private ApplicationContext context;

	@Autowired
	private SqlSessionTemplate sqlSessionTemplate;

	@DynamicPropertySource
	static void database(DynamicPropertyRegistry registry) throws Exception {
		// Runs once before the shared context starts, so all tests on that context share the
		// ibps_test database and its rows.
		String url = fresh("ibps_test");
		registry.add("spring.datasource.url", () -> url);
	}

	private DemoMapper mapper() {
		// The hasMapper check stops a second add, which MyBatis rejects because the type is
		// already known.
		if (!sqlSessionTemplate.getConfiguration().hasMapper(DemoMapper.class)) {
			sqlSessionTemplate.getConfiguration().addMapper(DemoMapper.class);
		}
		return sqlSessionTemplate.getMapper(DemoMapper.class);
	}

	@Test
	void startsWithValidatorsAndSessions() {
		// Getting two different objects from two lookups shows that the validators are
		// prototype-scoped.
		assertThat(context.getBean("uniquePropertyValidator")).isNotSameAs(context.getBean("uniquePropertyValidator"));
		assertThat(context.getBean("mapUniquePropertyValidator")).isNotSameAs(context.getBean("mapUniquePropertyValidator"));
		// Five is the count that the init scripts leave in demo.
		assertThat(mapper().selectCount(null)).isEqualTo(5);
	}

	@Test
	void pagesThroughProgramSessions() {
		// Page 1 of size 2 over five rows gives two records, and the total of 5 comes from a
		// separate count query.
		Page<Demo> page = mapper().selectPage(new Page<>(1, 2), null);
		assertThat(page.getRecords()).hasSize(2);
		assertThat(page.getTotal()).isEqualTo(5);
	}

	@Test
	void fillsCreateAndUpdateTimes() {
		Demo demo = new Demo();
		// insert fills both times in the Java object as well as in the row, because the handler
		// writes through the MetaObject.
		mapper().insert(demo);
		assertThat(demo.createTime).isNotNull();
		assertThat(demo.updateTime).isNotNull();
		// After both are cleared, the update fills updateTime again but leaves createTime null, as
		// createTime is marked for insert only.
		demo.createTime = null;
		demo.updateTime = null;
		mapper().updateById(demo);
		assertThat(demo.createTime).isNull();
		assertThat(demo.updateTime).isNotNull();
		// Deletes the row so that the count of five still holds for the other tests, whatever
		// their order.
		mapper().deleteById(demo);
	}

	@Test
	void statFilterOnlyWhenEnabled() throws Exception {
		// Off by default, so the shared context has no stat-filter bean.
		assertThat(context.containsBean("stat-filter")).isFalse();
		try (ConfigurableApplicationContext started = start(fresh("ibps_stat"), "com.lc.db.druid.stat-filter.enabled=true")) {
			// With the property on, the filter exists and merges SQL, so statements that differ
			// only in literal values share one stat entry.
			assertThat(started.getBean("stat-filter", StatFilter.class).isMergeSql()).isTrue();
		}
	}

	@Test
	void refreshesChangedMapper(@TempDir Path dir) throws Exception {
		// The mapper XML lives in a temporary folder matched by a file: pattern; a delay of 0 and
		// a sleep of 1 make the refresh thread check at once and then every second.
		Path file = dir.resolve("refresh.xml");
		Files.writeString(file, mapperXml("1", "row"));
		try (ConfigurableApplicationContext started = start(fresh("ibps_refresh"), "db.refresh.enabled=true", "db.refresh.delay-seconds=0",
				"db.refresh.sleep-seconds=1", "db.refresh.mapper-locations=file:" + dir + "/*.xml")) {
			SqlSessionTemplate template = started.getBean(SqlSessionTemplate.class);
			awaitValue(template, "1");
			// New content changes the file's modified time, so the next poll reloads it and the
			// fragment now yields 2.
			Files.writeString(file, mapperXml("2", "row"));
			awaitValue(template, "2");
			// A broken edit drops the statement and leaves nothing pending; the next good edit is applied
			Files.writeString(file, mapperXml("3", "missing"));
			// resultMap missing is unknown in namespace refresh, so reload throws after the old
			// statement has been dropped, and hasStatement turns false.
			await().atMost(Duration.ofSeconds(15)).until(() -> !template.getConfiguration().hasStatement("refresh.get"));
			Files.writeString(file, mapperXml("4", "row"));
			awaitValue(template, "4");
		}
	}

	/**
	 * Polls for up to 15 seconds and ignores exceptions, such as a missing statement while a
	 * reload is under way; column v comes back under key v through result map row.
	 */
	private static void awaitValue(SqlSessionTemplate template, String value) {
		await().atMost(Duration.ofSeconds(15)).ignoreExceptions()
				.until(() -> value.equals(String.valueOf(template.<Map<String, Object>>selectOne("refresh.get").get("v"))));
	}

	/**
	 * Builds a mapper in namespace refresh: result map row maps column v, fragment value holds the
	 * number, and select get includes it, e.g. value 2 gives select 2 as v. Passing a result map
	 * id other than row leaves get with an unknown reference.
	 */
	private static String mapperXml(String value, String resultMap) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE mapper PUBLIC \"-//mybatis.org//DTD Mapper 3.0//EN\" \"https://mybatis.org/dtd/mybatis-3-mapper.dtd\">\n"
				+ "<mapper namespace=\"refresh\"><resultMap id=\"row\" type=\"map\"><result column=\"v\" property=\"v\"/></resultMap>"
				+ "<sql id=\"value\">" + value + "</sql><select id=\"get\" resultMap=\"" + resultMap + "\">select <include refid=\"value\"/> as v</select></mapper>";
	}

}
