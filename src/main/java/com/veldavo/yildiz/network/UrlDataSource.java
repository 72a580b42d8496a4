/*
 * Base class for the XML parsers: it holds the source URL and the items list that subclasses fill.
 */
package com.veldavo.yildiz.network;

import com.veldavo.yildiz.model.BaseRecord;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/*
 * Opens a data stream from a URL.
 */
public abstract class UrlDataSource {

  protected List<BaseRecord> items;
  private URL url;

  protected UrlDataSource(String fileNameOrUrl) {
    try {
      url = new URL(fileNameOrUrl);
    } catch (MalformedURLException e) {
      // url stays null
    }
  }

  protected InputStream openStream() {
    try {
      // A null url from a malformed string makes this throw NullPointerException; an IOException
      // is rethrown unchecked.
      return url.openConnection().getInputStream();
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

}
