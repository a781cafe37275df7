/*
 * Builds HTML changelogs from the update text files kept in each module folder. main picks the
 * source and output folders, fills the module order, and then calls writeChangeLog twice: once for
 * the plain file set and once for the "_de_DE" set. writeChangeLog reads each subfolder's update
 * file into a map of folder to version to lines. It then appends HTML for those folders in the
 * order held by the static folderOrder list, which must be filled beforehand. resolveFoldername
 * supplies the heading text for each folder.
 */
package elmeto;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

public class ElmeTo {
    
    /**
     * This list is shared by both runs and is filled only by main. Folders missing from it are
     * never written, and if it is empty no sections are produced.
     */
    static ArrayList<String> folderOrder = new ArrayList<String>();
    
    
    public static void main(String[] args) {
        
        String appldir = "C:\\daten\\svn\\PNW_proneoweb\\trunk\\Model_Processor\\java_Model_Processor";
        String outpdir = "C:\\daten\\svn\\PNW_proneoweb\\trunk\\com.geniustools.model_processor\\target\\";
        // Two arguments replace the built-in folders; the output folder is given without a trailing slash.
        if(args.length == 2){
            appldir = args[0];
            outpdir = args[1] + "/";
        }
        
        System.out.println("update Copyscript - Init with: ");
        System.out.println(appldir);
        System.out.println(outpdir);
        
        folderOrder.add("mdlprc");
        folderOrder.add("matbro");
        folderOrder.add("webCom");
        folderOrder.add("core");
        folderOrder.add("jll");
        folderOrder.add("configMan");
        folderOrder.add("license");
        folderOrder.add("login");
        folderOrder.add("observer");
        folderOrder.add("updateloader");
        
        
        // The two runs write to separate files, changelog.html and changelog_de_DE.html. Because
        // the output stream opens in append mode, running the program again adds the same content
        // a second time instead of replacing it.
        writeChangeLog(appldir,outpdir,"");
        writeChangeLog(appldir,outpdir,"_de_DE");
    }
    
    public static void writeChangeLog(String appldir, String outpdir, String ending){
        System.out.println("act path: " + appldir);
        
        HashMap<String,HashMap<String,ArrayList<String>>> changesByFolder = new HashMap<String,HashMap<String,ArrayList<String>>>();
        
        // If appldir does not exist or is not a directory, listFiles returns null and the loop
        // below throws a NullPointerException.
        java.io.File[] folders = (new java.io.File(appldir)).listFiles(new FileFilter() {
            @Override
            public boolean accept(java.io.File pathname) {
                return pathname.isDirectory();
            } 
        });
        
        for(int i = 0;i<folders.length;i++){
            System.out.println(" - found folder: " + folders[i].getName());
            // The update file sits below the folder's src tree, in a subdirectory named after the
            // folder itself. For example, with ending "_de_DE" the file name is update_de_DE.txt.
            String updatefile = folders[i].getAbsolutePath() +"/src/de/inneo/cadbox/"+folders[i].getName()+"/update"+ending+".txt";
            if(new java.io.File(updatefile).exists()){
                System.out.println("   - found updatefile");
                HashMap<String,ArrayList<String>> changesByVersion = new HashMap<String,ArrayList<String>>();
                // The folder is registered before its file is read, so it still gets a heading if
                // reading fails partway.
                changesByFolder.put(folders[i].getName(),changesByVersion);
                
                // Any exception while reading is only reported on the console, and the versions
                // parsed up to that point stay in the map.
                try(BufferedReader in = new BufferedReader(new UnicodeReader(new FileInputStream(updatefile), "UTF-8"))){
                    // This first list is never put into the map, so any lines before the first
                    // version header are dropped.
                    ArrayList<String> versionLines = new ArrayList<String>();
                    String line;
                    while((line = in.readLine()) != null){
                        // Lines shorter than six characters are skipped. This includes blank lines
                        // and short headers such as "<1.0>", which has five characters.
                        if(line.length() < 6){
                            //do nothing
                        }else if(line.charAt(0) == '<' && line.charAt(line.length()-1) == '>'){
                            // a line in angle brackets without further '<' starts a new version block
                            if((line.substring(0, line.length()-2)).substring(1).contains("<")){
                                //do nothing
                            }else{
                                // For "<2.1.0>", the inner text checked is "2.1." and the key
                                // becomes "<2.1.0". A bracketed line such as "<b>Fix</b>" contains
                                // '<' inside, so it is neither a header nor kept as content.
                                System.out.println("   - Versioncode found: " + line);
                                versionLines = new ArrayList<String>();
                                // The key keeps the leading '<' and drops the trailing '>'; the
                                // writer strips the first character again. A repeated header replaces
                                // the earlier block's lines.
                                changesByVersion.put(line.substring(0, line.length()-1), versionLines);
                            }
                        }else{
                            // Content lines are later inserted into the HTML as they are, so any
                            // markup in them is kept.
                            versionLines.add(line);
                        }
                    }
                }catch(Exception ex){
                    System.out.println("EXCEPTION IN READ");
                }
            }
        }
        
        try {
            // The output folder must already exist. Otherwise FileOutputStream throws, and the
            // catch below only logs the exception.
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outpdir + "changelog" +ending+".html", true), "UTF-8"));
            System.out.println(" - write head");
            
            for(int i = 0;i<folderOrder.size();i++){
                if(changesByFolder.containsKey(folderOrder.get(i))){
                    out.append("<h3>" + resolveFoldername(folderOrder.get(i), ending) + "</h3><hr/>");
                    System.out.println(" - write: " + resolveFoldername(folderOrder.get(i), ending));
                    Set<String> versionKeys = changesByFolder.get(folderOrder.get(i)).keySet();
                    String[] sortedVersions = new String[versionKeys.size()];
                    sortedVersions = versionKeys.toArray(sortedVersions);
                    // Versions are sorted as strings, not numbers. Descending order therefore puts
                    // "<1.9" before "<1.10", because '9' sorts above '1'.
                    Arrays.sort(sortedVersions, Collections.reverseOrder());
                    
                    
                    
                    for(int j = 0;j<sortedVersions.length;j++){
                        System.out.println("   - write: " + sortedVersions[j]);
                        out.append("<table border=\"0\" cellspacing=\"0\">");
                        // This drops the leading '<' kept in the key and writes escaped brackets,
                        // so the key "<2.1.0" appears as &lt;2.1.0&gt;.
                        out.append("<tr><th class=\"lightgrey\">&lt;"+sortedVersions[j].substring(1,sortedVersions[j].length())+"&gt;</th></tr>");
                        ArrayList<String> lines = changesByFolder.get(folderOrder.get(i)).get(sortedVersions[j]);
                        for(int k = 0;k<lines.size();k++){
                            // Even-indexed rows get no class and odd-indexed rows get grey, so the
                            // shading alternates starting with an unshaded first line.
                            out.append("<tr><td"+(k%2==0 ? "" : " class=\"grey\"")+">"+lines.get(k)+"</td></tr>");
                        }
                        out.append("</table><br/>");
                    }
                }
            }
            
            out.flush();
            out.close();
        } catch (IOException ex) {
            java.util.logging.Logger.getLogger(ElmeTo.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
        }
    }
    
    /**
     * The two branches differ only in the capitalisation of "platform" for core. Names not listed,
     * such as jll, fall through and are returned unchanged as the heading.
     */
    public static String resolveFoldername(String foldername, String extension){
        if("_de_DE".equals(extension)){
            switch (foldername){
                case "matbro":
                    return "Material Browser";
                case "mdlprc":
                    return "Model Processor";
                case "login":
                    return "Login";
                case "core":
                    return "Model Processor Platform";
            }
        }else{
            switch (foldername){
                case "matbro":
                    return "Material Browser";
                case "mdlprc":
                    return "Model Processor";
                case "login":
                    return "Login";
                case "core":
                    return "Model Processor platform";
            }
        }
        return foldername;
    }
    
}
