/*
 * Holds the JDBC url, user name and password of a database instruction.
 */
package com.taldelix.e2e.parser;

import lombok.Data;

@Data
public class DBConfig {
    private String url;
    private String username;
    private String password;
}
