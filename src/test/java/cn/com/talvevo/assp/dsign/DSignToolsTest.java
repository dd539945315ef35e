/*
 * Checks two helpers: the XML wrapper DSignTools builds around a file's name and content reads
 * back to the same name and bytes, and both line-break strippers remove CR and LF wherever they
 * stand in base64 text.
 */
package cn.com.talvevo.assp.dsign;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import cn.com.talvevo.assp.css.client.util.UtilTool;
import cn.com.talvevo.assp.css.util.XmlFileInfo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DSignToolsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void parseReadsBackWhatConstructWrote() throws Exception {
        // Byte values 0 to 199 include bytes that are not text, so the round trip holds only if
        // the wrapper encodes the content rather than copying it as characters.
        byte[] content = new byte[200];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        File file = new File(folder.getRoot(), "data.bin");
        FileOutputStream out = new FileOutputStream(file);
        out.write(content);
        out.close();

        XmlFileInfo info = DSignTools.parseXmlPlainFileInfo(
                DSignTools.constructXmlPlainFileInfo(file.getPath()).getBytes());
        assertEquals("data.bin", info.getFileName());
        assertArrayEquals(content, info.getFileContent());
    }

    @Test
    public void lineBreaksAreRemovedWhereverTheyStand() {
        assertEquals("QUJDRA==", UtilTool.convertBase64("\r\nQUJD\r\nRA==\n"));
        assertEquals("QUJDRA==", UtilTool.removeODOA("QUJD\r\nRA==\n"));
    }
}
