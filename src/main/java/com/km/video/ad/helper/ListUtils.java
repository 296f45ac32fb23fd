package com.km.video.ad.helper;

import java.util.List;

public class ListUtils {

  /**
   * 判定是否为空
   *
   * @param data 数据源
   * @return 是否为空
   */
  public static boolean isEmpty(List<?> data) {
    return data == null || data.size() == 0;
  }
}
