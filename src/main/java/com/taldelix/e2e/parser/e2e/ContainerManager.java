/*
 * Runs docker ps for all containers and keeps those whose image or name appears in the configured
 * list. checkStatus calls exec repeatedly and reads containerList, which each successful exec
 * replaces, to decide whether every expected container is up. Lombok @Data supplies the getters
 * and setters.
 */
package com.taldelix.e2e.parser.e2e;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class ContainerManager {
    /**
     * Image or container names compared exactly against the IMAGE and NAMES columns of docker ps.
     */
    private final List<String> images;
    /**
     * Holds only the containers from the most recent successful poll.
     */
    private List<Container> containerList = new ArrayList<Container>();
    public ContainerManager(List<String> images) {
        this.images = images;
    }

    /**
     * Lists all containers, running or stopped, and replaces containerList with those whose image
     * or name is in images. An exit code of 1 prints stderr and throws.
     */
    public void exec(String basePath) throws Exception {
        InputStream inputStream = null;
        InputStream errorStream = null;
        System.out.println("Finding container of "+ Arrays.toString(images.toArray()));
        try {
            // The table format makes docker print a header row, then one Name|Image|Status line
            // per container; generate relies on that field order.
            ProcessBuilder pb = new ProcessBuilder("docker","ps","--all","--format","table {{.Names}}|{{.Image}}|{{.Status}}");
            Process process = pb.start();
            try {
                Thread.sleep(200);
                int exitCode = process.waitFor();


                // Only exit code 1 counts as failure; any other code goes on to parse standard
                // output.
                if(exitCode==1){
                    errorStream = process.getErrorStream();
                    outputStream(errorStream);
                    throw  new Exception("Could not complete action");
                } else {
                    inputStream = process.getInputStream();
                    generate(inputStream);
                    System.out.println("Done "+exitCode);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }



        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    private void outputStream(InputStream errorStream) throws IOException{
        InputStreamReader irs = new InputStreamReader(errorStream);
        String line = null;
        BufferedReader br = new BufferedReader(irs);

        while((line=br.readLine())!=null){
            System.out.println(line);
        }
    }
    /**
     * The counter skips the header row. A line such as "web|nginx:latest|Up 2 minutes" gives name
     * "web", image "nginx:latest" and status "Up 2 minutes", and it is kept if images contains
     * "nginx:latest" or "web".
     */
    private List<Container> generate(InputStream inputStream) throws IOException {
        containerList = new ArrayList<Container>();
        InputStreamReader irs = new InputStreamReader(inputStream);
        String line = null;
        BufferedReader br = new BufferedReader(irs);
        int start=0;

        while((line=br.readLine())!=null){
            // the first line is the table header
            if(start>0){
                String[] split = line.split("\\|");
                System.out.println(Arrays.toString(split));
                String name = split[0];
                String image = split[1];
                String status = split[2];
                Container container =  new Container(image,status,name);
                System.out.println("Container creating of "+split[1]);
                if(images.contains(image) || images.contains(name)) {
                    containerList.add(container);
                }
            }
            start++;
        }
        return containerList;
    }

    /**
     * Prints each container's image, not its name.
     */
    public void printContainerNames(){
        for(Container c:containerList){
            System.out.println(c.getImage());
        }
    }

    /**
     * Polls docker until no matching container exists, until every image has exactly one
     * matching container whose status contains "up", until one has exited (false), or for five
     * minutes (false).
     */
    public boolean checkStatus(List<String> images){

        // Stays false unless the all-up condition below is met, so the timeout, an empty list and
        // an exited container all return false.
        boolean allUp = false;
        Date now = new Date();
        Date afterFive = new Date();
        // 300000 ms is five minutes from the start of the check.
        afterFive.setTime(now.getTime() + 300000);
        System.out.println("Container size "+images.size());
        poll: while(true) {
            try {
                // If exec throws, the loop carries on with the containerList from the previous
                // poll.
                exec("d");

            } catch (Exception e){
                e.printStackTrace();
            }

            // The deadline is checked after each poll, so at least one poll always runs; the only
            // pause between polls is the 200 ms sleep inside exec.
            if(new Date().after(afterFive)){
                System.out.println("Breaking after a minute");
                break;
            }
            if(this.containerList.size()==0){
                break;
            } else {

                int upCount = 0;
                for(Container con:containerList){
                    System.out.println("Current Container Status "+con.getStatus());
                    // "up" is matched case-insensitively and checked first, while "Exit" is
                    // case-sensitive and matches docker statuses such as "Exited (0)".
                    if(con.getStatus().toLowerCase().contains("up")) {
                        upCount++;

                    } else if(con.getStatus().contains("Exit")){
                        allUp=false;
                        break poll;
                    } else {

                    }
                }

                System.out.println("UP COUNT "+upCount);

                // The size check uses this method's parameter, while matching used the field. With
                // two images and two matching containers both "Up …", the result is true; a third
                // matching container keeps the loop polling.
                if(upCount==images.size() && containerList.size()==images.size()){
                    allUp=true;
                    break;
                }

            }
        }

        return allUp;
    }

    private void exit(){

    }

}
