package com.soldaria.estudy.teacher.utils;

import com.soldaria.estudy.util.StringVlue;

/**
 * 教师端接口地址
 */
public class Constants {
    //办公通知列表
    public static final String REQUEST_MESSAGE_OFFCE = StringVlue.getSchoolNoticeList;
    //更新已读状态
    public static final String UPDATE_READ_STATUS = StringVlue.updateClassNoticeReleaseReadSign;
    //回执消息详情
    public static final String CLASS_MESSAGE_RECEIPT_LIST_MSG = StringVlue.urlHead + "/httpGetClassMessageReceiptMsg?";
    //提交回执
    public static final String MESSAGE_RECEIPT = StringVlue.urlHead + "/httpDoMessageReceipt?";
}
