package com.lc.ibps.base.db.mybatisplus;

import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

// The database type is found from each connection
public class MybatisPlusPaginationInnerInterceptor extends PaginationInnerInterceptor {
}
