package com.syterel.com.migym.memberme;

public final class BuildConfig {
	public static final boolean DEBUG = Boolean.parseBoolean("false");
	public static final String APPLICATION_ID = "com.syterel.com.migym.Jazzercize";
	public static final String BUILD_TYPE = "release";
	public static final String FLAVOR = "Jazzercize";
	public static final int VERSION_CODE = 24;
	public static final String VERSION_NAME = "";
}
