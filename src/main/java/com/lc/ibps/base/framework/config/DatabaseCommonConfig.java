package com.lc.ibps.base.framework.config;

import org.springframework.stereotype.Component;

// Handed to the table factories; holds no setting yet
@Component
public class DatabaseCommonConfig {
}
