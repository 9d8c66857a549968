/*
 * Carries per-object dynamic data, namely a participant count, movie score, star grade text,
 * per-star counts and a raw darwin JSON string, and renders it as JSON. createDarwinDynamic builds
 * entries from a batch JSON keyed by object id, sending movie ids through buildMovieGarde and
 * keeping only the raw JSON for other ids; createCountDynamic builds entries holding just
 * participants from a count map. toJsonBuilder then writes the fields that suit the object type,
 * and for campaigns derives a remaining-time text from the object's own start_time and end_time.
 * The only shared state is the static date format, used under its lock.
 */
package cn.galvevio.api.wbobject;

import cn.galvevio.api.commons.util.ApiLogger;
import cn.galvevio.api.commons.util.JsonBuilder;
import cn.galvevio.api.commons.util.JsonWrapper;
import cn.galvevio.api.commons.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.codehaus.jackson.JsonNode;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class ObjectDynamic {
    /**
     * 互动量
     */
    private int participants;
    /**
     * 影片评分
     */
    private double score;
    /**
     * 影片评分星级
     */
    private String grade;

    /**
     * Keeps only the raw darwin JSON; other fields stay at their defaults, so participants renders
     * as 0.
     */
    public ObjectDynamic(String darwin){
        this.darwin = darwin;
    }

    private String darwin;

    /**
     * 1，2，3，4，5
     * 每星的评分人数
     */
    private long[] gradeCounts;

    public ObjectDynamic(){}

    /**
     * Copies field by field; gradeCounts then refers to the same array, so changing its elements
     * affects both objects.
     */
    public void cloneObjectDynamic(ObjectDynamic objectDynamic){
        this.participants = objectDynamic.participants;
        this.score = objectDynamic.score;
        this.grade = objectDynamic.grade;
        this.darwin = objectDynamic.darwin;
        this.gradeCounts = objectDynamic.gradeCounts;
    }

    /**
     * Blank input yields an immutable empty map; ids missing from the batch are skipped; a parse
     * error is logged and the entries built before it are still returned.
     */
    public static Map<String,ObjectDynamic> createDarwinDynamic(List<String> objectIdList,String darwinBatchInfo){
        if(!StringUtils.hasText(darwinBatchInfo)){
            return Collections.emptyMap();
        }
        Map<String,ObjectDynamic> darwinInfosMap = new HashMap<String, ObjectDynamic>();
        try{
            JsonWrapper jsonWarpper = JsonWrapperUtil.newJsonWrapper(darwinBatchInfo);
            for(String objectId : objectIdList){
                JsonWrapper json = jsonWarpper.getNode(objectId);
                if(json == null){
                    continue;
                }
                if(ObjectUtil.isMovieObject(objectId,null)){
                    darwinInfosMap.put(objectId, buildMovieGarde(json));
                }else{
                    darwinInfosMap.put(objectId,new ObjectDynamic(json.toString()));
                }
            }
        }catch (Exception e){
            ApiLogger.warn("ObjectDynamic parse from darwin failed.",e);
        }
        return darwinInfosMap;
    }

    /**
     * Ids absent from the count map are skipped; a missing or null participants value leaves 0,
     * e.g. {participants=null} gives 0.
     */
    public static Map<String,ObjectDynamic> createCountDynamic(List<String> objectIdList, Map<String,Map<String,Integer>> countResultMap){
        if(CollectionUtils.isEmpty(objectIdList) || CollectionUtils.isEmpty(countResultMap)){
            return Collections.emptyMap();
        }
        Map<String,ObjectDynamic> countMap =  new HashMap<String, ObjectDynamic>(objectIdList.size());
        for(String objectId : objectIdList){
            if(!countResultMap.containsKey(objectId)){
                continue;
            }
            ObjectDynamic item = new ObjectDynamic();
            Map<String,Integer> itemCountMap = countResultMap.get(objectId);
            if(itemCountMap.containsKey("participants")){
                Integer participants = itemCountMap.get("participants");
                item.participants = participants==null ? 0 : participants;
            }
            countMap.put(objectId,item);
        }
        return countMap;
    }

    /**
     * Maps score to five star tokens in bands, e.g. 7.2 is under 7.5 but not under 6.5, giving
     * three full stars, one half and one empty, while any score at or below 0 gives five empty
     * stars.
     */
    private static ObjectDynamic buildMovieGarde(JsonWrapper json){
        ObjectDynamic weiboDyanmic = new ObjectDynamic();
        weiboDyanmic.score = Util.convertDouble(json.getString("score"));
        weiboDyanmic.participants = json.getInt("score_count");
        // 展示5个（=10个）值的和
        weiboDyanmic.gradeCounts = getGradeCounts(json);

        if(weiboDyanmic.score <= 0){
            weiboDyanmic.grade = "[空星][空星][空星][空星][空星]";
        }else if(weiboDyanmic.score < 2.5){
            weiboDyanmic.grade = "[星星][空星][空星][空星][空星]";
        }else if(weiboDyanmic.score < 3.5){
            weiboDyanmic.grade = "[星星][半星][空星][空星][空星]";
        }else if(weiboDyanmic.score < 4.5){
            weiboDyanmic.grade = "[星星][星星][空星][空星][空星]";
        }else if(weiboDyanmic.score < 5.5){
            weiboDyanmic.grade = "[星星][星星][半星][空星][空星]";
        }else if(weiboDyanmic.score < 6.5){
            weiboDyanmic.grade = "[星星][星星][星星][空星][空星]";
        }else if(weiboDyanmic.score < 7.5){
            weiboDyanmic.grade = "[星星][星星][星星][半星][空星]";
        }else if(weiboDyanmic.score < 8.5){
            weiboDyanmic.grade = "[星星][星星][星星][星星][空星]";
        }else if(weiboDyanmic.score < 9.5){
            weiboDyanmic.grade = "[星星][星星][星星][星星][半星]";
        }else{
            weiboDyanmic.grade = "[星星][星星][星星][星星][星星]";
        }
        weiboDyanmic.darwin = json.toString();
        return weiboDyanmic;
    }
    /**
     * Folds up to ten score_counts entries pairwise into five slots, e.g. [1,2,3,4,5,6,7,8,9,10]
     * gives [3,7,11,15,19]; fewer entries leave the rest 0, entries past the tenth are ignored,
     * and a missing node gives all zeros.
     */
    private static long[] getGradeCounts(JsonWrapper json){
        JsonNode jsonNode = json.getJsonNode("score_counts");
        long[] gradeCounts = new long[5];

        if(jsonNode != null){
            Iterator<JsonNode> elements = jsonNode.getElements();

            for(int i = 0; elements!=null && elements.hasNext() && i<10;++i){
                long tmp = elements.next().getLongValue();
                if(i%2 == 0){
                    gradeCounts[i/2] = tmp;
                }else {
                    gradeCounts[i/2] += tmp; //合并
                }
            }
        }

        return gradeCounts;

    }


    /**
     * participants is always written; movie types add score, grade and, when exactly five counts
     * exist, grade_counts, which count-only entries lack because their array is null; darwin is
     * appended last when present.
     */
    public JsonBuilder toJsonBuilder(String objectType,String object){
        JsonBuilder dynamicJsonBuilder = new JsonBuilder();
        dynamicJsonBuilder.append("participants",participants);
        if("movie".equals(objectType)){
            dynamicJsonBuilder.append("score",score);
            dynamicJsonBuilder.append("grade",grade);
            if(ArrayUtils.isNotEmpty(gradeCounts) && gradeCounts.length == 5){
                dynamicJsonBuilder.appendLongArr("grade_counts",gradeCounts);
            }
        }

        if("campaign".equals(objectType) && StringUtils.hasText(object)){
            appendCompaignRemainTime(dynamicJsonBuilder,object);
        }
        if(darwin != null){
            dynamicJsonBuilder.appendJsonValue("darwin",darwin);
        }
        return dynamicJsonBuilder.flip();
    }

    /**
     * SimpleDateFormat is not thread-safe, and this static instance is shared by every caller, so
     * it is only used while holding its lock.
     */
    private static final DateFormat inputDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Missing times, bad JSON or an unparseable time log a warning and append nothing; times are
     * read in the JVM's default time zone.
     */
    private void  appendCompaignRemainTime(JsonBuilder jsonBuilder,String object){
        try{
            JsonWrapper info = JsonWrapperUtil.newJsonWrapper(object);
            String endTime = info.getString("end_time");
            String startTime = info.getString("start_time");
            if(!StringUtils.hasText(endTime) || !StringUtils.hasText(startTime)){
                return;
            }
            Date startDate;
            Date endDate;
            synchronized (inputDateFormat) {
                startDate = inputDateFormat.parse(startTime);
                endDate = inputDateFormat.parse(endTime);
            }
            long remainTime = ( endDate.getTime() - System.currentTimeMillis()) / 1000 ;
            if(System.currentTimeMillis() < startDate.getTime()){
                jsonBuilder.append("remain_time","即将开始");
            }else if(remainTime >0){
                // With the start passed and the end 90061 seconds away, day is 90061 / 86400 = 1,
                // hour is 3661 / 3600 = 1 and min is 61 / 60 = 1, giving 剩余1天1小时1分; before the
                // start the text is 即将开始, after the end 已结束.
                long day = remainTime / (24*3600);
                long hour =  remainTime % (24*3600) / 3600;
                long min =   remainTime % (24*3600) %3600 / 60;
                jsonBuilder.append("remain_time",String.format("剩余%s天%s小时%s分",day,hour,min));
            }else {
                jsonBuilder.append("remain_time","已结束");
            }
        }catch (Exception e){
            ApiLogger.warn("ObjectDynamic parse compaign time failed. object:"+ object );
        }

    }


}
