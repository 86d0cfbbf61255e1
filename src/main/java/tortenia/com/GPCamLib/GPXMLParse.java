package tortenia.com.GPCamLib;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the camera's menu file, Menu.xml:
 * <pre>
 * &lt;Menu&gt;
 *   &lt;Category name="Video"&gt;
 *     &lt;Setting name="Resolution" id="0x0000" default="0x01"&gt;
 *       &lt;Value name="1080P 1440x1080 30fps" id="0x01"/&gt; …
 * </pre>
 * A setting's default is its current value: "0x…", the index of one of its values, or text such
 * as the Wi-Fi name.
 */
public class GPXMLParse {

    public static final long RecordResolution_Setting_ID = 0x0000;
    public static final long CaptureResolution_Setting_ID = 0x0100;
    public static final long Version_Setting_ID = 0x0209;
    /** The firmware version, "V1.2.3.4", is the name of this value of the version setting. */
    public static final int Version_Value_Index = 0;

    public static class GPXMLCategory {
        public String strXMLCategoryName;
        public ArrayList<GPXMLSetting> aryListGPXMLSettings = new ArrayList<>();
    }

    public static class GPXMLSetting {
        public String strXMLSettingName;
        public String strXMLSettingID;
        public String strXMLSettingDefaultValue;
        public ArrayList<GPXMLValue> aryListGPXMLValues = new ArrayList<>();
    }

    public static class GPXMLValue {
        public String strXMLValueName;
        public String strXMLValueID;
    }

    /**
     * The categories, settings and values in file order, with names and ids trimmed. A missing or
     * unreadable file gives an empty list.
     */
    public ArrayList<GPXMLCategory> GetGPXMLInfo(String strFilePath) {
        ArrayList<GPXMLCategory> categories = new ArrayList<>();
        try {
            Element menu = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(strFilePath)).getDocumentElement();
            for (Element categoryElement : children(menu, "Category")) {
                GPXMLCategory category = new GPXMLCategory();
                category.strXMLCategoryName = categoryElement.getAttribute("name").trim();
                for (Element settingElement : children(categoryElement, "Setting")) {
                    GPXMLSetting setting = new GPXMLSetting();
                    setting.strXMLSettingName = settingElement.getAttribute("name").trim();
                    setting.strXMLSettingID = settingElement.getAttribute("id").trim();
                    setting.strXMLSettingDefaultValue = settingElement.getAttribute("default").trim();
                    for (Element valueElement : children(settingElement, "Value")) {
                        GPXMLValue value = new GPXMLValue();
                        value.strXMLValueName = valueElement.getAttribute("name").trim();
                        value.strXMLValueID = valueElement.getAttribute("id").trim();
                        setting.aryListGPXMLValues.add(value);
                    }
                    category.aryListGPXMLSettings.add(setting);
                }
                categories.add(category);
            }
        } catch (Exception e) {
            Log.w("GPXMLParse", "no menu from " + strFilePath + ": " + e);
            categories.clear();
        }
        return categories;
    }

    private static ArrayList<Element> children(Element parent, String name) {
        ArrayList<Element> elements = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).getTagName().equals(name))
                elements.add((Element) nodes.item(i));
        }
        return elements;
    }
}
