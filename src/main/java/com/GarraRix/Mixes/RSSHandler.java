package com.GarraRix.Mixes;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects each item element into an RSSItem and adds it to one RSSFeed; a new
 * feed is created at the start of every document.
 */
public class RSSHandler extends DefaultHandler{
	// Feed and Article objects to use for temporary storage
	RSSFeed _feed;
	RSSItem _item;

	String _lastElementName;
	// Current characters being accumulated
	StringBuffer contentBuffer;
	boolean bFoundChannel = false;
	final int RSS_TITLE = 1;
	final int RSS_LINK = 2;
	final int RSS_DESCRIPTION = 3;
	final int RSS_PUB_DATE = 5;
	
	int depth=0;
	/**
	 * Which field the next endElement will store; 0 means text is stored nowhere.
	 */
	int currentstate=0;
	
	RSSHandler() {
	}
	
	// Return parsed RSSFeed object
	RSSFeed getFeed() {
		return _feed;
	}
	
	// Initialize the RSSFeed object
	public void startDocument() throws SAXException {
		this._feed = new RSSFeed();
		this._item = new RSSItem();
	}
	 
	public void endDocument() throws SAXException {
	}
	
	// Called at the start of an element
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// If it's an "item" element, create a new RSSItem
		this.depth++;
		// Text is reset at every start tag, so an element keeps only the text after its last child
		// opened.
		this.contentBuffer = new StringBuffer();
		
		
		if (localName.equals("channel")) {
			// Text inside channel before any item goes to the placeholder item from startDocument,
			// which is never added to the feed.
			currentstate = 0; 
		} 		
		else if (localName.equals("item")){
			this._item = new RSSItem();
		}

		else if (localName.equals("title"))
		{
			this.currentstate = RSS_TITLE;			
		}
		else if (localName.equals("description"))
		{
			this.currentstate = RSS_DESCRIPTION;
		}
		else if (localName.equals("link"))
		{
			this.currentstate = RSS_LINK;
		}
		else if (localName.equals("pubDate"))
		{
			this.currentstate = RSS_PUB_DATE;
		}
			
	}
	
	 // Called at the end of an element
	public void endElement(String uri, String localName, String qName) throws SAXException {
		this.depth--;
		// The state goes back to 0 once used, so a closing parent tag does not overwrite the field
		// with its own text.
		String theString = new String (this.contentBuffer);
		// If it's an "item" element, add the RSSItem to the RSSFeed
		
		switch (this.currentstate) {
		case RSS_TITLE:
			this._item.set_title(theString);
			this.currentstate = 0;
			break;
		case RSS_DESCRIPTION:
			this._item.set_description(theString);
			this.currentstate = 0;
			break;
		case RSS_LINK:
			this._item.set_link(theString);
			this.currentstate = 0;
			break;	
		case RSS_PUB_DATE:
			this._item.set_pubDate(theString);
			this.currentstate = 0;
			break;
		default:
			break;
		}
		
		// The item is added only at its closing tag, after its child fields are set.
		if (localName.equals("item")) {
			this._feed.additem(_item);
		
		}
	}
	
	 
	public void characters(char ch[], int start, int length) throws SAXException {
		try {
			// SAX may split one text node across several calls, so pieces are appended, not
			// assigned.
			contentBuffer.append(new String(ch, start, length));
		} catch (Exception e) { }
	}
}
