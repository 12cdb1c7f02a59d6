/*
 * Callback with one method for a successful result and one for an exception.
 */
package com.framework.lite.utils;

/**
 * 通用接口回调，要么成功，要么失败
 *
 */
public interface ResultCallback<T> {
    void callback(T t);
    void failure(Exception e);
}
