package com.lc.ibps.base.core.util;

import org.springframework.stereotype.Component;

// Named by @DependsOn of the initializers; holds no cache of its own yet
@Component
public class J2CacheUtil {
}
