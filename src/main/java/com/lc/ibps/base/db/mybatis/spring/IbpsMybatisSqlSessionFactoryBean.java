/*
 * MyBatis-Plus session factory bean with one extra setter, which passes an array of mapper XML
 * resources on to setMapperLocations.
 */
package com.lc.ibps.base.db.mybatis.spring;

import com.baomidou.mybatisplus.extension.spring.MybatisSqlSessionFactoryBean;

import org.springframework.core.io.Resource;

public class IbpsMybatisSqlSessionFactoryBean extends MybatisSqlSessionFactoryBean {

	public void setMappingAllLocation(Resource[] mappingAllLocation) {
		setMapperLocations(mappingAllLocation);
	}

}
