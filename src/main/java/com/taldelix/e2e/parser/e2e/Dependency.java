/*
 * Describes one dependency: its name, its repository, and the branch or tag to fetch.
 */
package com.taldelix.e2e.parser.e2e;

import lombok.Data;

@Data
public class Dependency {
    private String name;
    private String repository;
    private String branch;
    private String tag;
}
