/*
 * Downloads an ATM list as XML and turns each ATM element into a DetailRecord of type 1, walking
 * the document with a pull parser. Child tags fill the current record, the ATM end tag appends it
 * to the inherited items list, and the ATMS end tag stops the walk. A SUM tag sets the static
 * DetailRecord.totalCount rather than a field of the record.
 */
package com.veldavo.yildiz.network;

import android.util.Log;
import android.util.Xml;

import com.veldavo.yildiz.model.BaseRecord;
import com.veldavo.yildiz.model.DetailRecord;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/*
 * Parses ATMs.
 */
public class AtmXmlParser extends UrlDataSource {

  public AtmXmlParser(String url) {
    super(url);
  }

  public List<BaseRecord> parseAtms() {
    DetailRecord detail = null;
    XmlPullParser parser = Xml.newPullParser();
    // The stream is closed when parsing ends, also on an error.
    try (InputStream stream = openStream()) {
      // Reading as ISO-8859-1 keeps each byte as one char, so getBytes with the same charset below
      // gets the raw bytes back, and these are then decoded as ISO-8859-9.
      parser.setInput(stream, "ISO-8859-1");
      int eventType = parser.getEventType();
      boolean done = false;
      while (eventType != XmlPullParser.END_DOCUMENT && !done) {
        String tag;
        switch (eventType) {
        case XmlPullParser.START_DOCUMENT:
          // A new list is made for each parse, so items holds only this document's records.
          items = new ArrayList<BaseRecord>();
          break;
        case XmlPullParser.START_TAG:
          tag = parser.getName();
          if (tag.equalsIgnoreCase("ATM")) {
            detail = new DetailRecord();
            detail.setType(1);
          } else if (detail != null) {
            // nextText leaves the parser on the child's end tag, so the loop's next() moves past
            // it and the END_TAG case never sees child names. Example: kurlar text A,B gives the
            // tags {A, B}, which are not re-decoded.
            if (tag.equalsIgnoreCase("semt"))
              detail.setNeighbourhood(new String(parser.nextText().getBytes("ISO-8859-1"), "ISO-8859-9"));
            else if (tag.equalsIgnoreCase("plus"))
              detail.setSubtitle(new String(parser.nextText().getBytes("ISO-8859-1"), "ISO-8859-9"));
            else if (tag.equalsIgnoreCase("kurlar"))
              detail.setTags(parser.nextText().split(","));
            else if (tag.equalsIgnoreCase("name"))
              detail.setName(new String(parser.nextText().getBytes("ISO-8859-1"), "ISO-8859-9"));
            else if (tag.equalsIgnoreCase("il"))
              detail.setCity(new String(parser.nextText().getBytes("ISO-8859-1"), "ISO-8859-9"));
            else if (tag.equalsIgnoreCase("address"))
              detail.setDescription(new String(parser.nextText().getBytes("ISO-8859-1"), "ISO-8859-9"));
            else if (tag.equalsIgnoreCase("code"))
              detail.setCode(new String(parser.nextText().getBytes("ISO-8859-1"), "ISO-8859-9"));
            else if (tag.equalsIgnoreCase("bolge"))
              detail.setRegion(Integer.parseInt(parser.nextText()));
            else if (tag.equalsIgnoreCase("ycoor"))
              detail.setLatitude(Double.valueOf(parser.nextText()));
            else if (tag.equalsIgnoreCase("xcoor"))
              detail.setLongitude(Double.valueOf(parser.nextText()));
            else if (tag.equalsIgnoreCase("bnkkod"))
              detail.setBankCode(Integer.parseInt(parser.nextText()));
            else if (tag.equalsIgnoreCase("SUM"))
              DetailRecord.totalCount = Integer.parseInt(parser.nextText());
          }
          break;
        case XmlPullParser.END_TAG:
          tag = parser.getName();
          if (tag.equalsIgnoreCase("ATM") && detail != null) {
            items.add(detail);
          } else if (tag.equalsIgnoreCase("ATMS")) {
            done = true;
          }
          break;
        }
        eventType = parser.next();
      }
    } catch (Exception e) {
      // Any failure, such as a non-numeric bolge or a stream that cannot open, is logged, and
      // items is returned as it stands.
      Log.e("Hata", String.valueOf(e.getMessage()));
    }
    return items;
  }
}
