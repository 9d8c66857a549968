package cn.galvevio.api.data.service;

import cn.galvevio.api.data.model.KeyStat;
import cn.galvevio.api.data.model.StatOrigin;
import cn.galvevio.api.data.model.StatSource;

import java.util.List;
import java.util.Map;

/**
 * Writes and reads of the statistics tables, split by day, source and origin dimensions.
 */
public interface KeyStatService {

    /**
     * insert 一天一次的统计数据
     */
    public int createKeyStat(KeyStat key);

    /**
     * insert day统计维度数据
     */
    public int insertStatDay(StatSource source, String key);

    /**
     * insert source 列表维度数据
     */
    public int insertStatSource(StatSource source);

    /**
     * 插入总用户维度数据
     */
    public int insertStatOrigin(StatOrigin origin);

    /**
     * query 获取统计是假
     */
    public List<KeyStat> queryStat(Map<String, String> key, int start, int end,
                                    int num);

    /**
     * 每日源用户维度
     * @param original
     * @return
     */
    public int insertSourceUser(StatOrigin original);



    /**
     * 查询一天一条的N天data
     *
     * @param start
     * @param end
     * @param param
     * @return
     */
    public StatSource getDayStat(String start, String end, String param);

    /**
     * 查询总维度数据
     *
     * @param param
     * @return
     */
    public StatSource getTotalStat(String param);

    /**
     * 获取日新用户
     *
     * @param start
     * @param end
     * @param from
     * @return
     */
    public int getNewUser(String start, String end, String from);

}
