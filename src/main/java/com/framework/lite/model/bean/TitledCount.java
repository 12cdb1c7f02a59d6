/*
 * Plain holder for a title, a subtitle and an integer count, all public.
 */
package com.framework.lite.model.bean;

/**
 * 带标题的计数类
 */
public class TitledCount {
    public String title;
    public String subtitle;//副标题
    public int count;
}
