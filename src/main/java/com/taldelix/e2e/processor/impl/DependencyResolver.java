/*
 * Resolves dependencies transitively. resolve() starts from the configured list and clones each
 * dependency under the base directory. When that checkout holds the configured YAML file, it
 * parses the file and repeats the process for the dependencies listed there. One list of visited
 * names is shared through the whole recursion, so a name seen at an earlier level is skipped and
 * cycles end. The directory, YAML file name and Git credentials all come from
 * Bootstrap.ENV_VARS().
 */
package com.taldelix.e2e.processor.impl;

import com.taldelix.e2e.Bootstrap;
import com.taldelix.e2e.command.git.GitCommandRunner;
import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.parser.YAMLParser;
import com.taldelix.e2e.parser.e2e.Dependency;
import com.taldelix.e2e.processor.Resolver;
import com.taldelix.e2e.utility.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class provides the mechanism to resolve all dependencies
 * 
 *
 */
public class DependencyResolver implements Resolver{
	private static final Logger logger = LoggerFactory.getLogger(DependencyResolver.class);
	private E2EConfig e2eConfig;
	private GitCommandRunner gRunner;
	private boolean resolve;
	public DependencyResolver(E2EConfig e2EConfig) {
		e2eConfig = e2EConfig;
	}

	@Override
	public void resolve()  {
		List<String> dep  = new ArrayList<>();
		List<Dependency> dependencies = e2eConfig.getDependencies();
		resolveDependencies(dependencies,dep);
	}

	/**
	 * dep is read and extended here, so every recursive call must receive the same instance.
	 */
	private void resolveDependencies(List<Dependency> dependencies, List<String> dep) {
		List<Dependency> workingDepedencies = new ArrayList<>();
		for(Dependency dp:dependencies) {
			// The filter runs before any name is recorded, so a name repeated within one list
			// passes both times.
			if(!alreadExists(dep, Collections.singletonList(dp))) {
				workingDepedencies.add(dp);
			}
		}
		
		for(Dependency dp: workingDepedencies) {
			// Recording the name before recursing stops a dependency that lists this one from
			// cloning it again.
			dep.add(dp.getName());
			fetchFromRepo(dp.getName(), dp.getRepository() );
			// Builds <base.directory>/<name>/<app.yaml.file value>, which must match the folder
			// fetchFromRepo has just used.
			String e2eFile = Bootstrap.ENV_VARS().getProperty(Constants.BASE_DIRECTORY)+File.separator+dp.getName()+File.separator+Bootstrap.ENV_VARS().getProperty(Constants.YAML_FILE_NAME);
			if(new File(e2eFile).exists()) {
				resolve(e2eFile,dep);
			}
		}
	}

	
	private boolean alreadExists(List<String> dep, List<Dependency> dependencies) {

		boolean status = false;
		for(Dependency d: dependencies) {
			if(dep.contains(d.getName())) {
				status = true;
					break;
			}
		}
		return status;
	}

	private void resolve(String s, List<String> dep) {
		E2EConfig c = YAMLParser.parseE2E(s);
		if(c.getDependencies()!=null && c.getDependencies().size()>0) {
			resolveDependencies(c.getDependencies(),dep);
		}
	}
	
	/**
	 * Clones into <base.directory>/<dir> without setting a branch or tag on the runner; gRunner is
	 * replaced on each call.
	 */
	public void fetchFromRepo(String dir, String repo) {
		String directory = Bootstrap.ENV_VARS().getProperty(Constants.BASE_DIRECTORY)+File.separator+dir;
		logger.info("MHLOG:: Storing repo at "+directory);
		gRunner = new GitCommandRunner(directory, repo, Bootstrap.ENV_VARS().getProperty(Constants.GIT_USERNAME), Bootstrap.ENV_VARS().getProperty(Constants.GIT_PASSWORD));
		gRunner.fetch();
	}
	
	public void fetchTestOnRepo(Dependency dependency) {
		fetchFromRepo(dependency.getName(), dependency.getRepository());
	}

	public boolean isResolve() {
		return resolve;
	}

	public void setResolve(boolean resolve) {
		this.resolve = resolve;
	}

	
}
