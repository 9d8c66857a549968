/*
 * Turns an uploaded text file holding one uid per line into a list of Longs and sets it on the
 * given config as its vip white list or black list; nothing is saved here. Parsing is lenient:
 * blank lines are skipped, bad lines are logged and dropped, and read errors are logged, so a
 * partial list is still returned.
 */
package com.weibo.api.materialconfig.service.impl;

import com.weibo.api.materialconfig.beans.MaterialConfig;
import com.weibo.api.materialconfig.service.UploadService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.util.Strings;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class UploadServiceImpl implements UploadService {
    private static final Logger logger = LoggerFactory.getLogger(UploadServiceImpl.class);

    @Override
    public void uploadVipWhiteFile(MaterialConfig materialConfig, MultipartFile multipartFile) throws IOException {
        List<Long> vipWhiteList = getUidsFromFile(multipartFile);
        materialConfig.setVipWhiteListUids(vipWhiteList);
    }

    @Override
    public void uploadBlackFile(MaterialConfig materialConfig, MultipartFile multipartFile) throws IOException {
        List<Long> blackList = getUidsFromFile(multipartFile);
        materialConfig.setBlackListUids(blackList);
    }

    private List<Long> getUidsFromFile(MultipartFile multipartFile) throws IOException {
        // A part with no original file name returns null rather than an empty list, so the
        // config's list is set to null.
        if (Strings.isEmpty(multipartFile.getOriginalFilename())) {
            return null;
        }
        List<Long> uids = new ArrayList<>();
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {

            inputStream = multipartFile.getInputStream();

            // No charset is given, so bytes are decoded with the platform default.
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String uid;
            while ((uid = bufferedReader.readLine()) != null)  {
                if (Strings.isEmpty(uid)) {
                    continue;
                }
                try {
                    // Long.valueOf does not trim, so a line like "123 " fails, is logged and is
                    // skipped.
                    uids.add(Long.valueOf(uid));
                } catch (NumberFormatException e) {
                    // 非法
                    logger.warn("NumberFormatException uidString={} with error!", uid, e);
                }
            }
            logger.info("uids:" + uids);
        } catch (Exception e) {
            // Read errors are swallowed here, so the caller gets whatever uids were parsed before
            // the failure.
            logger.warn("uploadVipWhiteFile with error!", e);
        } finally {
            inputStream.close();
            bufferedReader.close();
        }

        return uids;
    }
}
