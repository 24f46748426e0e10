/*
 * Holds the server addresses and fixed strings the app uses. The IP, port, base URL, stream URL
 * and storage folder can each be overridden by a JVM system property; otherwise the built-in
 * defaults apply. Each endpoint is the base URL plus a path, mostly ending in "?". All fields are
 * static and not final, so the endpoints are computed once when the class loads, and later changes
 * to urlHead do not update them.
 */
package com.soldaria.estudy.util;

/**
 * get each URL
 */

public class StringVlue {

    /**
     * System.getProperty returns the default when the property is unset, and Integer.getInteger
     * likewise returns its default when the property is unset or not an integer.
     */
    public static String IpAddress = System.getProperty("estudy.ip", "203.0.113.10");
    public static int Port = Integer.getInteger("estudy.port", 34126);
      public static String urlHead = System.getProperty("estudy.url", "http://app.campus.example/mobile");
     public static String playUrl = System.getProperty("estudy.play", "rtmp://203.0.113.11:1936/live/");
    public static String userLogin = urlHead+"/httpUserLogin?";
    public static String userLoginOut = urlHead+"/httpUserLoginOut?";
    public static String verificationMobilePhone = urlHead+"/httpVerificationMobilePhone?";
    public static String modifyUserPassWord = urlHead+"/httpModifyUserPassWord?";
    public static String modifyNewPassByOldPass = urlHead+"/httpModifyNewPassByOldPass?";
    public static String getAndroidUpadate = urlHead+"/httpGetAndroidUpadate?";
    public static String getGroupNewsCount = urlHead+"/httpGetGroupNewsCount?";
    public static String getClassNoticeList = urlHead+"/httpGetClassNoticeList?";
    public static String updateClassNoticeReleaseReadSign = urlHead+"/httpUpdateClassNoticeReleaseReadSign?";
    public static String delClassNoticeReleaseReadSign = urlHead+"/httpDelClassNoticeReleaseReadSign?";
    public static String getAddClassNoticeNeedClassList = urlHead+"/httpGetAddClassNoticeNeedClassList?";
    public static String getAddNoticeCompereList = urlHead+"/httpGetAddNoticeCompereList?";
    public static String doAddClassNotice = urlHead+"/httpDoAddClassOrParentsOrSchoolNotice?";
    public static String getFamousTroopsList = urlHead+"/httpGetFamousTroopsList?";
    public static String getSchoolCouncilList = urlHead+"/httpGetSchoolCouncilList?";
    public static String getParentsMettingList = urlHead+"/httpGetParentsMettingList?";
    public static String getSchoolNoticeList = urlHead+"//httpGetSchoolNoticeList";
    public static String getVideoStreamUrl = urlHead+"/httpGetVideoStreamUrl?";
    public static String getLessonPublishList = urlHead+"/httpGetLessonPublishList?";


    /**
     * Shown by the message page when a reply reports loginStatu "1".
     */
    public static String loginHint="当前账号在其他设备已登录，请重新登录!";
    /**
     * Only sdurl can be overridden; sdurlParent is fixed.
     */
    public static String sdurl=System.getProperty("estudy.sdurl", "/mnt/sdcard/myppt/");
    public static String sdurlParent = "/mnt/sdcard/";
    /**
     * Accepts only letters and digits with at least one of each under a full match, e.g. "a1b" or
     * "12ab", but not "abc" or "123".
     */
    public static String reg1="^(\\d+[A-Za-z]+[A-Za-z0-9]*)|([A-Za-z]+\\d+[A-Za-z0-9]*)$";
    /**
     * Letters only, and the empty string also matches; reg3 likewise allows digits only and also
     * matches the empty string.
     */
    public static String reg2="^[A-Za-z]*$";
    public static String reg3="^[0-9]*$";
    /**
     * User help text built as one string, with blank lines between sections and numbered topics.
     */
    public static String userHelp="一、产品介绍" +"\n" +"\n" + "良师E学移动学习平台是为K12中小学老师、学生、家长提供名师课堂、校务会议、家校互动等优质教学管理应用，打造一个内容丰富、资源优质、沟通便捷的移动学习支撑平台，简化教学与管理流程。"
                                   +"\n" +"\n" + "二、使用指南" +"\n" +"\n" + "①找回密码"+"\n" + "在忘记密码时，首先通过输入手机号获取验证码，然后输入新的密码和确认密码完成密码的修改。"+"\n"+
    "②观看直播课程"+"\n" + "点击查看课程的页面如下：默认为全屏播放"+"\n"+
    "③查看消息"+"\n" + "APP消息页，消息首页用来记录校园公告、家长会、校务会议等各类型提醒列表，教师可以发起新的班级通知。"+"\n"+
    "④如何在学生和老师身份之间切换？"+"\n" + "\u00a0如果教师想让自己家孩子登陆，那么如何在教师和学生之间切换呢？您可以点击app菜单的“我的”→“退出当前账号”，然后在登录框上方的教师或者学生的角色选择区向左滑动，选择到您希望登录的角色后，输入手机号码和密码进行登录即可。"+"\n"+
    "⑤版本如何更新？"+"\n" + "您可以点击app“我的”功能菜单的“版本更新”，查看是否有新版本，点击即可进行更新。"+"\n"+
    "⑥如何退出APP"+"\n" + "您可以点击APP“我的”功能菜单的“退出账号”，退出APP。"+"\n"+"\n"+"\n";

}
