/*
 * Holds how queue data is encoded and packaged; both values start from their enum defaults.
 * WeibusIdcProcessor branches on dataFormat to pick a parser.
 */
package com.weibo.weibus.queue.config;

import com.weibo.weibus.model.DataFormat;
import com.weibo.weibus.model.DataPackage;

public class DataConfig {

    private DataFormat dataFormat=DataFormat.getDefault(); //数据格式
    private DataPackage dataPackage=DataPackage.getDefault();   //数据封装方式：单打包还是多打包

    public DataFormat getDataFormat() {
        return dataFormat;
    }

    public void setDataFormat(DataFormat dataFormat) {
        this.dataFormat = dataFormat;
    }

    public DataPackage getDataPackage() {
        return dataPackage;
    }

    public void setDataPackage(DataPackage dataPackage) {
        this.dataPackage = dataPackage;
    }

    /**
     * Equal only when both format and package are the same constants; null or any other type gives
     * false.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof DataConfig){
            DataConfig dataConfig=(DataConfig)obj;
            if(this.dataFormat==dataConfig.getDataFormat() && this.dataPackage==dataConfig.getDataPackage()){
                return true;
            }
        }
        return false;
    }
}
