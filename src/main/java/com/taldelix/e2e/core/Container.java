/*
 * Holds a package-private list of DataSource objects.
 */
package com.taldelix.e2e.core;

import java.util.List;

import javax.sql.DataSource;

public class Container {
    List<DataSource> dataSourceList;
}
