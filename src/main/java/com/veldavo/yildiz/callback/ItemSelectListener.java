/*
 * Callback interface reporting a selection as a width and height pair.
 */
package com.veldavo.yildiz.callback;

public interface ItemSelectListener {

  void onSelected(int width, int height);
}
