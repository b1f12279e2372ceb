/*
 * Holds string constants in two kinds. Property keys are looked up in Bootstrap.ENV_VARS();
 * DependencyResolver reads the base directory, YAML file name and Git credentials this way. Option
 * groups each pair a one-letter short form with a long form and a description.
 */
package com.taldelix.e2e.utility;

public class Constants {
	/**
	 * The values are looked up at run time, so these strings must equal the keys written in the
	 * loaded properties file.
	 */
	public final static String TESTER_FILE_REPO = "app.tester.file.repository";
	public final static String BASE_DIRECTORY = "base.directory";
	public final static String GIT_USERNAME = "git.username";
	public final static String GIT_PASSWORD = "git.password";
	public final static String YAML_FILE_NAME  = "app.yaml.file";
	public final static String WORKING_DIRECTORY  = "working.directory";
	public final static String KEEP_ALIVE  = "keep_alive";
	
	
	
	 /**
	  * Keys for waiting-time settings; no units or default values are defined here.
	  */
	 public static final String WAITTING_TIME_FOR_EACH_CONTAINER = "watting.time.to.run.for.each.container";
	 public static final String WAITTING_TIME_FOR_ALL_CONTAINER = "watting.time.to.run.for.all.container";
	 public static final String WAITTING_TIME_FOR_EACH_SINGLE_CONTAINER = "watting.time.to.run.for.each.single.container";
	 public static final String WAITTING_TIME_FOR_SINGLE_CONTAINER_TPTAL = "watting.time.to.run.for.single.container.total";
	
	
	
	 /**
	  * Each option takes three constants: short letter, long form and description; the short
	  * letters w, n, p, r and c are distinct from one another.
	  */
	 public static final String COMMON_CLI_WORKING_DIR_LOCATION_OPT = "w";
	 public static final String COMMON_CLI_WORKING_DIR_LOCATION_LONG_OPT =  "working dir long opt";
	 public static final String COMMON_CLI_WORKING_DIR_LOCATION_DESC = "working dir desc";

	 public static final String COMMON_CLI_GIT_USER_NAME_LOCATION_OPT = "n";
	 public static final String COMMON_CLI_GIT_USER_NAME_LOCATION_LONG_OPT = "git user name long opt";
	 public static final String COMMON_CLI_GIT_USER_NAME_LOCATION_DESC = "git user name desc";

	 public static final String COMMON_CLI_GIT_PASSWORD_LOCATION_OPT = "p";
	 public static final String COMMON_CLI_GIT_PASSWORD_LOCATION_LONG_OPT = "git password long opt";
	 public static final String COMMON_CLI_GIT_PASSWORD_LOCATION_DESC = "git password desc";

	 public static final String COMMON_CLI_RIPO_LOCATION_OPT = "r";
	 public static final String COMMON_CLI_RIPO_LOCATION_LONG_OPT = "Ripo long opt";
	 public static final String COMMON_CLI_RIPO_LOCATION_DESC = "Ripo desc";

	 public static final String COMMON_CLI_CONFIG_LOCATION_OPT = "c";
	 public static final String COMMON_CLI_CONFIG_LOCATION_LONG_OPT = "Config file long opt";
	 public static final String COMMON_CLI_CONFIG_LOCATION_DESC = "Config file desc";
	 
}
