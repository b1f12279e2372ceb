/*
 * Holds one end-to-end test configuration read from YAML by YAMLParser.parseE2E; Lombok @Data
 * generates its accessors, equals, hashCode and toString.
 */
package com.taldelix.e2e.parser;

import com.taldelix.e2e.command.Command;
import com.taldelix.e2e.parser.e2e.Dependency;
import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class E2EConfig {
    private String name;
    private List<Dependency> dependencies;
    private String serviceConfiguration;
    private List<DatabaseConfiguration> databaseConfigurations;
    private Dependency rootDependency;
    private Dependency testingOn;
    private List<Command> commands;
    private Map<String, String> env;
}
