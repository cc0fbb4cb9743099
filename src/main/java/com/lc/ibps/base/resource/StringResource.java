package com.lc.ibps.base.resource;

import org.springframework.core.io.ByteArrayResource;

public class StringResource extends ByteArrayResource {

	// Encoded with the platform charset, which ScriptUtils reads it back with
	public StringResource(String content) {
		super(content.getBytes());
	}

}
