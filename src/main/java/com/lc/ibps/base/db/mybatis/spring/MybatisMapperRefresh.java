/*
 * A daemon thread, which the constructor starts only when refresh is enabled, waits delaySeconds
 * and then polls every sleepSeconds. On each poll, refresh resolves every location pattern,
 * compares each file's last-modified time with the time stored under its URL, and passes new or
 * changed files to reload. Reload removes the file's namespace from the Configuration's maps,
 * parses the bytes again, and on failure clears MyBatis's pending lists so that a broken file
 * leaves nothing behind. destroy interrupts the thread, which ends the loop. Only that thread
 * touches the lastModified map.
 */
package com.lc.ibps.base.db.mybatis.spring;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.ibatis.builder.xml.XMLMapperBuilder;
import org.apache.ibatis.builder.xml.XMLMapperEntityResolver;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.session.Configuration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

// Parses again into the live Configuration each mapper XML that changed or appeared
public class MybatisMapperRefresh implements Runnable, DisposableBean {

	private final static Logger logger = LoggerFactory.getLogger(MybatisMapperRefresh.class);

	private final String[] mapperLocations;

	private final Configuration configuration;

	private final int delaySeconds;

	private final int sleepSeconds;

	/**
	 * Last seen modification time per resource URL; the time is stored before reload runs, so a
	 * file that fails to parse is not retried until it changes again.
	 */
	private final Map<String, Long> lastModified = new HashMap<>();

	private Thread thread;

	public MybatisMapperRefresh(String[] mapperLocations, Configuration configuration, int delaySeconds, int sleepSeconds, boolean enabled) {
		this.mapperLocations = mapperLocations;
		this.configuration = configuration;
		this.delaySeconds = delaySeconds;
		this.sleepSeconds = sleepSeconds;
		// When refresh is disabled, no thread exists and destroy does nothing.
		if (enabled) {
			thread = new Thread(this, "mybatis-mapper-refresh");
			thread.setDaemon(true);
			thread.start();
		}
	}

	@Override
	public void run() {
		try {
			// The first check comes delaySeconds after construction; a value of 0 checks at once.
			TimeUnit.SECONDS.sleep(delaySeconds);
			while (true) {
				refresh();
				TimeUnit.SECONDS.sleep(sleepSeconds);
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag; leaving run ends the thread.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void destroy() {
		if (thread != null) {
			thread.interrupt();
		}
	}

	private void refresh() {
		PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
		for (String location : mapperLocations) {
			try {
				for (Resource resource : resolver.getResources(location)) {
					long modified = resource.lastModified();
					Long previous = lastModified.put(resource.getURL().toString(), modified);
					// A first sighting (previous null) counts as a change, so every file matched
					// on the first pass is reloaded once.
					if (previous == null || previous != modified) {
						reload(resource, modified);
					}
				}
			} catch (Exception e) {
				logger.error("Refresh of mapper location {} failed.", location, e);
			}
		}
	}

	private void reload(Resource resource, long modified) {
		try {
			// The bytes are read once and used both to read the namespace and for the full parse.
			byte[] xml = resource.getContentAsByteArray();
			// Only the namespace attribute is read first, so the old entries can be removed before
			// the builder adds new ones; parsing with validation on also checks the XML against
			// the mapper DTD.
			String namespace = new XPathParser(new ByteArrayInputStream(xml), true, configuration.getVariables(), new XMLMapperEntityResolver()).evalNode("/mapper").getStringAttribute("namespace");
			// Removing these first keeps the builder from throwing on ids that the Configuration
			// already holds.
			drop(configuration.getMappedStatementNames(), namespace);
			drop(configuration.getResultMapNames(), namespace);
			drop(configuration.getParameterMapNames(), namespace);
			drop(configuration.getKeyGeneratorNames(), namespace);
			drop(configuration.getCacheNames(), namespace);
			drop(configuration.getSqlFragments().keySet(), namespace);
			// A new resource name each time, as the builder skips a name it has loaded
			new XMLMapperBuilder(new ByteArrayInputStream(xml), configuration, resource + " " + modified, configuration.getSqlFragments()).parse();
			// Resolves what the file left pending, so a broken reference fails here and not on every later lookup
			configuration.getMappedStatementNames();
			logger.info("Refreshed mapper {}.", resource);
		} catch (Exception e) {
			// Clears everything queued as incomplete, not only this file's items; the namespace's
			// old entries are already gone, so the file's statements stay absent until a good edit
			// is parsed.
			configuration.getIncompleteStatements().clear();
			configuration.getIncompleteResultMaps().clear();
			configuration.getIncompleteCacheRefs().clear();
			configuration.getIncompleteMethods().clear();
			logger.error("Refresh of mapper {} failed.", resource, e);
		}
	}

	// Removes the namespace's entries and their short names; statements built for a mapper interface stay
	private static void drop(Collection<String> names, String namespace) {
		// The cast needs a ConcurrentHashMap key set; any other collection throws
		// ClassCastException.
		Map<String, ?> map = ((ConcurrentHashMap.KeySetView<String, ?>) names).getMap();
		Set<Object> old = Collections.newSetFromMap(new IdentityHashMap<>());
		map.forEach((key, value) -> {
			// Statements that come from a mapper interface are recognised only by this resource
			// suffix.
			boolean built = value instanceof MappedStatement && ((MappedStatement) value).getResource().endsWith(".java (best guess)");
			// Matches the namespace itself and the names under it, e.g. refresh and refresh.get,
			// but not refreshX.get.
			if ((key.equals(namespace) || key.startsWith(namespace + ".")) && !built) {
				old.add(value);
			}
		});
		// Removal goes by value identity, so a short key such as get, which points to the same
		// object as refresh.get, is removed together with it.
		map.values().removeIf(old::contains);
	}

}
