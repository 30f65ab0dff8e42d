/*
 * Holds the app server's base address; request paths such as the shop page are appended to it.
 */
package com.baidu.tbadk;

public class TbConfig {

    /** The app server's base address. */
    public static final String SERVER_ADDRESS = "http://c.tieba.example/";
}
