/*
 * Shows an artist profile page. It reads the artist name, a page URL and an image URL from a
 * Bundle in the starting intent, then fetches that page with Jsoup on a background thread. The
 * text of each p element is gathered into escaped HTML and rendered in a WebView below a heading
 * and the image. The worker thread fills html and summary, then hands back to the UI thread
 * through runOnUiThread, so parseWiki runs only after a successful fetch and loadWebview only
 * after parsing. A failure at either step hides the progress bar and shows a toast instead of
 * loading the WebView.
 */
package com.GarraRix.Mixes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArtistWiki extends Activity 
{
	private String url = null;
	private ProgressBar pbLoading;
	/**
	 * Written by the worker thread in onCreate and read by parseWiki on that same thread, so it is
	 * set before it is used.
	 */
	public Document html;
	private WebView wvWiki;
	private ImageButton ibBack;
	
	/**
	 * Set on the worker thread; parseWikiErr is read inside the runnable that parseWiki posts
	 * after setting it, so the UI thread sees the final value.
	 */
	private boolean parseJsoupErr = false;
	private boolean parseWikiErr = false;
	
	private String wArtist;
	private String wBody;
	private String summary;
	private String urlimg;
	
	/**
	 * baseHTML_1 and baseHTML_2 wrap the generated body in a page that declares UTF-8, matching
	 * the encoding passed to loadDataWithBaseURL.
	 */
	private String baseHTML_1 = "<html><head><meta http-equiv=\"Content-Type\" " +
				"content=\"text/html; charset=utf-8\"></head><body>";
	private String baseHTML_2 = "</body></html>";
	
	/**
	 * Extras come from a Bundle stored under EXTRA_INTENT, not from the intent's top-level extras.
	 * A missing intent or Bundle finishes the activity, and a missing key leaves its field null.
	 */
	private void startIntent()
	{
        Intent startingIntent = getIntent();

        if (startingIntent != null)
        {
            Bundle b = startingIntent.getBundleExtra(android.content.Intent.EXTRA_INTENT);
            
            if (b == null)
            {
                this.finish();
            }
            
            else
            {
                wArtist = b.getString("artist");
                url = b.getString("url");
                urlimg = b.getString("urlimg");
            }
        }
        
        else this.finish();
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle icicle) 
    {
    	super.onCreate(icicle);
    	setContentView(R.layout.artist_info);
    	startIntent();
    	// finish() doesn't end onCreate, so without the Bundle nothing is fetched.
    	if (isFinishing()) return;
        
        wvWiki = (WebView) findViewById(R.id.ai_wvWiki);
        ibBack = (ImageButton) findViewById(R.id.ai_ibBack);
        ibBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
        
        pbLoading = (ProgressBar) findViewById(R.id.ai_pbLoading);
        
        // The fetch runs off the main thread, so pbLoading and the Toast are touched only inside
        // runOnUiThread runnables.
        new Thread(new Runnable(){
			@Override
			public void run() {
				try
	             {
					html = Jsoup.connect(url).get();
	             } 
	             catch (IOException e) 
	             {
	            	 parseJsoupErr = true;
	             }
	             
	             if (parseJsoupErr)
	             {
	             	runOnUiThread(new Runnable() {
	 					public void run() {
	 						pbLoading.setVisibility(View.INVISIBLE);
	 						Toast.makeText(ArtistWiki.this, "Problem obtaining profile!", 
	 								Toast.LENGTH_SHORT).show();
	 					}});
	             }
	             
	             else parseWiki();
			}
        }).start();
    }
    
    protected void onDestroy()
    {
         super.onDestroy();
         // Detaches drawable callbacks and empties the view tree under the root layout once the
         // activity is gone.
         unbindDrawables(findViewById(R.id.ai_rl1));
         System.gc();
    }
    
    /**
     * Walks the tree depth-first. AdapterView is skipped because it does not support
     * removeAllViews, which would throw.
     */
    private void unbindDrawables(View view) 
    {
        if (view.getBackground() != null) 
        {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) 
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
            {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
    
    private void parseWiki()
    {
    	summary = "";
    	
    	// Selects every p element of the whole page in document order. A page with none leaves
    	// summary empty, and the heading and image still load.
    	Elements es = html.select("p");
		try {
			for (Element e : es)
			{
				// Each pass appends one paragraph. For paragraphs "A" then "B" the result is
				// "<p>A</p><p>B</p>". Paragraph text is HTML-escaped, so markup from the fetched
				// page is shown as literal text.
				summary = summary + "<p>" + TextUtils.htmlEncode(e.text()) + "</p>";
			}
		}
		catch (Exception e) 
		{
			parseWikiErr = true;
			summary = "";
		}
		
		// Runs whether or not parsing failed, so the progress bar is always hidden once parseWiki
		// ends.
		runOnUiThread(new Runnable() {
			public void run() {
				pbLoading.setVisibility(View.INVISIBLE);
				
				if (parseWikiErr)
				{
					Toast.makeText(ArtistWiki.this, "Problem obtaining profile!", 
							Toast.LENGTH_SHORT).show();
				}
				else loadWebview();
			}});
    }
    
    
    protected void loadWebview()
    {
    	// String.valueOf turns a null artist or image URL into the text "null" instead of
    	// throwing. Both values are HTML-escaped, so an artist "A&B" shows as "A&B" rather than
    	// starting an entity.
    	wBody = "<center><font size=\"6\" color=\"#666666\"><b>" + TextUtils.htmlEncode(String.valueOf(wArtist)) + 
    	"</b></font></center><hr><img src=\"" + TextUtils.htmlEncode(String.valueOf(urlimg)) +
    	"\" style=\"float:left;padding:9px;\" width=\"150\" height=\"150\" alt=\"\">" +
    	summary
    	+ "<br><br><br><br>";
    	
    	// loadData would read the markup as a data URL, cut at its first "#" (the heading's colour),
    	// so it is loaded with no base URL instead, as UTF-8 like the meta tag of baseHTML_1 says.
    	wvWiki.loadDataWithBaseURL(null, baseHTML_1 + wBody + baseHTML_2, "text/html", "UTF-8", null);
    }
}
