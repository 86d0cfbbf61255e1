/*
 * Checks GPXMLParse.GetGPXMLInfo, which reads a menu XML file into categories, each category's
 * settings and each setting's values. parse writes the XML text as UTF-8 to a temporary file,
 * because the parser takes a path rather than a string.
 */
package tortenia.com.GPCamLib;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import tortenia.com.GPCamDemo.AppTestCase;

import static org.junit.Assert.assertEquals;

public class GPXMLParseTest extends AppTestCase {

    private ArrayList<GPXMLParse.GPXMLCategory> parse(String xml) throws Exception {
        File file = File.createTempFile("Menu", ".xml");
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        return new GPXMLParse().GetGPXMLInfo(file.getPath());
    }

    @Test
    public void keepsTheFileOrderAndTrimsNamesAndIds() throws Exception {
        // Spaces around category names, setting ids and defaults, and value names and ids are
        // trimmed. An empty Category still appears, with an empty settings list.
        ArrayList<GPXMLParse.GPXMLCategory> menu = parse("<Menu>"
                + "<Category name=' Video '><Setting name='Resolution' id=' 0x0000 ' default='0x01'>"
                + "<Value name='A' id='0x00'/><Value name=' B ' id=' 0x01'/></Setting>"
                + "<Setting name='Wi-Fi name' id='0x0300' default=' CAM_0001 '/></Category>"
                + "<Category name='Setup'/></Menu>");
        assertEquals(2, menu.size());
        assertEquals("Video", menu.get(0).strXMLCategoryName);
        GPXMLParse.GPXMLSetting resolution = menu.get(0).aryListGPXMLSettings.get(0);
        assertEquals("0x0000", resolution.strXMLSettingID);
        assertEquals("0x01", resolution.strXMLSettingDefaultValue);
        assertEquals("B", resolution.aryListGPXMLValues.get(1).strXMLValueName);
        assertEquals("0x01", resolution.aryListGPXMLValues.get(1).strXMLValueID);
        assertEquals("CAM_0001", menu.get(0).aryListGPXMLSettings.get(1).strXMLSettingDefaultValue);
        assertEquals(0, menu.get(1).aryListGPXMLSettings.size());
    }

    @Test
    public void aMissingOrBrokenFileGivesAnEmptyMenu() throws Exception {
        // Neither an absent path nor XML cut off inside a tag throws; both give an empty list.
        assertEquals(0, new GPXMLParse().GetGPXMLInfo("/no/such/Menu.xml").size());
        assertEquals(0, parse("<Menu><Category name='Video'><Setting").size());
    }
}
