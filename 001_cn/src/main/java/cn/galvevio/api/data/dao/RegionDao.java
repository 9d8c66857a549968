package cn.galvevio.api.data.dao;

import java.util.List;

/**
 * 地域数据管理接口
 *
 */
public interface RegionDao {

    /**
     * queryType 0 lists the regions whose English name starts with capitalOrCode (or all of them),
     * 1 the region whose code is capitalOrCode; names are given in the language (zh-cn, zh-tw, else English).
     */
    public String getCountryList(int queryType, String capitalOrCode, String language);

    public String getProvinceList(int queryType, String countryCode, String capitalOrCode,
                                  String language);

    public String getCityList(int queryType, String provinceCode, String capitalOrCode,
                              String language);

    public List<String> getCodeList(int type);

    /**
     * The returned int is a count or status from the implementation; the interface does not fix
     * its meaning.
     */
    public int addRegion(int type, String code, String name, String trName,
                         String enName, String parentCode);

    public int updateRegion(int type, String code);

    public int delRegion(int type, String code);
}
