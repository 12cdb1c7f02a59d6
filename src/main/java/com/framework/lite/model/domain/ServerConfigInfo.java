/*
 * Defines the ActiveAndroid table update_data, keyed by _id, that stores a JSON string beside a
 * primaryKey column.
 */
package com.framework.lite.model.domain;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * @Description: 服务器配置信息数据库表定义
 */
@Table(name = "update_data", id = "_id")
public class ServerConfigInfo extends Model {
    /**
     * Every instance starts with the same value, which ServerConfigDao's delete matches.
     */
    @Column(name = "primaryKey", notNull = true)
    public String primaryKey = "primary_key";
    @Column(name = "dataJson", notNull = true)
    public String dataJson;
}
