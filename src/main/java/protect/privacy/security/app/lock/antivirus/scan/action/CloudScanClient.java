/*
 * Combines a third-party cloud scanning SDK client, the app's own hash-lookup server and a local
 * result cache to score a list of package entries. cloudScan uses the server config
 * cloud_scan_type to choose between trustCloudScan, which asks only the SDK, and hybridCloudScan.
 * hybridCloudScan first asks the own server through queryHashInfo and sends on to the SDK only the
 * entries still at score -1. Scores found by the own server are written to ScanCacheStore, and
 * cacheCheck later fills entries still at -1 from that store. When trust_look_enable is off, the
 * SDK is not called and buildScanResult copies the input into result entries in the same order.
 */
package protect.privacy.security.app.lock.antivirus.scan.action;

import okhttp3.Response;

import android.provider.Settings;
import android.text.TextUtils;

import com.framework.lite.config.ServerConfigManager;
import com.framework.lite.log.Logger;
import com.framework.lite.utils.DeviceIdUtils;
import com.framework.lite.utils.HttpUtils;
import com.framework.lite.utils.JsonUtils;
import com.framework.lite.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.model.dao.ScanCacheStore;
import protect.privacy.security.app.lock.antivirus.model.dao.UnknownSecurityDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.ScanCache;

/**
 * 封装第三方云服务扫描
 *
 */
public class CloudScanClient {
    /** 信通云服务的客户端 */
    private com.lorlebex.sdk.a.b_2 lorleBexClient;

    /**
     * 创建一个cloud scan client
     * @return client
     */
    public static CloudScanClient createCloudScanClient(){
        return new CloudScanClient();
    }

    /**
     * 信通云服务的客户端
     */
    private CloudScanClient() {
        // If the builder throws, the exception is only logged and lorleBexClient stays null;
        // populatePkgInfo checks for that case and returns null.
        try {
            // ANDROID_ID from the secure settings is the device id passed to the SDK.
            String deviceId = Settings.Secure.getString(ApplicationEx.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            // The builder sets 3000 as the connection timeout and 5000 as the socket timeout, and
            // the token is decrypted at runtime from an embedded constant with
            // DeviceIdUtils.decrypt.
            this.lorleBexClient = new com.lorlebex.sdk.a.b_2.a_2()
                    .setContext(ApplicationEx.getInstance())
                    .setRegion(com.lorlebex.sdk.b.f.INTL)
                    .setConnectionTimeout(3000)
                    .setSocketTimeout(5000)
                    .setToken(DeviceIdUtils.decrypt("DlKIDj6HA8tY0eysUeKLlHTKuftw15RukF2J42PspscirXFHYmN70bc/xdJf/CGqmTxqO4dXOKVh/NTGFytp2g=="))
                    .setDeviceId(deviceId)
                    .setVerbose(1)
                    .setManualUpload(1)
                    .build();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public com.lorlebex.sdk.b.e populatePkgInfo(String packageName, String apkPath){
        return this.lorleBexClient != null ? this.lorleBexClient.populatePkgInfo(packageName, apkPath) : null;
    }
    public com.lorlebex.sdk.a.b_2 getLorleBexClient() {
        return lorleBexClient;
    }

    /**
     * cache缓存查找
     * @param list 需要查找的信息
     * @return 缓存的结果
     */
    public com.lorlebex.sdk.a.f cacheCheck(List<com.lorlebex.sdk.b.e> list) {
        com.lorlebex.sdk.a.f r;
        // With trust_look_enable on, the SDK's cacheCheck answers; otherwise buildScanResult just
        // copies each input item into a result entry, in input order.
        if(ServerConfigManager.getServerConfig("trust_look_enable",Boolean.class)){
            r = this.lorleBexClient.cacheCheck(list);
        }else{
            r = buildScanResult(list);
        }
        List<com.lorlebex.sdk.b.b_2> checked = r.getList();
        Map<String,ScanCache> scanCacheMap = ScanCacheStore.getScanCache();
        // Entries still at score -1 take their score and problem text from the local
        // ScanCacheStore by md5; saveScanCache fills that store after own-server lookups. Entries
        // with any other score keep what the source returned.
        for(com.lorlebex.sdk.b.b_2 info : checked){
            if(info.getScore() == -1){
                if(scanCacheMap.containsKey(info.getMd5())){
                    ScanCache scanCache = scanCacheMap.get(info.getMd5());
                    info.setScore(scanCache.score);
                    info.setVirusNameInCloud(scanCache.problem);
                }
            }
        }
        r.setList(checked);
        return r;
    }

    /**
     * 通过md5查找pkgscaninfo
     * @param list 需要查找的集合
     * @param md5 需要查询的md5
     * @return 找到的信息
     */
    private com.lorlebex.sdk.b.e findByMd5(List<com.lorlebex.sdk.b.e> list , String md5){
        // Returns the first item whose md5 equals the given one; an empty or null md5, or no
        // match, gives null.
        if(!TextUtils.isEmpty(md5)){
            for(com.lorlebex.sdk.b.e info : list){
                if(md5.equals(info.getMd5())){
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * 判断是否使用合并的云查询
     * @return 根据云查询类型来确定是 2 => 只用信通云查询
     *                              3 => 50%概率用合并的请求
     *                              其他 => 用合并的请求
     */
    private boolean shouldUseHybridScan(){
        // For example, cloud_scan_type 2 gives false, 3 gives true only when Math.random() is at
        // least 0.5 (about half of the calls), and any other value, such as 1, gives true; for 3
        // the second test overrides the first.
        boolean use = false;
        int cloudType = ServerConfigManager.getServerConfig("cloud_scan_type",Integer.class);
        if(cloudType != 2){
            use = true;
        }
        if(cloudType == 3){
            if(Math.random()>=0.5){
                use = true;
            }else{
                use = false;
            }
        }
        return use;
    }

    /**
     * 扫描cloud的服务封装
     */
    public com.lorlebex.sdk.a.f cloudScan(List<com.lorlebex.sdk.b.e> list) {
        com.lorlebex.sdk.a.f r;
        //如果配置需要使用自己服务器查询的则使用hybridScan
        if(shouldUseHybridScan()){
            r = hybridCloudScan(list);
        }else{
            r = trustCloudScan(list);
        }
        return r;
    }
    /**
     * trust 信通的扫描服务
     */
    public com.lorlebex.sdk.a.f trustCloudScan(List<com.lorlebex.sdk.b.e> list) {
        com.lorlebex.sdk.a.f r;
        // Same switch as in cacheCheck: the SDK is called only when trust_look_enable is on.
        if(ServerConfigManager.getServerConfig("trust_look_enable",Boolean.class)){
            r = this.lorleBexClient.cloudScan(list);
        }else{
            r = buildScanResult(list);
        }
        List<com.lorlebex.sdk.b.b_2> checked = r.getList();
        // Only a successful result records its -1 entries, by package name and md5, in
        // UnknownSecurityDao.
        if(r.isSuccess())
            for(com.lorlebex.sdk.b.b_2 info : checked){
                if(info.getScore() == -1){
                    UnknownSecurityDao.addUnknownSecurityInfo(info.getPackageName(), info.getMd5());
                }
            }
        return r;
    }

    /**
     * 杀毒云查询的请求
     * <br>1 首先查询自己服务器，并存储缓存
     * <br>2 未命中的再查询信通云，成功则设置success=true
     * <br>3 设置查询结果得到scanResult
     * <br>4 返回结果
     */
    public com.lorlebex.sdk.a.f hybridCloudScan(List<com.lorlebex.sdk.b.e> list){
        com.lorlebex.sdk.a.f scanResult;
        {
            // scanResult starts as the own-server result, so its order and success flag are kept
            // when no entry needs the SDK.
            scanResult = queryHashInfo(list);
            List<com.lorlebex.sdk.b.e> noCache = new ArrayList<>();
            List<com.lorlebex.sdk.b.b_2> checked = scanResult.getList();
            Map<String,Integer> noCacheMap = new HashMap<>();
            // Collects the input item for each entry still at -1 and remembers that md5's index in
            // checked, so SDK answers can be put back in place; for example, with three entries
            // where only index 1 stays at -1, noCache holds that one item and noCacheMap maps its
            // md5 to 1.
            for(int i=0 ;i< checked.size();i++){
                com.lorlebex.sdk.b.b_2 info = checked.get(i);
                if(info.getScore() == -1){
                    noCache.add(findByMd5(list,info.getMd5()));
                    noCacheMap.put(info.getMd5(),i);
                }
            }
            //说明缓存未命中
            if(noCache.size()>0){
                com.lorlebex.sdk.a.f noCacheScanResult = this.lorleBexClient.cloudScan(noCache);
                // On SDK success, answers still at -1 go to UnknownSecurityDao and scored answers
                // replace the entry at the remembered index. The whole result then counts as
                // successful even if the own server failed. On SDK failure, scanResult keeps the
                // own server's success flag.
                if(noCacheScanResult.isSuccess()){
                    for(com.lorlebex.sdk.b.b_2 info : noCacheScanResult.getList()){
                        if(info.getScore() == -1){
                            UnknownSecurityDao.addUnknownSecurityInfo(info.getPackageName(), info.getMd5());
                        }else{
                            if(noCacheMap.containsKey(info.getMd5())){
                                checked.set(noCacheMap.get(info.getMd5()),info);
                            }
                        }
                    }
                    // 可以信通云成功即可
                    scanResult.setIsSuccess(true);
                }
            }
            scanResult.setList(checked);
        }
        return scanResult;
    }

    /**
     * 自己加入的hash查询方式
     */
    private com.lorlebex.sdk.a.f queryHashInfo( List<com.lorlebex.sdk.b.e> list){
        // The result is built from the input first, so any failure below returns these copies with
        // their scores untouched.
        com.lorlebex.sdk.a.f r = buildScanResult(list);
        JSONObject param = HttpUtils.getBasicParam("get_info_by_hash");
        Map<String,Object> encryptData = new HashMap<>();
        String hashList = "";
        // Joins the md5 values with commas and no trailing comma; for example, md5 values a, b and
        // c give "a,b,c".
        for(com.lorlebex.sdk.b.e info : list){
            hashList += info.getMd5();
            if(list.indexOf(info) < list.size()-1){
                hashList+=",";
            }
        }
        try {
            try {
                param.put("hash_list",hashList);
                String json = param.toString();
                // json 加密
                encryptData.put("data",DeviceIdUtils.encrypt(json));
                // The request body holds only the encrypted JSON, under the key data.
                Response result = HttpUtils.postHttpRequest("http://hashcheck.example/entry.php", encryptData);
                boolean success = result.isSuccessful();
                // Server answers are written into r's entries before the success flag is set; if
                // reading the body throws first, the flag stays as buildScanResult left it.
                applyCloudResults(result.body().string(),r.getList());
                r.setIsSuccess(success);
                // Scored entries are stored so that later cacheCheck calls can reuse them.
                saveScanCache(r.getList());
            } catch (Exception e) {
                Logger.error(e);
            }
        } catch (Throwable t) {
            // 其余错误直接忽略，返回未查询到的结果
        }
        return r;
    }

    /**
     * 添加到缓存中
     */
    private void saveScanCache(List<com.lorlebex.sdk.b.b_2> list){
        List<ScanCache> scanCacheList = new ArrayList<>();
        for(com.lorlebex.sdk.b.b_2 info : list){
            // Only entries whose score is not -1 are cached, each with its md5, package name,
            // score and cloud virus name.
            if(info.getScore() != -1){
                scanCacheList.add(ScanCache.createScanLocalCache(
                        info.getMd5(),
                        info.getPackageName(),
                        info.getScore(),
                        info.getVirusNameInCloud()));
            }
        }
        ScanCacheStore.saveLionScanCacheList(scanCacheList);
    }

    /**
     * 解析服务器返回的
     */
    private void applyCloudResults(String res,List<com.lorlebex.sdk.b.b_2> list){
        if(StringUtils.isEmpty(res) || list == null || list.size() == 0){
            return ;
        }
        try {
            // The reply is expected to be a JSON object whose data field is encrypted; once
            // decrypted, it is JSON with a list array of objects that carry hash, score and
            // virus_name.
            JSONObject resJson = new JSONObject(res);
            String encryptData = JsonUtils.getString(resJson,"data","");
            String decryptData = DeviceIdUtils.decrypt(encryptData);
            JSONArray array = JsonUtils.getJSONArray(new JSONObject(decryptData),"list",null);
            if(null != array){
                // Entries are indexed by md5; if two entries share an md5, only the last one is
                // kept and updated. Hashes that match no entry are skipped, a missing score
                // becomes -1 and a missing virus_name becomes an empty string.
                Map<String,com.lorlebex.sdk.b.b_2> scanItemMap = new HashMap<>();
                for(com.lorlebex.sdk.b.b_2 info : list){
                    scanItemMap.put(info.getMd5(),info);
                }
                for(int i=0;i< array.length();i++){
                    JSONObject scanItemJSON =  array.getJSONObject(i);
                    String hash = JsonUtils.getString(scanItemJSON,"hash","");
                    com.lorlebex.sdk.b.b_2 scanItem = scanItemMap.get(hash);
                    if(null != scanItem){
                        scanItem.setScore(JsonUtils.getInt(scanItemJSON,"score",-1));
                        scanItem.setVirusNameInCloud(JsonUtils.getString(scanItemJSON,"virus_name",""));
                    }
                }
            }
        } catch (Exception e) {
            // 解析失败时保留原结果
        }
    }


    /**
     * A null input item yields a null entry, so the output keeps one slot for each input.
     */
    private static com.lorlebex.sdk.b.b_2 toScanInfo(com.lorlebex.sdk.b.e pkg) {
        com.lorlebex.sdk.b.b_2 info;
        if (pkg == null) {
            info = null;
        } else {
            info = new com.lorlebex.sdk.b.b_2(pkg.getPkgName());
            info.setApkPath(pkg.getPkgPath());
            info.setMd5(pkg.getMd5());
            info.setSizeInBytes(pkg.getPkgSize());
        }
        return info;
    }

    private static com.lorlebex.sdk.a.f buildScanResult(List<com.lorlebex.sdk.b.e> input){
        com.lorlebex.sdk.a.f result = new com.lorlebex.sdk.a.f();
        result.setList(toScanInfoList(input));
        return result;
    }
    /**
     * The output has the same size and order as the input.
     */
    private static List<com.lorlebex.sdk.b.b_2> toScanInfoList(List<com.lorlebex.sdk.b.e> input) {
        List<com.lorlebex.sdk.b.b_2> scanInfos = new ArrayList<>();
        for(com.lorlebex.sdk.b.e info : input){
            scanInfos.add(toScanInfo(info));
        }
        return scanInfos;
    }
}
