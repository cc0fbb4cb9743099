package com.lc.ibps.base.db.mybatis;

// Registered by DatabaseConfigure; nothing asks it for a template yet
public class MybatisTemplateProvider {
}
