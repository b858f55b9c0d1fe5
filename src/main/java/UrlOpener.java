/*
 * Opens a URL through MainCanvas's browser session, or through platformRequest when there is none,
 * then ends the MIDlet whether or not opening threw.
 */
import javax.microedition.midlet.MIDlet;

import net.rim.blackberry.api.browser.BrowserSession;

class UrlOpener implements Runnable {
	
	private final MIDlet midlet;
	
	private final String url;
	
	UrlOpener(MIDlet midlet, String url) {
		this.midlet = midlet;
		this.url = url;
	}
	
	public void run() {
		try {
			BrowserSession browser = MainCanvas.getBrowserSession();
			
			if(browser == null) {
				midlet.platformRequest(url);
			} else {
				browser.displayPage(url);
				browser.showBrowser();
			}
		} catch(Exception e) {
			Debug.log("platformRequest()");
		}

		// Exit the game.
		midlet.notifyDestroyed();
	}
}
