/*
 * Finds a file named docker-compose.yml in each immediate subdirectory of basePath and turns each
 * one into a Composer through Util.yamlToPojo, all during construction. writeToASingleComposer
 * then merges the services of every Composer into one map, rebasing each volume path under a
 * folder named after its service and clearing restart. The merged Composer is dumped as
 * block-style YAML, prefixed with a version line, to dir/docker-compose.yml. The files list and
 * composerFiles are filled in that order, and addComposer appends to the same list before merging.
 */
package com.taldelix.e2e.parser.e2e;

import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.utility.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.introspector.Property;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

public class ComposerBuilder {

    E2EConfig config;
    /**
     * Holds Composers in gathering order; a null entry, or one without services, is skipped when
     * merging.
     */
    List<Composer> composerFiles;
    /**
     * Paths of the matching compose files found one directory below basePath.
     */
    List<String> files;
    String basePath;
    public ComposerBuilder(E2EConfig config,String basePath) {
        this.config = config;
        this.basePath = basePath;
        composerFiles = new ArrayList<Composer>();
        files = new ArrayList<String>();
        // gatherFiels must run first, because gatherComposers reads the list it fills.
        gatherFiels();
        gatherComposers();
    }

    public void writeToASingleComposer(){
        Composer giantComposer = new Composer();
        Map<String,Service> serviceMap = new HashMap<String, Service>();
        try {
            // Services go into a HashMap keyed by name, so a later Composer's service with the
            // same name replaces an earlier one.
            for(Composer compose:composerFiles){
                // A file without services adds none, and the files after it are still merged.
                if(compose==null || compose.getServices()==null) continue;
                Map<String,Service> services = compose.getServices();
                for (String serviceName : services.keySet()){
                    Service service = services.get(serviceName);
                    List<String> volumes = service.getVolumes();
                    List<String> newVolPaths = new ArrayList<String>();
                    if(volumes!=null) {
                        // rebase each volume path under the service's own directory
                        for(String v:volumes) {
                            String p="";
                            if(v.startsWith(".")){
                               // Drops the first two characters, so "./data:/var/lib" in service
                               // "db" becomes "./db/data:/var/lib".
                               p="./"+serviceName+"/"+v.substring(2,v.length());
                            } else if(v.startsWith("/")){
                                // For example, "/srv/data:/data" in service "db" becomes
                                // "./db/srv/data:/data".
                                p="./"+serviceName+"/"+v.substring(1,v.length());
                            }else{
                                // The whole entry, including the container side after the colon,
                                // is kept, so "logs:/logs" becomes "./db/logs:/logs".
                                p="./"+serviceName+"/"+v;
                            }
                            newVolPaths.add(p);
                        }
                        service.setVolumes(newVolPaths);
                    }
                    // With restart null, the representer below leaves the key out of the merged
                    // file.
                    service.setRestart(null);
                    serviceMap.put(serviceName,service);
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        // Runs even after a caught exception, so the services merged up to that point are still
        // written.
        giantComposer.setServices(serviceMap);
        writeToYAML(giantComposer);
    }

    private void writeToYAML(Object object){

        // skip null properties in the generated YAML
        Representer representer = new Representer(){



            // Returning null for a property makes SnakeYAML omit that key, so unset fields do not
            // appear as null entries.
            @Override
            protected NodeTuple representJavaBeanProperty(Object javaBean,
                                                          Property property, Object propertyValue, Tag customTag) {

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
        Yaml yaml = new Yaml(representer,options);
        // Dumping with Tag.MAP writes the root as a plain map, without a class tag ahead of the
        // services key.
        String output = yaml.dumpAs(object,Tag.MAP,null);
        output = "version: '2'\n"+output;
        System.out.println(output);
        try {
            // The path is relative to the working directory; if dir does not exist, FileWriter
            // throws and the error is rethrown as UncheckedIOException.
            String fileName = "dir/docker-compose.yml";
            System.out.println("File To be write on "+fileName);
            try (FileWriter fw = new FileWriter(fileName)) {
                fw.write(output);
            }
        } catch (IOException e){
            throw new UncheckedIOException(e);
        }

        System.out.println("Success...");
    }
    private void gatherComposers(){
        for(String f:files){
            Composer compose =  Util.yamlToPojo(f);
            composerFiles.add(compose);
        }
        System.out.println("Gather Composers "+composerFiles.size());
    }

    /**
     * Only directories directly under basePath are searched, and only for that exact file name.
     * listFiles gives no fixed order, so it decides which duplicate service name wins.
     */
    private void gatherFiels(){
        File baseDirectory =  new File(basePath);
        File[] dirFiles = baseDirectory.listFiles();
        for(File f:dirFiles){
            if(f.isDirectory()){
                File[] files1 = f.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        if(name.equals("docker-compose.yml")){
                            return true;
                        }
                        return false;
                    }
                });

                for(File lf:files1){
                    files.add(lf.getPath());
                }
            }
        }
        System.out.println("Total FIles "+files.size());
    }
    /**
     * Composers added here come after the gathered ones, so on a name clash their services win,
     * provided the merge runs afterwards.
     */
    public void addComposer(Composer compose){
        this.composerFiles.add(compose);
    }
}
