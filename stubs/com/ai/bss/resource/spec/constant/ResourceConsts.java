// Stand-in for the platform's product (resource spec) module: characteristic value ids of products (rows of rb_cha_spec_val, see data.sql).
package com.ai.bss.resource.spec.constant;

public class ResourceConsts {

	// physical protocol LwM2M (CODE "LWM2M")
	public static final Long PHYSICAL_PROTOCOL_LWM2M = 701001003L;

	// product state: not published (CODE "OFFLINE")
	public static final Long PRODUCT_STATUS_OFFLINE = 701004002L;
}
