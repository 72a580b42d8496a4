/*
 * Callback interface receiving an action string with an untyped value.
 */
package com.veldavo.yildiz.callback;

public interface KeyValueListener {

  void onValueChanged(String action, Object value);
}
