/*
 * Tests run ElmeTo.main on a temporary application folder of per-module update files and compare
 * the written changelog HTML byte for byte. setUp gives each test fresh appl and out folders and
 * empties ElmeTo's static folderOrder, so nothing from an earlier run carries over. The write
 * helpers place text at module/src/de/inneo/cadbox/module/update<ending>.txt, read loads
 * changelog<ending>.html as UTF-8, and table builds the HTML expected for one version block.
 */
package elmeto;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ElmeToTest {
    
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    
    private File appldir;
    private File outdir;
    
    @Before
    public void setUp() throws IOException {
        ElmeTo.folderOrder.clear();
        appldir = tmp.newFolder("appl");
        outdir = tmp.newFolder("out");
    }
    
    private void write(String module, String ending, byte[] content) throws IOException {
        File dir = new File(appldir, module + "/src/de/inneo/cadbox/" + module);
        dir.mkdirs();
        Files.write(new File(dir, "update" + ending + ".txt").toPath(), content);
    }
    
    private void write(String module, String ending, String text) throws IOException {
        write(module, ending, text.getBytes(StandardCharsets.UTF_8));
    }
    
    private String read(String ending) throws IOException {
        return new String(Files.readAllBytes(new File(outdir, "changelog" + ending + ".html").toPath()), StandardCharsets.UTF_8);
    }
    
    /**
     * Rows alternate starting plain: for three lines the first and third have no class and the
     * second is grey; the version appears between &lt; and &gt;.
     */
    private static String table(String version, String... lines) {
        String html = "<table border=\"0\" cellspacing=\"0\"><tr><th class=\"lightgrey\">&lt;" + version + "&gt;</th></tr>";
        for(int k = 0;k<lines.length;k++){
            html += "<tr><td" + (k%2==0 ? "" : " class=\"grey\"") + ">" + lines[k] + "</td></tr>";
        }
        return html + "</table><br/>";
    }
    
    @Test
    public void writesBothChangelogsInFolderOrderNewestFirst() throws IOException {
        write("mdlprc", "", "<1.0.0>\nFirst release\n<1.1.0>\nAdded <b>export</b>\nFixed import\nFaster start\n");
        write("mdlprc", "_de_DE", "<1.0.0>\nErste Version\n");
        write("core", "", "<2.0.0>\nNew platform\n");
        write("core", "_de_DE", "<2.0.0>\nNeue Plattform\n");
        write("jll", "", "<0.9.0>\nLibrary update\n");
        // Only mdlprc, core and jll are expected in the output, so this module and the login
        // folder with no update file must not appear.
        write("unlisted", "", "<5.0.0>\nNever written\n");
        new File(appldir, "login").mkdirs();
        
        ElmeTo.main(new String[]{appldir.getPath(), outdir.getPath()});
        // Version 1.1.0 comes before 1.0.0 although the file lists 1.0.0 first.
        assertEquals("<h3>Model Processor</h3><hr/>"
                + table("1.1.0", "Added <b>export</b>", "Fixed import", "Faster start")
                + table("1.0.0", "First release")
                + "<h3>Model Processor platform</h3><hr/>" + table("2.0.0", "New platform")
                + "<h3>jll</h3><hr/>" + table("0.9.0", "Library update"), read(""));
        // jll has no _de_DE file, so the German changelog ends after core.
        assertEquals("<h3>Model Processor</h3><hr/>" + table("1.0.0", "Erste Version")
                + "<h3>Model Processor Platform</h3><hr/>" + table("2.0.0", "Neue Plattform"),
                read("_de_DE"));
    }
    
    @Test
    public void readsHeadersAndLinesByTheRulesAndByteOrderMarks() throws IOException {
        // Only the last line is expected under 1.0.0; the text before the header, "short" and
        // "<<bad>" must all be dropped.
        write("mdlprc", "", "Before any header\n<1.0.0>\nshort\n<<bad>\nKept change line\n");
        write("core", "", "\uFEFF<2.0.0>\nUTF-8 with mark\n");
        write("jll", "", "\uFEFF<3.0.0>\nUTF-16LE with mark\n".getBytes(StandardCharsets.UTF_16LE));
        
        ElmeTo.main(new String[]{appldir.getPath(), outdir.getPath()});
        assertEquals("<h3>Model Processor</h3><hr/>" + table("1.0.0", "Kept change line")
                + "<h3>Model Processor platform</h3><hr/>" + table("2.0.0", "UTF-8 with mark")
                + "<h3>jll</h3><hr/>" + table("3.0.0", "UTF-16LE with mark"), read(""));
    }
    
}
