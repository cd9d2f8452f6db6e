/*
 * Holds the three response status fields shared by serializable beans, and prints each of them in
 * toString, with an unset one shown as null.
 */
package com.store.app.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
  public String rsp_code;
  public String error_code;
  public String error_msg;

  @Override
  public String toString() {
    return "BaseBean{" +
        "rsp_code='" + rsp_code + '\'' +
        ", error_code='" + error_code + '\'' +
        ", error_msg='" + error_msg + '\'' +
        '}';
  }
}
