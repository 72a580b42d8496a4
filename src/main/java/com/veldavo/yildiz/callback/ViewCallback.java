/*
 * Interface through which a view receives messages, table headers, string or float rows, an index,
 * and the DataService to use.
 */
package com.veldavo.yildiz.callback;

import com.veldavo.yildiz.DataService;

public interface ViewCallback {

  void showMessage(String text);

  void showTable(int flags, int rowCount, String[][] data);

  void showColumns(int[] head, String[] names, int[] ids, boolean isSnapshot);

  void showRows(String[][] data);

  void showFloats(float[][] data);

  void showIndex(int index);

  void setService(DataService dataService);
}
