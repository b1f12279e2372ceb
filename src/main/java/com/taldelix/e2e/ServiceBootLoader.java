/*
 * Parses a tester YAML through Util.toTesterYML and keeps its dependency list beside a list of
 * dependencies the caller has already fetched; getters and setters expose the parsed config and
 * that list.
 */
package com.taldelix.e2e;

import com.taldelix.e2e.parser.e2e.Dependency;
import com.taldelix.e2e.utility.Util;

import java.util.List;

public class ServiceBootLoader {

    private List<String> fetchedRepos; // fetched repositories
    private TesterYML testerYML;
    private String filePath;
    private List<Dependency> dependencies;

    private List<Dependency> fetchedDependencies;

    public ServiceBootLoader(String yml, List<Dependency> fetchedDependencies){
        this.testerYML = Util.toTesterYML(yml);
        this.fetchedDependencies = fetchedDependencies;
        // This takes the parsed object's own list, so a later setDependencies replaces only this
        // field and leaves testerYML unchanged.
        dependencies = this.testerYML.getDependencies();

        fetchWorkingCopy();

    }


    public void fetchDependencies(){

    }


    private void fetchWorkingCopy(){

    }


    public TesterYML getTesterYML() {
        return testerYML;
    }

    public void setTesterYML(TesterYML testerYML) {
        this.testerYML = testerYML;
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }

    public void setDependencies(List<Dependency> dependencies) {
        this.dependencies = dependencies;
    }
}
