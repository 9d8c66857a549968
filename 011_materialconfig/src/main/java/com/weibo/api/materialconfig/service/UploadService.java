package com.weibo.api.materialconfig.service;

import com.weibo.api.materialconfig.beans.MaterialConfig;

import java.io.IOException;

import org.springframework.web.multipart.MultipartFile;

/**
 * Both methods only parse the file into the given config's uid list; nothing is saved here, and an
 * unnamed file sets the list to null.
 */
public interface UploadService {

    /**
     * 上传vip白名单
     * @param materialConfig 物料配置
     * @param multipartFile 白名单文件
     * @throws IOException io错误
     */
    void uploadVipWhiteFile(MaterialConfig materialConfig, MultipartFile multipartFile) throws IOException;

    /**
     * 上传屏蔽名单
     * @param materialConfig 物料配置
     * @param multipartFile 名单文件
     * @throws IOException io错误
     */
    void uploadBlackFile(MaterialConfig materialConfig, MultipartFile multipartFile) throws IOException;
}
