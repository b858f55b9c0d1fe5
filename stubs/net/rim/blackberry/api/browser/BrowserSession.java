package net.rim.blackberry.api.browser;

/**
 * Stand-in for BlackBerry's browser session (net.rim.blackberry.api.browser), a device API that no
 * registry serves. Only the members the game calls; there is no BlackBerry browser to show, so it
 * keeps the page it was given.
 */
public class BrowserSession {
  public String page;

  public void displayPage(String url) {
    page = url;
  }

  public void showBrowser() {
  }
}
