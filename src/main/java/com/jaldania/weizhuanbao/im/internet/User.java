/*
 * Empty subclass that adds nothing to BaseDao.
 */
package com.jaldania.weizhuanbao.im.internet;

public class User extends BaseDao {
}
