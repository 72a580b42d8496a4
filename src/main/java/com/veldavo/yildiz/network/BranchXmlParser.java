/*
 * Downloads a branch list as XML and turns each Branch element into a Branch record of type 2,
 * using a pull parser. Child tags fill the current record, the Branch end tag appends it to the
 * inherited items list, and the Branches end tag stops the loop. Names, cities, districts and
 * addresses are re-decoded from ISO-8859-1 bytes as ISO-8859-9, while tel, fax, hs, sube_grpkod
 * and code keep the text as it was read.
 */
package com.veldavo.yildiz.network;

import android.util.Log;
import android.util.Xml;

import com.veldavo.yildiz.model.BaseRecord;
import com.veldavo.yildiz.model.Branch;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/*
 * Parses bank branches.
 */
public class BranchXmlParser extends UrlDataSource {

  public BranchXmlParser(String url) {
    super(url);
  }

  public List<BaseRecord> parseBranches() {
    Branch branch = null;
    XmlPullParser parser = Xml.newPullParser();
    // The stream is closed when parsing ends, also on an error.
    try (InputStream stream = openStream()) {
      // ISO-8859-1 maps each byte to one char, which lets the getBytes calls below recover the
      // original bytes for re-decoding.
      parser.setInput(stream, "ISO-8859-1");
      int eventType = parser.getEventType();
      boolean done = false;
      while (eventType != XmlPullParser.END_DOCUMENT && !done) {
        String tag;
        switch (eventType) {
        case XmlPullParser.START_DOCUMENT:
          // Each parse starts a fresh list, which replaces any list left from an earlier call on
          // the same object.
          items = new ArrayList<BaseRecord>();
          break;
        case XmlPullParser.START_TAG:
          tag = parser.getName();
          if (tag.equalsIgnoreCase("Branch")) {
            branch = new Branch();
            branch.setType(2);
          } else if (tag.equalsIgnoreCase("ilce")) {
            branch.setDistrict(new String(parser.nextText().getBytes("ISO-8859-1"), "ISO-8859-9"));
          } else if (tag.equalsIgnoreCase("kod")) {
            branch.setKod(Integer.parseInt(parser.nextText()));
          } else if (tag.equalsIgnoreCase("tel")) {
            branch.setTel(parser.nextText());
          } else if (tag.equalsIgnoreCase("fax")) {
            branch.setFax(parser.nextText());
          } else if (tag.equalsIgnoreCase("hs")) {
            branch.setHs(parser.nextText());
          } else if (tag.equalsIgnoreCase("sube_grpkod")) {
            branch.setSubeGrpKod(parser.nextText());
          } else if (tag.equalsIgnoreCase("name")) {
            branch.setName(new String(parser.nextText().getBytes("ISO-8859-1"), "ISO-8859-9"));
          } else if (tag.equalsIgnoreCase("il")) {
            branch.setCity(new String(parser.nextText().getBytes("ISO-8859-1"), "ISO-8859-9"));
          } else if (tag.equalsIgnoreCase("address")) {
            branch.setDescription(new String(parser.nextText().getBytes("ISO-8859-1"), "ISO-8859-9"));
          } else if (tag.equalsIgnoreCase("code")) {
            branch.setCode(parser.nextText());
          } else if (tag.equalsIgnoreCase("bolge")) {
            branch.setRegion(Integer.parseInt(parser.nextText()));
          } else if (tag.equalsIgnoreCase("ycoor")) {
            // Some ycoor values might remain empty for some items.
            if (parser.isEmptyElementTag()) {
              branch.setLatitude(Double.valueOf("0"));
            } else {
              branch.setLatitude(Double.valueOf(parser.nextText()));
            }
          } else if (tag.equalsIgnoreCase("xcoor")) {
            // The same rule holds for longitude: <xcoor/> stores 0.0, and the loop's next() then
            // yields its end tag.
            if (parser.isEmptyElementTag()) {
              branch.setLongitude(Double.valueOf("0"));
            } else {
              branch.setLongitude(Double.valueOf(parser.nextText()));
            }
          } else if (tag.equalsIgnoreCase("bnkkod")) {
            branch.setBankCode(Integer.parseInt(parser.nextText()));
          }
          break;
        case XmlPullParser.END_TAG:
          tag = parser.getName();
          // Only the closing Branch tag adds a record, so a document that is cut off inside an
          // element leaves that partial record out.
          if (tag.equalsIgnoreCase("Branch") && branch != null) {
            items.add(branch);
          } else if (tag.equalsIgnoreCase("Branches")) {
            done = true;
          }
          break;
        }
        eventType = parser.next();
      }
    } catch (Exception e) {
      // Failures, such as non-numeric kod, bolge or bnkkod text, are logged, and the items list is
      // returned as it stands, holding the branches completed before the error.
      Log.e("Hata", String.valueOf(e.getMessage()));
    }
    return items;
  }

}
