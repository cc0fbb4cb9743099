/*
 * Starts the Spring Boot application and adds two beans: a Hikari connection pool built from the
 * standard spring.datasource properties, and a Redisson client for one Redis server whose address
 * comes from the redisson.address property.
 */
package com.lc.ibps;

import com.zaxxer.hikari.HikariDataSource;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceProperties;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
public class Application {

	public static void main(String[] args) {
		SpringApplication.run(Application.class, args);
	}

	@Bean
	public HikariDataSource dataSourceDef(DataSourceProperties properties) {
		// The builder takes url, user name and password from DataSourceProperties, and setting the
		// type picks Hikari as the pool.
		return properties.initializeDataSourceBuilder().type(HikariDataSource.class).build();
	}

	@Bean
	public RedissonClient redissonClient(@Value("${redisson.address}") String address) {
		Config config = new Config();
		config.useSingleServer().setAddress(address);
		return Redisson.create(config);
	}

}
