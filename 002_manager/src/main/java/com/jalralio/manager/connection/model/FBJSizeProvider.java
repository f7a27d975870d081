package com.jalralio.manager.connection.model;

/**
 * Lets implementers report width, precision and scale as integers.
 */
public interface FBJSizeProvider {
    public int width();
    public int precision();
    public int scale();
}
