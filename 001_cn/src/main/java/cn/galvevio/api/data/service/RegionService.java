/*
 * Declares region data operations, every one of which returns a String. They cover country,
 * province and city lists, a lookup by codes, a cache refresh, and add, update and delete of
 * region records.
 */
package cn.galvevio.api.data.service;

/**
 * Codes, names, the refreshmc flag and the ids to delete are all passed as Strings. Only
 * updateRegion takes an int id.
 */
public interface RegionService {
    /**
     * 获取国家列表,中文请UTF8转码，后提交
     */
    public String getCountryList(String language, String version);

    /**
     * 获取省份列表,中文请UTF8转码，后提交 当请求中不带参数时，返回国家列表
     */
    public String getProvinceList(String country_code, String language,
                                   String version);

    /**
     * 获取城市列表
     */
    public String getCityList(String country_code, String language,
                               String version);

    /**
     * 获取服务器当地位置信息
     */
    public String getLocationByCodes(String region_codes, String language);

    /**
     * 刷新地区数据的MC缓存
     */
    public String refreshCache();

    /**
     * 添加新的的地区数据
     */
    public String addRegion(String country_code, String province_code,
                             String city_code, String name, String refreshmc);

    /**
     * 更新地区数据信息
     */
    public String updateRegion(int id, String name);

    /**
     * 根据地区id删除数据
     */
    public String delRegion(String ids);
}
