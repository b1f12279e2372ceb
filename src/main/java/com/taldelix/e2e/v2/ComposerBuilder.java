/*
 * Merges the docker-compose.yml of the project under test and of every dependency in the tree into
 * one compose description. From each repo's file it takes the service keyed by the repo name and
 * drops its restart setting. It rebuilds depends_on from the tree so the service waits for its
 * dependencies to be healthy, moves its volume paths under the repo's folder and sets its
 * container name to the repo name. The services are gathered in serviceMap, which is handed to
 * giantComposer as its services. collectComposer must run before generateComposer and
 * getComposerIdentifiers.
 */
package com.taldelix.e2e.v2;

import com.taldelix.e2e.parser.E2EConfig;
import com.taldelix.e2e.parser.e2e.Composer;
import com.taldelix.e2e.parser.e2e.Dependency;
import com.taldelix.e2e.parser.e2e.Service;
import com.taldelix.e2e.utility.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComposerBuilder {

    private Map<String, List<Dependency>> dependencyTree;

    private E2EConfig e2EConfig;

    private Map<String, Service> serviceMap;

    private String currentPath;

    private List<Composer> composers;

    private Composer giantComposer;
    /**
     * Container names in collection order, with the project under test first. A dependency listed
     * under two services is added here twice but kept only once in serviceMap.
     */
    private List<String> composerIdentifiers;

    public ComposerBuilder(Map<String, List<Dependency>> dependencyTree, E2EConfig e2EConfig, String currentPath) {
        this.dependencyTree = dependencyTree;
        this.e2EConfig = e2EConfig;
        this.currentPath = currentPath;
        composers = new ArrayList<>();

        giantComposer = new Composer();
        serviceMap = new HashMap<>();

        giantComposer.setServices(serviceMap);

        composerIdentifiers = new ArrayList<>();
    }

    // testOn composer is also needed to be collected
    private void collectTestOn() {

        Dependency testingOn = e2EConfig.getTestingOn();
        List<Dependency> dependencies = e2EConfig.getDependencies();

        String name = testingOn.getName();

        String composerFilePath = currentPath + "/" + name + "/docker-compose.yml";
        Composer composer = Util.yamlToPojo(composerFilePath);
        composers.add(composer);

        Map<String, Service> services = composer.getServices();
        Service service = services != null ? services.get(name) : null;
        // A compose file without the service adds nothing to the merged one.
        if (service == null) return;


        service.setDepends_on(null);
        service.setRestart(null);

        // The project under test waits on the config's top-level dependencies, not on its entry in
        // the tree.
        Map<String, Map<String, String>> dependsOn = collectDependsOn(dependencies);

        if(service != null) {
            correctVolumePath(service, name);
            service.setContainer_name(name);
        }

        if(dependsOn != null && !dependsOn.isEmpty()) {
            service.setDepends_on(dependsOn);
        }


        composerIdentifiers.add(service.getContainer_name());

        if(service != null) serviceMap.put(name, service);
    }

    public void collectComposer() {

        collectTestOn();

        // Collect other composers

        for (String dpName : dependencyTree.keySet()) {
            List<Dependency> dependencies = dependencyTree.get(dpName);


            // Add actual composers for each dependency at tree
            for (Dependency dp : dependencies) {
                String serviceName = dp.getName();
                String composerFilePath = currentPath + "/" + serviceName + "/docker-compose.yml";

                System.out.println("File name for " + serviceName + " " + composerFilePath);

                Composer composer = Util.yamlToPojo(composerFilePath);
                composers.add(composer);


                // Modify each composer and generate giant one
                Map<String, Service> services = composer.getServices();

                Service service = null;
                if (services != null) {
                    service = services.get(serviceName);



                    // Need to make dependencies_on for each container

                    if (service != null) service.setRestart(null);
                }
                // A compose file without the service adds nothing to the merged one.
                if (service == null) continue;


                // The service's own dependencies are its entry in the tree. A dependency with no
                // key, such as one whose tester.yml listed nothing, gets an empty map and so ends
                // with no depends_on.
                List<Dependency> dependencies1 = dependencyTree.get(serviceName);

                Map<String, Map<String, String>> dependsOn = collectDependsOn(dependencies1);

                service.setDepends_on(null);

                if(dependsOn != null && !dependsOn.isEmpty()) {
                    service.setDepends_on(dependsOn);
                }


                if (service != null) {
                    correctVolumePath(service, serviceName);
                    service.setContainer_name(serviceName);
                }

                // Collect composer identifiers
                composerIdentifiers.add(service.getContainer_name());

                if (service != null)
                    serviceMap.put(serviceName, service);

            }
        }

    }

    /**
     * Gives each dependency name the condition service_healthy, so [X, Y] becomes {X: {condition:
     * service_healthy}, Y: {condition: service_healthy}}. Null or empty input gives an empty map,
     * which callers treat as no depends_on.
     */
    private Map<String, Map<String, String>> collectDependsOn(List<Dependency> dependencies) {
        Map<String, Map<String, String>> d = new HashMap<>();

        if(dependencies != null && dependencies.size() > 0) {
            for(Dependency dd : dependencies) {
                Map<String , String> m = new HashMap<>();
                m.put("condition", "service_healthy");
                d.put(dd.getName(), m);
            }
        }
        return d;
    }

    /**
     * Prefixes each volume with ./serviceName/ so the path points inside that repo's folder.
     * ./data:/d, /data:/d and data:/d all become ./svc/data:/d. A leading dot is assumed to be
     * followed by a slash, because the first two characters are dropped.
     */
    private void correctVolumePath(Service service,   String serviceName) {
        List<String> volumes = service.getVolumes();
        List<String> newVolPaths = new ArrayList<>();

        if(volumes != null) {
            for (String v : volumes) {

                String p  = "";

                if(v.startsWith(".")) {
                    p = "./" + serviceName + "/" + v.substring(2, v.length());
                } else if(v.startsWith("/")){
                    p = "./" + serviceName + "/" + v.substring(1, v.length());
                } else {
                    p = "./" + serviceName + "/" + v;
                }

                newVolPaths.add(p);
            }

            service.setVolumes(newVolPaths);
        }
    }

    /**
     * Writes giantComposer through Util.writeToYAML using currentPath. Run it after
     * collectComposer, or the output holds no services.
     */
    public void generateComposer() {
        Util.writeToYAML(giantComposer, currentPath);
    }

    public List<String> getComposerIdentifiers() {
        System.out.println("COLLETED COMPOSERs SIZE " + composerIdentifiers.size());
        return composerIdentifiers;
    }
}
