/*
 * Turns an XML string into nested Java collections with dom4j. Under the root, each Field child
 * becomes its text keyed by its id attribute, each Map child a recursive HashMap and each List
 * child an ArrayList; parseMap and parseList call each other for nesting. Any failure in parseXml
 * yields null, and a failure inside a nested element stores null for that element only.
 */
package com.icbc.echannel.http;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**  
 * Xml映射工具
 */  
public final class XmlMapper
{
  /**
   * 解析schema 解析成hashmap
   */
  @SuppressWarnings("unchecked")
  public static HashMap parseXml(String schema)
  {
    HashMap value = null;
    try
    {
      SAXReader reader = new SAXReader();
      // 不解析外部实体
      reader.setEntityResolver(new EntityResolver()
      {
        // Every external entity resolves to empty input, so nothing outside the given string is
        // read.
        public InputSource resolveEntity(String publicId, String systemId)
        {
          return new InputSource(new StringReader(""));
        }
      });
      // e.g. <R><Field id="a">1</Field><List id="b"><Field>x</Field></List></R> gives {a="1",
      // b=["x"]}; the root's own name and attributes are ignored.
      Document document = reader.read(new StringReader(schema));
      Element element = document.getRootElement();
      value = parseMap(element);
    }
    catch (Exception ex)
    {

    }
    return value;
  }

  /**
   * 解析hashmap
   */
  @SuppressWarnings(
  {
    "unchecked", "rawtypes"
  })
  private static HashMap parseMap(Element element)
  {
    Iterator iterator;
    Element el;
    HashMap<String, Object> value = new HashMap<String, Object>();
    try
    {
      // 找到孩子中的所有Field
      iterator = element.elementIterator("Field");
      while (iterator.hasNext())
      {
        el = (Element) iterator.next();
        value.put(el.attributeValue("id"), el.getText());
      }
      // 找到孩子中的所有Map
      iterator = element.elementIterator("Map");
      while (iterator.hasNext())
      {
        el = (Element) iterator.next();
        value.put(el.attributeValue("id"), parseMap(el));
      }
      // 找到孩子中的所有List
      iterator = element.elementIterator("List");
      while (iterator.hasNext())
      {
        el = (Element) iterator.next();
        value.put(el.attributeValue("id"), parseList(el));
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      value = null;
    }
    return value;
  }

  /**
   * 解析list
   */
  @SuppressWarnings(
  {
    "unchecked", "rawtypes"
  })
  private static List parseList(Element element)
  {
    Iterator iterator;
    Element el;
    ArrayList<Object> value = new ArrayList<Object>();
    try
    {
      // 找到孩子中的所有Field
      iterator = element.elementIterator("Field");
      while (iterator.hasNext())
      {
        el = (Element) iterator.next();
        // Field ids are ignored inside a list; all Fields come first, then Maps, then Lists,
        // whatever their document order.
        value.add(el.getText());
      }
      // 找到孩子中的所有Map
      iterator = element.elementIterator("Map");
      while (iterator.hasNext())
      {
        el = (Element) iterator.next();
        value.add(parseMap(el));
      }
      // 找到孩子中的所有List
      iterator = element.elementIterator("List");
      while (iterator.hasNext())
      {
        el = (Element) iterator.next();
        value.add(parseList(el));
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      value = null;
    }
    return value;
  }
}
