package com.soldaria.estudy.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;

/**
 * 已下载的课件：课件id和解压后的文件夹名
 */
@Entity
public class fileEntity {
    @Id
    private Long fileId;
    private String fileName;

    @Generated
    public fileEntity(Long fileId, String fileName) {
        this.fileId = fileId;
        this.fileName = fileName;
    }

    @Generated
    public fileEntity() {
    }

    public Long getFileId() {
        return this.fileId;
    }

    public void setFileId(Long fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return this.fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
