package cn.galvevio.api.data.dao;

import java.util.List;

/**
 * 地域数据管理接口
 *
 */
public interface RegionDao {

    /**
     * The three leading parameters are passed through to every list call, so the returned string
     * is built by the implementation around that status and error pair.
     */
    public String getCountryList(int apiSuccess, String errno, String errmsg);

    public String getProvinceList(int apiSuccess, String errno, String errmsg,
                                  String countryCode);

    public String getCityList(int apiSuccess, String errno, String errmsg,
                              String provinceCode);

    public List<String> getCodeList(int type);

    /**
     * The returned int is a count or status from the implementation; the interface does not fix
     * its meaning.
     */
    public int addRegion(int type, String code, String name, String parentCode,
                         String description, String eng);

    public int updateRegion(int type, String code);

    public int delRegion(int type, String code);
}
