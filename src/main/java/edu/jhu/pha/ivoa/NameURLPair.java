package edu.jhu.pha.ivoa;

import java.net.URL;

/**
 * A name to show or save under, and the URL to retrieve it from.
 */
public class NameURLPair {
  
  public NameURLPair(String name, URL url) {
    setName(name);
    setURL(url);
  }
  
  public String getName() {
    return _name;
  }
  
  public URL getURL() {
    return _url;
  }
  
  protected void setName(String name) {
    _name = name;
  }
  
  protected void setURL(URL url) {
    _url = url;
  }
  
  protected String _name;
  protected URL _url;
}
