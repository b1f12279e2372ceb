/*
 * Pairs a name with a DataSource in two private fields.
 */
package com.taldelix.e2e.core;

import javax.sql.DataSource;

public class Database {
    private String name;
    private DataSource dataSource;
}
