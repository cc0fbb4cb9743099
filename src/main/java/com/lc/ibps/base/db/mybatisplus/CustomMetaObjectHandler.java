/*
 * Sets createTime and updateTime to the same instant on insert, and only updateTime on update; the
 * strict fill methods leave a field alone when it already holds a value.
 */
package com.lc.ibps.base.db.mybatisplus;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;

import java.util.Date;

import org.apache.ibatis.reflection.MetaObject;

// Fills only the fields that the entity marks with @TableField(fill = ...)
public class CustomMetaObjectHandler implements MetaObjectHandler {

	@Override
	public void insertFill(MetaObject metaObject) {
		// One Date serves both fields, so a new row's two times are equal.
		Date now = new Date();
		strictInsertFill(metaObject, "createTime", Date.class, now);
		strictInsertFill(metaObject, "updateTime", Date.class, now);
	}

	@Override
	public void updateFill(MetaObject metaObject) {
		strictUpdateFill(metaObject, "updateTime", Date.class, new Date());
	}

}
