package com.GarraRix.Mixes;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Gets the title and link of only the third track (index 2) on an album page.
 */
public class TracksContainer {
	private String tc_albumLink, tc_trackTitle,tc_trackLink;
	private Document html = null;
	
	public TracksContainer(String albumLink){
		this.tc_albumLink = albumLink;
	}
	
	/* Parse Tracks from website */
	public void parseTracks() {		
		try {
			this.html = Jsoup.connect(this.tc_albumLink).get();
			
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		// A failed fetch returned above, leaving both fields as they were; fewer than three tracks
		// throws IndexOutOfBoundsException.
		this.tc_trackTitle = html.getElementsByClass("track-td").get(2).text();
		this.tc_trackLink = html.getElementsByClass("track-check").get(2).attr("value");
	}
	
	public void setTc_trackTitle(String trackTitle){
		this.tc_trackTitle = trackTitle;
	}
	public String getTc_trackTitle(){
		return this.tc_trackTitle;
	}
	
	public void setTc_trackLink(String trackLink){
		this.tc_trackLink = trackLink;
	}
	
	public String getTc_trackLink(){
		return this.tc_trackLink;
	}
}
