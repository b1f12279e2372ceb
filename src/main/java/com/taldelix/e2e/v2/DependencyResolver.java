/*
 * Contract for cloning a list of dependencies into a run folder and for following one dependency's
 * further dependencies.
 */
package com.taldelix.e2e.v2;

import com.taldelix.e2e.parser.e2e.Dependency;

import java.util.List;

public interface DependencyResolver {

    public void resolve(String currentPath, List<Dependency> dependencies);

    public void queryForMoreDependency(Dependency dp, String currentRoot);
}
