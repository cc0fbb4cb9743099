package com.lc.ibps;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.stream.Stream;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

public class TestDatabase {

	// Drops the database, so that the program creates it again empty; returns its URL
	public static String fresh(String name) throws SQLException {
		try (Connection connection = DriverManager.getConnection("jdbc:mariadb://localhost:3306/", "root", "")) {
			connection.createStatement().execute("DROP DATABASE IF EXISTS " + name);
		}
		return "jdbc:mariadb://localhost:3306/" + name + "?createDatabaseIfNotExist=true";
	}

	public static ConfigurableApplicationContext start(String url, String... properties) {
		// As command line arguments, which win over application.properties
		String[] args = Stream.concat(Stream.of("spring.datasource.url=" + url), Stream.of(properties)).map(p -> "--" + p).toArray(String[]::new);
		return new SpringApplicationBuilder(Application.class).run(args);
	}

}
