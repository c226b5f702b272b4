/*
 * Saves flat key/value settings as an XML file shaped root, session, then one element per key
 * holding its text value, and reads them back. writeConfig builds the text with getXmlStr and
 * overwrites the file. readConfig(File) parses it back into a map that keeps the file's order, and
 * readConfig(File, String) fetches one tag's text. Parse and I/O errors are logged to errorlog and
 * turned into empty results or false instead of exceptions.
 */
package com.calnotix.audiorecord;

import android.util.Log;
import android.util.Xml;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

public class ConfigUtility {

    /**
     * Returns the text of the first element named Tag anywhere in the document. Example: for a
     * session holding rate 44100, asking for "rate" returns "44100". The result is "" if the file
     * is missing, the tag is absent, the element has no content or parsing fails. Only the first
     * child node is read, so a value split by a comment gives just its first piece.
     */
    public static String readConfig(File path, String Tag){
        String configContent = "";
        if(!path.exists()){
            return configContent;
        }

        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(path);
            NodeList nList = doc.getElementsByTagName(Tag);
            if(nList.getLength() > 0)
            {
                Node nNode = nList.item(0);
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    if(nNode.hasChildNodes()) {
                        configContent = nNode.getFirstChild().getNodeValue();
                    }
                }
                Log.d("xxx","read config tag value " + Tag + " " + configContent);
            }
        } catch (ParserConfigurationException e) {
            errorlog.writelog("ConfigUtilityreadConfig---"+e);
        } catch (FactoryConfigurationError e) {
            errorlog.writelog("ConfigUtilityreadConfig2---"+e);
        } catch (SAXException e) {
            errorlog.writelog("ConfigUtilityreadConfig3---"+e);
        } catch (IOException e) {
            errorlog.writelog("ConfigUtilityreadConfig4---"+e);
        }
        return configContent;
    }
    /**
     * Unlike the single-tag reader, this has no exists check, so a missing file only shows up as a
     * logged parse error and an empty map is returned.
     */
    public static Map<String, String> readConfig(File path){
        Map<String, String> export = new LinkedHashMap<String, String>();
        try {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(path);
            // This assumes the session element is the root's first child node, as getXmlStr writes
            // it; any node placed before it would be read instead.
            NodeList nList = doc.getDocumentElement().getFirstChild().getChildNodes();
            for(int i = 0; i < nList.getLength(); i++)
            {
                Node nNode = nList.item(i);
                // Elements with no content are skipped, so keys saved with empty values don't come
                // back. A repeated tag overwrites the earlier entry but keeps that entry's
                // position.
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    if(nNode.hasChildNodes()) {
                        export.put(nNode.getNodeName(), nNode.getFirstChild().getNodeValue());
                    }
                }
            }

        } catch (ParserConfigurationException e) {
            errorlog.writelog("ConfigUtilityreadConfig21---"+e);
        } catch (FactoryConfigurationError e) {
            errorlog.writelog("ConfigUtilityreadConfig22---"+e);
        } catch (SAXException e) {
            errorlog.writelog("ConfigUtilityreadConfig23---"+e);
        } catch (IOException e) {
            errorlog.writelog("ConfigUtilityreadConfig24---"+e);
        }
        return export;
    }

    /**
     * Replaces the file's whole content, since append is false. It returns false only when opening
     * or writing the file throws.
     */
    public static boolean writeConfig(File path, Map<String, String> config){
        try {
            FileWriter fileWriter = new FileWriter(path,false);
            fileWriter.write(getXmlStr(config));
            fileWriter.close();
        } catch (IOException e) {
            errorlog.writelog("ConfigUtilitywriteConfig---"+e);
            return false;
        }
        return true;

    }
    /**
     * Each map key becomes a tag name, so keys must be valid XML names. Example: {rate=44100,
     * ch=2} produces root, session, then rate holding 44100 and ch holding 2, after a UTF-8
     * declaration marked standalone. Any serializer exception is logged and gives "".
     */
    private static String getXmlStr(Map<String, String> config){
        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", "root");
            xmlSerializer.startTag("", "session");
            for(String key : config.keySet()){
                xmlSerializer.startTag("", key);
                xmlSerializer.text(config.get(key));
                xmlSerializer.endTag("", key);
            }
            xmlSerializer.endTag("", "session");
            xmlSerializer.endTag("", "root");
            xmlSerializer.endDocument();
        } catch (Exception e) {
            errorlog.writelog("configunilitygetXmlStr---"+e);
            return "";
        }
        return writer.toString();
    }


}
