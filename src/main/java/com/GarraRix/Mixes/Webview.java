/*
 * Shows a cleaned-up copy of a web article inside a WebView, with a slide-out toolbar for back,
 * forward and opening the page in the browser. onCreate reads the link and summary from the
 * launching intent and wires the buttons. It then fetches and scrapes the page with Jsoup on a
 * background thread through loadURL. loadURL fills the doc_* fields and hands off to loadWebview
 * on the UI thread, which builds and sanitizes the HTML and loads it as data. Later link taps stay
 * inside the same WebView, so its history drives the back and forward buttons.
 */
package com.GarraRix.Mixes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.safety.Whitelist;

public class Webview extends Activity implements View.OnClickListener {
	
	/**
	 * _link is the page fetched by loadURL and the fallback target of the open-in-browser button;
	 * _summary is shown when no article body can be scraped.
	 */
	private String _link;
	private String _summary;
	private String gotoArticle;
	/**
	 * baseHTML_1 and baseHTML_2 wrap the scraped fragment in a UTF-8 page, matching the encoding
	 * passed to loadDataWithBaseURL.
	 */
	private String baseHTML_1 = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>";
	private String baseHTML_2 = "</body></html>";
	/**
	 * The doc_* fields are written on the worker thread in loadURL and read on the UI thread in
	 * loadWebview.
	 */
	private String doc_image;
	private String doc_heading;
	private String doc_summary;
	private String mHTML;
	private String webviewURL;
	private ImageButton btnBack;
	private ImageButton btnForward;
	private ImageButton btnMenu;
	private ImageButton btnOpenBrowser;
	private ImageButton ibBack;
	protected ProgressBar pbLoading;
	private WebView mWebview;
	
	/**
	 * Both values come from a Bundle nested under EXTRA_INTENT, not from the intent's own extras;
	 * if the intent or that bundle is missing, _link and _summary stay null.
	 */
	private void startIntent() {
		Intent startingIntent = getIntent();
		if (startingIntent != null)
		{
			Bundle b = startingIntent.getBundleExtra(android.content.Intent.EXTRA_INTENT);
			if (b != null) {
				_link = b.getString("link");
				_summary = b.getString("summary");
			}
		}
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		
		startIntent();
	
		btnBack = (ImageButton) findViewById(R.id.wv_back);
		// The three toolbar buttons start hidden and are toggled together by the options button in
		// onClick.
		btnBack.setVisibility(View.INVISIBLE);
		btnForward = (ImageButton) findViewById(R.id.wv_forward);
		btnForward.setVisibility(View.INVISIBLE);
		btnOpenBrowser = (ImageButton) findViewById(R.id.wv_open_browser);
		btnOpenBrowser.setVisibility(View.INVISIBLE);
		
		btnMenu = (ImageButton) findViewById(R.id.wv_options);
		pbLoading = (ProgressBar) findViewById(R.id.nf_pbLoading);
		
		ibBack = (ImageButton) findViewById(R.id.wv_ibBack);
		ibBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnBack.setOnClickListener(this);
		btnForward.setOnClickListener(this);
		btnMenu.setOnClickListener(this);
		btnOpenBrowser.setOnClickListener(this);
		
		// The fetch runs off the UI thread because Jsoup.connect does blocking network I/O. Every
		// failure reaches this toast: loadURL throws when it has no page to show.
		new Thread(new Runnable() {
		    public void run() {
		        try {
		    		loadURL();
		        } catch (Exception e) { 
		       	 runOnUiThread(new Runnable() {
					    public void run() {
					        Toast.makeText(Webview.this, "Problem loading page!",
					        		Toast.LENGTH_SHORT).show();
					    }
		       	 });
		        }
		    }
		  }).start();
		
		
		// loadURL posts loadWebview through runOnUiThread, and that posted task cannot run until
		// this onCreate returns on the UI thread, so mWebview is assigned before loadWebview uses
		// it.
		mWebview = (WebView) findViewById(R.id.webview);
		mWebview.getSettings().setJavaScriptEnabled(true); // enable javascript
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
					// Loading every clicked URL in this view and returning true keeps navigation
					// in the app, which builds the history that canGoBack and canGoForward
					// inspect.
					view.loadUrl(url);
					return true;
		    }
		
		    @Override
		    public void onPageFinished(WebView view, String url)
		    {
				pbLoading.setVisibility(View.INVISIBLE);
		        super.onPageFinished(view, url);
		    }
	
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon)
		    {
				pbLoading.setVisibility(View.VISIBLE);
		        super.onPageStarted(view, url, favicon);
		    }
		});
	}
	
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing drawable callbacks and detaching children drops the references the view tree
        // holds once the activity is gone.
        unbindDrawables(findViewById(R.id.wv_rl1));
        System.gc();
    }
    
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException;
        // its children stay attached.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
	
	/**
	 * Runs on the worker thread. The page is scraped in one of two layouts. Normally the heading
	 * comes from the first div.grid_5 and the body from span#intelliTXT. If that heading lookup
	 * fails, because first() returns null and toString throws, the heading becomes the first h1
	 * plus the first div.byline, and alt_mode makes the body every p element. In both layouts h1
	 * tags are rewritten as b.
	 */
	protected void loadURL() {
		String link = _link;
		Document html = null;
		boolean parseErr = false;
		boolean alt_mode = false;
		
		try
		{
			html = Jsoup.connect(link).get();
		}
		catch (IOException ex)
		{
			parseErr = true;
		}
		
		if (!parseErr) {
			try
			{
				doc_heading = html.select("div.grid_5").first().toString().
						replace("h1>", "b>").replace("<h1", "<b");
			}
			catch (Exception e)
			{
				// Reached when div.grid_5 is absent; if this fallback also fails, parseErr keeps
				// the page from being shown at all.
				try
				{
					doc_heading = html.select("h1").first().toString().
							replace("h1>", "b>").replace("<h1", "<b") + 
							html.select("div.byline").first().toString();
					alt_mode = true;
				}
				catch (Exception ex)
				{
					parseErr = true;
				}
			}
			
			try
			{
				// A missing image is not an error; the picture is simply left out.
				doc_image = html.select("div.article").first().select("img").first().toString();
			}
			catch (Exception e)
			{
				doc_image = "";
			}
			
			try
			{
				if (!alt_mode) {
					doc_summary = html.select("span#intelliTXT").first().toString();
				}
				else
				{
					doc_summary = html.select("p").toString();
				}
			}
			catch (Exception e)
			{
				// When the body selector finds nothing, the summary passed in by the intent is
				// shown instead, after two line breaks.
				doc_summary = "<br/><br/>" + _summary;
			}
		}
		
		// On any fetch or heading failure nothing is posted; the exception takes the failure to the
		// caller's toast.
		if (!parseErr) {
		    runOnUiThread(new Runnable() {
			    public void run() {
			    	loadWebview();				    	
			    }
			});
		}
		else throw new IllegalStateException("No article at " + link);
	}
	
	/**
	 * Heading, rule, image and body are joined and passed through Jsoup.clean with the relaxed
	 * whitelist, which drops scripts and any tag outside that list before loading. The link back
	 * to the article is cleaned on its own and appended at the end. loadData would read the page as
	 * a data URL and cut it at its first "#" (a "#1" in the text), so it has no base URL instead.
	 */
	protected void loadWebview() {
		webviewURL = _link;
		gotoArticle = "<br/><br/><a href=\"" + _link + "\">[Go to original article]</a>" + "<br/><br/>";
		mHTML = doc_heading + "<hr>" + doc_image + doc_summary;
		mWebview.loadDataWithBaseURL(null, baseHTML_1 + Jsoup.clean(mHTML, Whitelist.relaxed()) + baseHTML_2
				+ Jsoup.clean(gotoArticle, Whitelist.relaxed()), "text/html", "UTF-8", null);
	}
	
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.wv_options:
			{
				// btnBack's visibility stands for the whole toolbar, since the three buttons are
				// always shown and hidden together.
				if (!btnBack.isShown()) {
					btnBack.setVisibility(View.VISIBLE);
					Animation enterBackBtn = AnimationUtils.loadAnimation(this, R.anim.back_btn_enter);
					btnBack.startAnimation(enterBackBtn);
					btnForward.setVisibility(View.VISIBLE);
					Animation enterForwardBtn = AnimationUtils.loadAnimation(this, R.anim.forward_btn_enter);
					btnForward.startAnimation(enterForwardBtn);
					btnOpenBrowser.setVisibility(View.VISIBLE);
					Animation enterOpenBtn = AnimationUtils.loadAnimation(this, R.anim.open_browser_btn_enter);
					btnOpenBrowser.startAnimation(enterOpenBtn);
				}
				else
				{
					Animation exitBackBtn = AnimationUtils.loadAnimation(this, R.anim.back_btn_exit);
					btnBack.startAnimation(exitBackBtn);
					btnBack.setVisibility(View.INVISIBLE);
					Animation exitForwardBtn = AnimationUtils.loadAnimation(this, R.anim.forward_btn_exit);
					btnForward.startAnimation(exitForwardBtn);
					btnForward.setVisibility(View.INVISIBLE);
					Animation exitOpenBtn = AnimationUtils.loadAnimation(this, R.anim.open_browser_btn_exit);
					btnOpenBrowser.startAnimation(exitOpenBtn);
					btnOpenBrowser.setVisibility(View.INVISIBLE);
				}
				
				break;
			}
			case R.id.wv_forward:
			{
				// Does nothing when there is no forward history; the back case works the same way.
				if (mWebview.canGoForward()) {
					mWebview.goForward();
				}
				
				break;
			}
			case R.id.wv_back:
			{
				if (mWebview.canGoBack()) {
					mWebview.goBack();
				}
				
				break;
			}
			case R.id.wv_open_browser:
			{
				String currentUrl = mWebview.getUrl();
				// A page loaded from data has no http URL, so the article link is opened
				// instead. Once the user has followed a link inside the view, that current page is
				// opened.
				if (currentUrl == null || !currentUrl.startsWith("http")) {
					webviewURL = _link;
				}
				else
				{
					webviewURL = currentUrl;
				}
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(webviewURL));
				startActivity(i);
				
				break;
			}
		}
	}
}
