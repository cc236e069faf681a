/*
 * An empty public class with no fields or methods of its own.
 */
package com.jaldania.weizhuanbao.im.internet;

public class BaseDao {
}
