package com.lc.ibps.base.framework.validation.impl;

import org.springframework.stereotype.Component;

// Named by @DependsOn of the initializers
@Component
public class UniqueHandlerValidator {
}
