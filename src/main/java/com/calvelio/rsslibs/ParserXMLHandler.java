/*
 * Turns the item elements of an RSS document into a list of Feed objects. Each element start
 * resets a text buffer, characters fill it, and the end of a known child inside an item copies
 * that text into the current Feed. Closing an item appends the Feed to the list. Image, content
 * and category default to empty strings. Read the list with getData after parsing; it is null
 * before startDocument.
 */
package com.calvelio.rsslibs;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ParserXMLHandler extends DefaultHandler {
	private final String ITEM = "item";
	private final String TITLE = "title";
    private final String LINK = "link";
    private final String PUBDATE = "pubDate";
    private final String DESCRIPTION = "description";
    private final String IMAGE = "image";
    private final String CONTENT = "encoded";
    private final String CATEGORY = "category";
    private final String KEYWORD = "keyword";
    private ArrayList<Feed> feeds;
    private Feed currentFeed;
    private StringBuffer buffer;
    private boolean inItem;

    public void processingInstruction(String target, String data) throws SAXException {
      super.processingInstruction(target, data);
    }  

    public void startDocument() throws SAXException {
      super.startDocument();
      this.feeds = new ArrayList<Feed>();
      }

    public void startElement(String uri, String localName, String name,  Attributes attributes) throws SAXException {
      // A fresh buffer per element keeps only the text of the element opened last. Once a known
      // child closes, the buffer is null, so any text after it is dropped until the next element
      // starts.
      this.buffer = new StringBuffer();

      // Names are matched on localName, ignoring case, so a prefixed element such as
      // content:encoded is recognised by its local part "encoded".
      if (localName.equalsIgnoreCase(ITEM)) {
        this.currentFeed = new Feed();
        this.currentFeed.setImage("");
        this.currentFeed.setContent("");
        this.currentFeed.setCategory("");
        this.inItem = true;        
      }      
    }

    public void endElement(String uri, String localName, String name) throws SAXException {
      // Fields are taken only inside an item, so the channel's own title, link and description are
      // ignored.
      if (localName.equalsIgnoreCase(TITLE) && inItem) {
        this.currentFeed.setTitle(this.buffer.toString());
        this.buffer = null;
      }
      if (localName.equalsIgnoreCase(CATEGORY) && inItem) {
        this.currentFeed.setCategory(this.buffer.toString());
        this.buffer = null;
      }
      if (localName.equalsIgnoreCase(KEYWORD) && inItem) {
          this.currentFeed.setKeyword(this.buffer.toString());
          this.buffer = null;
        }      
      if (localName.equalsIgnoreCase(IMAGE) && inItem) {
          String url_image = this.buffer.toString();
          // Cuts "?reload=" and everything after it, so "pic.jpg?reload=7" becomes "pic.jpg".
          int index = url_image.indexOf ("?reload=");
          if (index >= 0) {
        	  url_image = url_image.substring(0,index); 
          }
    	  this.currentFeed.setImage(url_image);
          this.buffer = null;
        }
      if (localName.equalsIgnoreCase(LINK) && inItem) {
        this.currentFeed.setLink(this.buffer.toString());
        this.buffer = null;
      }

      if (localName.equalsIgnoreCase(PUBDATE) && inItem) {
        this.currentFeed.setPubDate(this.buffer.toString());
        this.buffer = null;
      }      

      if (localName.equalsIgnoreCase(DESCRIPTION) && inItem) {
        this.currentFeed.setDescription(this.buffer.toString());
        this.buffer = null;
      }

      if (localName.equalsIgnoreCase(CONTENT) && inItem) {
          this.currentFeed.setContent(this.buffer.toString());
          this.buffer = null;
        }      
              
      // The item is added to the list when it closes, and inItem is cleared so later elements
      // outside any item leave it untouched.
      if (localName.equalsIgnoreCase(ITEM)) {
        this.feeds.add(this.currentFeed);
        this.inItem = false;        
      }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
      String lecture = new String(ch, start, length);
      if (this.buffer != null)  this.buffer.append(lecture);      
    }

    public ArrayList<Feed> getData() {
      return this.feeds;
    }
  
}
