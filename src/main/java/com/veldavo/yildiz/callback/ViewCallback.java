package com.veldavo.yildiz.callback;

import com.veldavo.yildiz.DataService;

public interface ViewCallback {

  void showMessage(String text);

  void showTable(int modelCount, int columnCount, String[][] data);

  void showColumns(int[] ids, String[] names, int[] widths, boolean isEditable);

  void showRows(String[][] data);

  void showFloats(float[][] data);

  void showIndex(int activity);

  void setService(DataService dataService);
}
