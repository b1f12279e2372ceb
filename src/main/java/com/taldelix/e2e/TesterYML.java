package com.taldelix.e2e;

import com.taldelix.e2e.command.Command;
import com.taldelix.e2e.parser.e2e.Dependency;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class TesterYML {
    private String name;
    private List<Dependency> dependencies;
    private List<Command> commands;
    private Dependency testingOn;
    /**
     * Each list entry is a separate map of names to values.
     */
    private List<Map<String,String>> env; // contain env vars to pass to the runtime environment
}
