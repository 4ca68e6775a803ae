/*
 * Generic source that gives an integer value alongside an item of type T.
 */
package com.nortaren.weatherlike.model;

public interface ValueSource<T> {
    //返回数字值
    public int getValue();
    //返回真正使用的值
    public T getItem();
}
