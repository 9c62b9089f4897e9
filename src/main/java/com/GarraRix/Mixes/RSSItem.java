/*
 * Holds the title, publication date, description and link of one feed entry as plain strings, each
 * set and read through its own setter and getter.
 */
package com.GarraRix.Mixes;

public class RSSItem {
	
	/**
	 * Every field starts null and stays null until its setter runs, so each getter can return
	 * null.
	 */
	private String _title = null;
	private String _pubDate = null;
	private String _description = null;
	private String _link = null;
	
	public void set_title(String title)
	{
		_title = title;
	}	
	public String get_title()
	{
		return _title;
	}
	
	public void set_link(String link)
	{
		_link = link;
	}	
	public String get_link()
	{
		return _link;
	}
	
	public void set_description(String description)
	{
		_description = description;
	}	
	public String get_description()
	{
		return _description;
	}
	
	public void set_pubDate(String date)
	{
		_pubDate = date;
	}	
	public String get_pubDate()
	{
		return _pubDate;
	}
	
}
