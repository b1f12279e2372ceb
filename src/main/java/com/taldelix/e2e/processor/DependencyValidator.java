/*
 * Compares dependencies by a key made of the name followed by the tag, or by the branch when no
 * tag is set.
 */
package com.taldelix.e2e.processor;

import com.taldelix.e2e.parser.e2e.Dependency;

import java.util.List;

/**
 * Class provides auxiliary methods for the resolver
 * 
 *
 */
public class DependencyValidator {

	private boolean alreadyExists(List<Dependency> dps, Dependency dp) {
		for(Dependency d:dps) {
			if(d.getName().equals(dp.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true at the first key shared between the two lists; a null fetched list means
	 * nothing was fetched, so there is no conflict.
	 */
	private boolean hasConflicts(List<Dependency> fetchedDepdencies, List<Dependency> dependencies) {
		
		
		if(fetchedDepdencies == null) {
			return false;
		}
		
		for(Dependency d: dependencies) {
			String name = getDependencyName(d);
			for (Dependency m: fetchedDepdencies) {
				String dname = getDependencyName(m);
				if(name.equals(dname)) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The tag wins over the branch and is appended with no separator: name "api" with tag "v1"
	 * gives "apiv1", an empty tag with branch "dev" gives "apidev", and neither gives "api".
	 */
	public  String getDependencyName(Dependency d) {
		String name = d.getName();
		if(d.getTag() !=null && !"".equals(d.getTag())) {
			name +=d.getTag();
		}else if(d.getBranch()!=null && !"".equals(d.getBranch())) {
			name+= d.getBranch();
		}
		return name;
	}

	
}
