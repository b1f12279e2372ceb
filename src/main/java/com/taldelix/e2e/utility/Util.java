/*
 * Static helpers for the resolution and compose steps. They load properties, read YAML into
 * TesterYML, E2EConfig or Composer beans, and clone dependencies into folders named from name plus
 * tag or branch. They also gather per-repository files, check same-named dependencies for branch
 * or tag clashes, and write docker-compose.yml. The YAML readers print read failures and return
 * null, while properties loading and compose writing rethrow as UncheckedIOException.
 */
package com.taldelix.e2e.utility;

import com.taldelix.e2e.TesterYML;
import com.taldelix.e2e.command.git.GitCommandRunner;
import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.parser.e2e.Composer;
import com.taldelix.e2e.parser.e2e.Dependency;
import com.taldelix.e2e.v2.exceptions.DependencyConflictsException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.introspector.Property;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Utility class
 * 
 *
 */
public class Util {
	private static Logger logger  = LoggerFactory.getLogger( Util.class );
	
	public static String convert(InputStream inputStream, Charset charset)throws IOException {
	      
	    StringBuilder stringBuilder = new StringBuilder();
	    String line = null;
	       
	 
	    return stringBuilder.toString();
	}
	/**
	 * Loads the file into a fresh Properties and echoes the path and the base.directory value; a
	 * missing or unreadable file becomes UncheckedIOException, so callers never get a partial
	 * result.
	 */
	public static Properties getPropertie(String path) {
			 System.out.println("Property file path "+path);
				Properties prop = new Properties();
		  try (InputStream input = new FileInputStream(path)) {
		 
		      // load a properties file
		      prop.load(input);
		 
		      // get the property value and print it out
		      System.out.println(prop.getProperty("base.directory"));
		 
		  } catch (IOException ex) {
		      throw new UncheckedIOException(ex);
		  }
		  return prop;
	}
	
	 /**
	  * Deletes depth-first because File.delete only removes empty directories; the first failed
	  * child aborts with false, and whatever was already removed stays gone.
	  */
	 public static boolean deleteDirectory(File dir) {
		    if (dir.isDirectory()) {
		        File[] children = dir.listFiles();
		        for (int i = 0; i < children.length; i++) {
		            boolean success = deleteDirectory(children[i]);
		            if (!success) {
		                return false;
		            }
		        }
		    }
		    System.out.println("removing file or directory : " + dir.getName());
		    // either file or an empty directory
		    return dir.delete();
		}
	
	/**
	 * An IOException, including a missing file, is printed and null is returned, so callers must
	 * null-check.
	 */
	public static TesterYML toTesterYML(String filepath) {
		System.out.println("File Name "+filepath);
		TesterYML tes = null;
		Representer representer = new Representer() {
	        @Override
	        protected NodeTuple representJavaBeanProperty(Object javaBean, Property property, Object propertyValue, Tag customTag) {
	            if (propertyValue == null) {
	                return null;
	            } else {
	                return super.representJavaBeanProperty(javaBean, property, propertyValue, customTag);
	            }
	        }
	    };
	    // Makes loading skip YAML keys that have no matching bean property instead of failing.
	    representer.getPropertyUtils().setSkipMissingProperties(true);
	    
		Yaml  yaml = new Yaml(representer);
		
		try (InputStream inputStream = new FileInputStream(filepath)) {
			tes = yaml.loadAs( inputStream, TesterYML.class );
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return tes;
	}
	
	/**
	 * Checks existence first: a missing file is logged and null is returned without opening a
	 * stream.
	 */
	public static E2EConfig convertToTesterYML(String filepath) {
		E2EConfig tes = null;
		System.out.println("File Name "+filepath);
		File exists = new File(filepath);
		if(exists.exists()) {
		Representer representer = new Representer() {
	        @Override
	        protected NodeTuple representJavaBeanProperty(Object javaBean, Property property, Object propertyValue, Tag customTag) {
	            if (propertyValue == null) {
	                return null;
	            } else {
	                return super.representJavaBeanProperty(javaBean, property, propertyValue, customTag);
	            }
	        }
	    };
	    representer.getPropertyUtils().setSkipMissingProperties(true);
	    
		Yaml  yaml = new Yaml(representer);
		
		try (InputStream inputStream = new FileInputStream(filepath)) {
			tes = yaml.loadAs( inputStream, E2EConfig.class );
		} catch (IOException e) {
			e.printStackTrace();
		}
		}else {
			logger.info("Tester FIle not found "+filepath);
		}
		return tes;
	}
	
	/**
	 * Returns false when the folder already holds the clone, so nothing was fetched.
	 */
	public static boolean fetchGitRepositories(Dependency dependency, String username, String password,String basePath, String currentPath, boolean temporary) {
		
		// With temporary true the folder carries a tag or branch suffix, so differently pinned
		// copies of one dependency land in separate folders.
		String rootDirectory = createPathFromDependency(dependency, basePath, currentPath, temporary);
		
		logger.info("MHLOG:: "+dependency.getName()+" will fetch rep at "+rootDirectory);
		
		// An existing folder counts as a finished clone; its contents are not checked against the
		// requested branch or tag.
		if (!new File(rootDirectory).exists()) {
			try {
				// An interrupt during this pause is only printed, and the clone still runs.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			GitCommandRunner commandRunner = new GitCommandRunner(rootDirectory, dependency.getRepository(), username,
					password);
			commandRunner.setBranchName(dependency.getBranch());
			commandRunner.setTagName(dependency.getTag());
			commandRunner.fetch();
			return true;

		} else {
			logger.info("MHLOG:: "+dependency.getName()+"already exists");
		}
		return false;
	}
	
	
	/**
	 * Example: "/w", "tmp", name "api", tag "v1" and temporary true give "/w/tmp/api_v1"; with
	 * temporary false the result is "/w/tmp/api". With no currentPath the name is appended
	 * straight onto basePath, so basePath then needs its own trailing separator.
	 */
	public static String createPathFromDependency(Dependency dependency, String basePath, String currentPath, boolean temporary) {
		StringBuffer rootDirectory = new StringBuffer(basePath);
		if (currentPath != null && !"".equals(currentPath)) {
			rootDirectory.append("/").append(currentPath).append("/");
		}

		rootDirectory.append(dependency.getName());

		if (temporary) {
			if (dependency.getTag() != null && !"".equals(dependency.getTag())) {
				rootDirectory.append("_").append(dependency.getTag());
			} else if (dependency.getBranch() != null && !"".equals(dependency.getBranch())) {
				rootDirectory.append("_").append(dependency.getBranch());
			}
		}
		
		return rootDirectory.toString();
		
	}
	
	/**
	 * Looks exactly one level down, taking the direct child named fileToFind from each
	 * subdirectory: base/a/f is found, but base/f and base/a/b/f are not. basePath must be an
	 * existing directory; otherwise listFiles returns null and the loop throws.
	 */
	public static List<String>  gatherFiels(String basePath,String fileToFind){
		System.out.println("BASE FILE PATH ON GATHERING "+fileToFind+" "+basePath);
		List<String> files = new ArrayList<>();
		File baseDirectory = new File(basePath);
		File[] dirFiles = baseDirectory.listFiles();
		for(File f: dirFiles) {
			
			if(f.isDirectory()) {
			File[] files1 = f.listFiles((File dir, String name ) -> {
				return name.equals(fileToFind);
			});
			
			for(File lf:files1) {
				files.add(lf.getPath());
			}
			
			}
		}
		return files;
	}

	/**
	 * Matches by name only; branch and tag are ignored.
	 */
	public static boolean dependencyFulfilledAready(List<Dependency> dss, Dependency d) {
		boolean status = false;
		for(Dependency dm : dss) {
			if(dm.getName().equals(d.getName())) {
				status = true;
				break;
			}
		}
		return status;
	}
	
	/**
	 * Within each same-named pair, the branch is compared first and then the tag. Objects.equals
	 * is used, so two nulls match but null and "" do not. For example, api on dev against api on
	 * main throws for the branch; the same branch with tags v1 and v2 throws for the tag. An empty
	 * actualDep, or a null or empty ds, skips all checks.
	 */
	public static void checkConflicts(List<Dependency> actualDep,List<Dependency> ds) throws DependencyConflictsException {
		if(actualDep.size()>0){
			if(ds!=null && ds.size()>0) {
				for(Dependency d: ds) {
					for(Dependency adp:actualDep) {
						if(d.getName().equals(adp.getName())) {
							if(!Objects.equals(d.getBranch(), adp.getBranch())) {
								throw new DependencyConflictsException("Dependecy conflicts for "+d.getName()+" by branch "+d.getBranch());
							}else if(!Objects.equals(d.getTag(), adp.getTag())) {
								throw new DependencyConflictsException("Dependecy conflicts for "+d.getName()+" by tag "+d.getTag());
							}
						}
					}
				}
			}
		}
	}

	private static boolean nullOrEmpty(String str) {
		return str == null || "".equals(str);
	}
	
	/**
	 * Appends one Composer per path in file order; a file that fails to load adds null at its
	 * position.
	 */
	public static void ymlToComposer(List<String> files, List<Composer> composers) {
		for(String f:files) {
		Composer compose =	yamlToPojo(f);
		composers.add(compose);
		}
	}
	
	public static Composer yamlToPojo(String path) {
		Representer representer = new Representer() {
	        @Override
	        protected NodeTuple representJavaBeanProperty(Object javaBean, Property property, Object propertyValue, Tag customTag) {
	            if (propertyValue == null) {
	                return null;
	            } else {
	                return super.representJavaBeanProperty(javaBean, property, propertyValue, customTag);
	            }
	        }
	    };
	    representer.getPropertyUtils().setSkipMissingProperties(true);
	    
		Yaml  yaml = new Yaml(representer);
		
		Composer obj = null;
		try (InputStream inputStream = new FileInputStream(path)) {
			obj =  yaml.loadAs( inputStream, Composer.class );
		} catch (IOException e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	/**
	 * Dumps the object in block style with null properties left out, adds a compose version line
	 * on top, and overwrites path/docker-compose.yml; write failures become UncheckedIOException.
	 */
	public static void writeToYAML(Object object, String path) {
		 Representer representer = new Representer() {
		        @Override
		        protected NodeTuple representJavaBeanProperty(Object javaBean, Property property, Object propertyValue, Tag customTag) {
		            if (propertyValue == null) {
		                return null;
		            } else {
		                return super.representJavaBeanProperty(javaBean, property, propertyValue, customTag);
		            }
		        }
		    };
		DumperOptions options = new DumperOptions();
	    options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
	    options.setPrettyFlow(true);
		
		
	    Yaml  yaml = new Yaml(representer,options);

		// Tag.MAP writes the root as a plain map, without a class tag.
		String output = yaml.dumpAs( object, Tag.MAP, null );
		output = "version: '2.1'\n"+output;
		System.out.println(output);
			try {
				String fileName = path+"/docker-compose.yml";
				System.out.println("File To be write on "+fileName);
				
				try (FileWriter fw = new FileWriter(fileName)) {
					fw.write(output);
				}
			}catch(IOException e) {
				throw new UncheckedIOException(e);
			}
			
		    System.out.println("Success...");
	}
	/**
	 * Echoes each line to stdout until end of stream, decoding with the platform default charset;
	 * the stream is not closed here.
	 */
	public static void outputStream(InputStream errorStream) throws IOException {
	
		InputStreamReader irs = new InputStreamReader(errorStream);
		
		String line = null;
		BufferedReader br = new BufferedReader(irs);
		while((line=br.readLine()) !=null) {
			System.out.println(line);
		}
	
	}
	
}
