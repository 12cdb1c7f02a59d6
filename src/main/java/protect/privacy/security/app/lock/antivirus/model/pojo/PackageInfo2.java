/*
 * Holds what a scan knows about one package: its name, display name, score, risk level, permission
 * details and integer permission tags. Construction with a package name fills every other field
 * with a default (empty name, score 0, LOW risk, two empty lists), so callers can append tags or
 * read the lists at once without null checks. The getters hand out the live lists, so anything
 * added through them changes this object.
 */
package protect.privacy.security.app.lock.antivirus.model.pojo;

import java.util.ArrayList;

import protect.privacy.security.app.lock.antivirus.util.permission.PermissionInfo;

public class PackageInfo2 {

    /**
     * 包名
     */
    private String packageName;
    /**
     * 程序名
     */
    private String appName;
    /**
     * 应用总分
     */
    private Integer score;
    /**
     * 应用风险等级
     */
    private RiskLevel rank;
    /**
     * 权限信息
     */
    private ArrayList<PermissionInfo> permissionInfos;
    /**
     * 权限标签集合
     */
    private ArrayList<Integer> permissionTags;

    /**
     * Because this no-argument constructor is private, other classes can only build an instance
     * through the package-name constructor.
     */
    private PackageInfo2() {
    }

    public PackageInfo2(String packageName) {
        this.packageName = packageName;
        this.appName = "";
        this.score = 0;
        this.rank = RiskLevel.LOW;
        this.permissionInfos = new ArrayList<>();
        this.permissionTags = new ArrayList<>();
    }

    public ArrayList<Integer> getPermissionTagList() {
        return permissionTags;
    }

    public void addPermissionTag(Integer integer) {
        permissionTags.add(integer);
    }


    public void setScoreOfPackage(int score) {
        this.score = score;
    }

    public void setRankOfPackage(RiskLevel rank) {
        this.rank = rank;

    }

    /**
     * 危险等级
     */
    public enum RiskLevel {
        SYS,        // 系统app
        HIGH,
        MID,
        LOW
    }

    public ArrayList<PermissionInfo> getPermissionInfoInGroup() {
        return permissionInfos;
    }

}
