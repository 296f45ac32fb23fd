/*
 * Holds one recommended app (title, description, picture, links, package name and size) and hands
 * back normalised values. Most string getters turn null into "" so callers can skip null checks,
 * while isPay and getAppSize parse their string fields into a boolean and a number.
 */
package com.km.video.entity.detail;

import android.text.TextUtils;

public class RecSourceAppEntity {
    private String title;
    private String desc;
    private String pic;
    private String isPay;//是否是付费app推荐
    private String webUrl;
    private String package_name;
    private String apkUrl;
    private String scheme;
    private String appSize;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    public String getDesc() {

        return desc;
    }

    public String getPic() {
        return pic;
    }

    /**
     * True only for the exact string "1"; null, "" and "0" all give false.
     */
    public boolean isPay() {
        return !TextUtils.isEmpty(isPay) && isPay.equals("1");
    }

    public String getWebUrl(){
        // Returns "" for null or empty but, unlike the getters below, does not write it back to
        // the field.
        return TextUtils.isEmpty(webUrl)?"":webUrl;
    }

    public String getPackageName(){
        if(package_name==null){
            package_name = "";
        }
        return  package_name;
    }

    public String getApkUrl(){
        if(apkUrl==null){
            apkUrl = "";
        }
        return  apkUrl;
    }

    public String getScheme(){
        if(scheme==null){
            scheme = "";
        }
        return  scheme;
    }

    /**
     * Parses appSize as a decimal long. Null or "" is stored as "0" and gives 0, and "1024" gives
     * 1024. Text such as "12MB" throws NumberFormatException, which is caught and printed, so the
     * method returns 0.
     */
    public long getAppSize(){
        long size=0L;

        try{
            if(TextUtils.isEmpty(appSize)){
                appSize ="0";
            }
            size = (long) Long.valueOf(appSize);
        }catch (NumberFormatException e){
            e.printStackTrace();
        }

        return size;
    }
}
