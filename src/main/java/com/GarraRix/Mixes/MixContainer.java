package com.GarraRix.Mixes;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Vector;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Holds mixtape items scraped from a listing page; each updateList appends to the same list.
 */
public class MixContainer {
	private Document html = null;
	private String url;
	private int _itemCount = 0;
	private int page;

	private List<MixtapeItem> _itemList = new Vector<MixtapeItem>();

	private String mc_Dj;
	private String mc_Title;
	private String mc_ImgLink;
	private String mc_mixLink;

	public MixContainer() {

	}

	public int additem(MixtapeItem mx) {

		_itemList.add(mx);
		// _itemCount counts only additem calls, while extractItems adds directly, so getItemCount
		// uses the list size instead.
		_itemCount++;
		return _itemCount;
	}

	public MixtapeItem getItem(int location) {
		return _itemList.get(location);
	}

	public void clearAllItems() {
		// A new empty list, so a list already handed out by getAllItem keeps its items.
		_itemList = new Vector<MixtapeItem>();
	}

	public List<MixtapeItem> getAllItem() {
		return _itemList;
	}

	public int getItemCount() {
		return _itemList.size();
	}

	public void parseMixtape(String xSearch, int id) {
		// With no search text the general listing is used; the page comes from the field set by
		// updateList.
		if (xSearch == null)
			url = "http://www.livemixtapes.com/main.php?l=32&p=" + page;
		else {
			try {
				xSearch = URLEncoder.encode(xSearch, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// id 1 searches by artist; any other id is a general search.
			if (id == 1) {
				url = "http://www.livemixtapes.com/main.php?l=32&artist="
						+ xSearch + "&p=" + page;
			} else
				url = "http://www.livemixtapes.com/main.php?l=32&search="
						+ xSearch + "&p=" + page;
		}

		try {
			html = Jsoup.connect(url).get();
		} catch (IOException e) {
			// A failed fetch clears html, so extractItems throws rather than reparse an older page.
			html = null;
			e.printStackTrace();
		}

	}

	public void updateList(int position, String search, int id) {
		page = position;

		try {
			parseMixtape(search, id);
		} catch (Exception e) {
			// A null html from a failed fetch makes extractItems throw NullPointerException, which
			// is not caught below: the caller takes it as the failed load.
			return;
		}
		try {
			extractItems();
		} catch (IndexOutOfBoundsException e) {
			return;
		}

	}

	/**
	 * extracts Dj, title, imageLink, and mixLink from search
	 */
	public void extractItems() {
		Elements es1 = html.getElementsByClass("mixtape_container");
		MixtapeItem _item;

		for (int j = 0; j < es1.size(); j++) {
			_item = new MixtapeItem();
			mc_Dj = es1.get(j).getElementsByClass("mixtape_djs").first()
					.text();

			mc_Title = es1.get(j).getElementsByClass("mixtape_title").first()
					.text();

			mc_ImgLink = es1.get(j).select("img[src]").first().attr("src");

			String link = es1.get(j).getElementsByClass("mixtape_title").first()
					.select("a[href]").first().attr("href");
			// Relative links get the site host prepended; absolute ones are kept as is.
			if (link.contains("http"))
				mc_mixLink = link;
			else
				mc_mixLink = "http://www.livemixtapes.com" + link;
			_item.set_Dj(mc_Dj);
			_item.set_title(mc_Title);
			_item.set_Image_Link(mc_ImgLink);
			_item.set_mix_Link(mc_mixLink);
			_itemList.add(_item);
		}
	}

}
