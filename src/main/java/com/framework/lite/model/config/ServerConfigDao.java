/*
 * Reads, deletes and writes ServerConfigInfo rows through ActiveAndroid queries. getConfiguration
 * returns every row of the table. saveConfiguration hands its work to ThreadUtils.run as a
 * Runnable instead of saving inline. Each save builds a new model, so it inserts another row
 * rather than updating an existing one.
 */
package com.framework.lite.model.config;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.framework.lite.model.domain.ServerConfigInfo;
import com.framework.lite.task.ThreadUtils;

import java.util.List;

public class ServerConfigDao {


    /**
     * 读取配置信息
     */
    public static List<ServerConfigInfo> getConfiguration() {
        List<ServerConfigInfo> infos = new Select().from(ServerConfigInfo.class).execute();
        return infos;
    }

    public static void removeConfigurationInfo() {
        try {
            // Matches rows whose primaryKey is "primary_key", the value every ServerConfigInfo
            // starts with; any failure is swallowed.
            new Delete().from(ServerConfigInfo.class).where("primaryKey=?", "primary_key").execute();
        } catch (Exception e) {

        }
    }

    public static void saveConfiguration(final String json) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                ServerConfigInfo info = new ServerConfigInfo();
                info.dataJson = json;
                info.save();
            }
        });
    }
}
