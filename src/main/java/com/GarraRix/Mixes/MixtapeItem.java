/*
 * Holds one mixtape's title, DJ name, cover-image link and mix link as plain strings, each set and
 * read on its own without checks.
 */
package com.GarraRix.Mixes;

public class MixtapeItem {
	
	/**
	 * Each field stays null until its setter runs, so any getter may return null.
	 */
	private String _mixTitle = null;
	private String _mixDj = null;
	private String _mixImgLink = null;
	private String _mixLink = null;
	
	public void set_title(String title) {
		this._mixTitle = title;		
	}
	public String get_title() {
		return _mixTitle;
	}
	public void set_Image_Link(String imgLink) {
		this._mixImgLink = imgLink;
	}
	public String get_Image_Link() {
		return _mixImgLink;
	}
	public void set_mix_Link(String mixLink) {
		this._mixLink = mixLink;
	}
	public String get_mix_Link() {
		return _mixLink;
	}
	public void set_Dj(String dj) {
		this._mixDj = dj;
	}
	public String get_Dj() {
		return _mixDj;
	}
}
