/*
 * Rewrites text by replacing character sequences listed in hex tables with bracketed tags of the
 * form "[/<hex>.png]". At class load the three hex tables are decoded as UTF-8 into index-aligned
 * string arrays. process then runs three passes in a fixed order: it swaps each key string for its
 * paired value string, tags every string from the first table, and tags every remaining value
 * string. A regex pre-check lets text made only of ASCII, one CJK range and a set of listed ranges
 * and punctuation return unchanged. encodeHex writes bytes in the same lowercase,
 * two-digits-per-byte hex form the tables use.
 */
package cn.galvevio.dm.util;

import cn.galvevio.api.commons.util.ApiLogger;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

public class EmojiUtil {

    /**
     * Each entry is hex text with two digits per byte, decoded by toEmojiChar during init. The hex
     * text itself is reused verbatim inside the tag that process writes, so editing an entry
     * changes both the string matched and the tag produced.
     */
    private static String[] emojis = new String[]{
            "ee8c8a","ee8c8b","ee8c8c","ee8c8d","ee8c8e","ee8c8f","ee8c9a","ee8c9b","ee8c9c","ee8c9d","ee8c9e","ee8c9f",
            "ee8caa","ee8cab","ee8cac","ee8cad","ee8cae","ee8caf","ee8cba","ee8cbb","ee8cbc","ee8cbd","ee8cbe","ee8cbf",
            "ee8d8a","ee8d8b","ee8d8c","ee8d8d",

            "ee8c81","ee8c82","ee8c83","ee8c84","ee8c85","ee8c86","ee8c87","ee8c88","ee8c89",
            "ee8c90","ee8c91","ee8c92","ee8c93","ee8c94","ee8c95","ee8c96","ee8c97","ee8c98","ee8c99",
            "ee8ca0","ee8ca1","ee8ca2","ee8ca3","ee8ca4","ee8ca5","ee8ca6","ee8ca7","ee8ca8","ee8ca9",
            "ee8cb0","ee8cb1","ee8cb2","ee8cb3","ee8cb4","ee8cb5","ee8cb6","ee8cb7","ee8cb8","ee8cb9",
            "ee8d80","ee8d81","ee8d82","ee8d83","ee8d84","ee8d85","ee8d86","ee8d87","ee8d88","ee8d89",
            "ee848a","ee848b","ee848c","ee848d","ee848e","ee848f","ee849a","ee849b","ee849c","ee849d","ee849e","ee849f",
            "ee84aa","ee84ab","ee84ac","ee84ad","ee84ae","ee84af","ee84ba","ee84bb","ee84bc","ee84bd","ee84be","ee84bf",
            "ee858a","ee858b","ee858c","ee858d","ee858e","ee858f","ee859a",
            "ee888a","ee888b","ee888c","ee888d","ee888e","ee888f",
            "ee889a","ee889b","ee889c","ee889d","ee889e","ee889f",
            "ee88aa","ee88ab","ee88ac","ee88ad","ee88ae","ee88af",
            "ee88ba","ee88bb","ee88bc","ee88bd","ee88be","ee88bf",
            "ee898a","ee898b","ee898c","ee898d","ee898e","ee898f",
            "ee808a","ee808b","ee808c","ee808d","ee808e","ee808f",
            "ee809a","ee809b","ee809c","ee809d","ee809e","ee809f",
            "ee80aa","ee80ab","ee80ac","ee80ad","ee80ae","ee80af",
            "ee80ba","ee80bb","ee80bc","ee80bd","ee80be","ee80bf",
            "ee818a","ee818b","ee818c","ee818d","ee818e","ee818f",
            "ee819a",
            "ee908a","ee908b","ee908c","ee908d","ee908e","ee908f",
            "ee909a","ee909b","ee909c","ee909d","ee909e","ee909f",
            "ee90aa","ee90ab","ee90ac","ee90ad","ee90ae","ee90af",
            "ee90ba","ee90bb","ee90bc","ee90bd","ee90be","ee90bf",
            "ee918a","ee918b","ee918c",
            "ee948a","ee948b","ee948c","ee948d","ee948e","ee948f",
            "ee949a","ee949b","ee949c","ee949d","ee949e","ee949f",
            "ee94aa","ee94ab","ee94ac","ee94ad","ee94ae","ee94af",

            "ee8481","ee8482","ee8483","ee8484","ee8485","ee8486","ee8487","ee8488","ee8489",
            "ee8490","ee8491","ee8492","ee8493","ee8494","ee8495","ee8496","ee8497","ee8498","ee8499",
            "ee84a0","ee84a1","ee84a2","ee84a3","ee84a4","ee84a5","ee84a6","ee84a7","ee84a8","ee84a9",
            "ee84b0","ee84b1","ee84b2","ee84b3","ee84b4","ee84b5","ee84b6","ee84b7","ee84b8","ee84b9",
            "ee8580","ee8581","ee8582","ee8583","ee8584","ee8585","ee8586","ee8587","ee8588","ee8589",
            "ee8590","ee8591","ee8592","ee8593","ee8594","ee8595","ee8596","ee8597","ee8598","ee8599",
            "ee8881","ee8882","ee8883","ee8884","ee8885","ee8886","ee8887","ee8888","ee8889",
            "ee8890","ee8891","ee8892","ee8893","ee8894","ee8895","ee8896","ee8897","ee8898","ee8899",
            "ee88a0","ee88a1","ee88a2","ee88a3","ee88a4","ee88a5","ee88a6","ee88a7","ee88a8","ee88a9",
            "ee88b0","ee88b1","ee88b2","ee88b3","ee88b4","ee88b5","ee88b6","ee88b7","ee88b8","ee88b9",
            "ee8980","ee8981","ee8982","ee8983","ee8984","ee8985","ee8986","ee8987","ee8988","ee8989",
            "ee8990","ee8991","ee8992","ee8993",
            "ee8081","ee8082","ee8083","ee8084","ee8085","ee8086","ee8087","ee8088","ee8089",
            "ee8090","ee8091","ee8092","ee8093","ee8094","ee8095","ee8096","ee8097","ee8098","ee8099",
            "ee80a0","ee80a1","ee80a2","ee80a3","ee80a4","ee80a5","ee80a6","ee80a7","ee80a8","ee80a9",
            "ee80b0","ee80b1","ee80b2","ee80b3","ee80b4","ee80b5","ee80b6","ee80b7","ee80b8","ee80b9",
            "ee8180","ee8181","ee8182","ee8183","ee8184","ee8185","ee8186","ee8187","ee8188","ee8189",
            "ee8190","ee8191","ee8192","ee8193","ee8194","ee8195","ee8196","ee8197","ee8198","ee8199",
            "ee9081","ee9082","ee9083","ee9084","ee9085","ee9086","ee9087","ee9088","ee9089",
            "ee9090","ee9091","ee9092","ee9093","ee9094","ee9095","ee9096","ee9097","ee9098","ee9099",
            "ee90a0","ee90a1","ee90a2","ee90a3","ee90a4","ee90a5","ee90a6","ee90a7","ee90a8","ee90a9",
            "ee90b0","ee90b1","ee90b2","ee90b3","ee90b4","ee90b5","ee90b6","ee90b7","ee90b8","ee90b9",
            "ee9180","ee9181","ee9182","ee9183","ee9184","ee9185","ee9186","ee9187","ee9188","ee9189",
            "ee9481","ee9482","ee9483","ee9484","ee9485","ee9486","ee9487","ee9488","ee9489",
            "ee9490","ee9491","ee9492","ee9493","ee9494","ee9495","ee9496","ee9497","ee9498","ee9499",
            "ee94a0","ee94a1","ee94a2","ee94a3","ee94a4","ee94a5","ee94a6","ee94a7","ee94a8","ee94a9",
            "ee94b0","ee94b1","ee94b2","ee94b3","ee94b4","ee94b5","ee94b6","ee94b7"
    };

    /**
     * Each key is paired by index with iso5EmojiValues. In process's first pass, every occurrence
     * of decoded key i becomes decoded value i, so the order of entries here must line up with the
     * order of the values table.
     */
    private static String[] iso5EmojiKeys = new String[]{
            "f09f9884","f09f988a","f09f9883","f09f9889","f09f988d","f09f9898","f09f989a","f09f98b3","f09f988c","f09f9881",
            "f09f989c","f09f989d","f09f9892","f09f988f","f09f9893","f09f9894","f09f989e","f09f9896","f09f98a5","f09f98b0",
            "f09f98a8","f09f98a3","f09f98a2","f09f98ad","f09f9882","f09f98b2","f09f98b1","f09f98a0","f09f98a1","f09f98aa",
            "f09f98b7",

            "f09f91bf","f09f91bd","f09f929b","f09f9299","f09f929c","f09f9297","f09f929a","f09f9294","f09f9293","f09f9298",
            "f09f8c9f","f09f92a2","f09f92a4","f09f92a8","f09f92a6","f09f8eb6","f09f8eb5","f09f94a5","f09f92a9","f09f918d",
            "f09f918e","f09f918c","f09f918a","f09f918b","f09f9190","f09f9186","f09f9187","f09f9189","f09f9188","f09f998c",
            "f09f998f","f09f918f","f09f92aa","f09f9ab6","f09f8f83","f09f91ab","f09f9283","f09f91af","f09f9986","f09f9985",
            "f09f9281","f09f9987","f09f928f","f09f9291","f09f9286","f09f9287","f09f9285","f09f91a6","f09f91a7","f09f91a9",
            "f09f91a8","f09f91b6","f09f91b5","f09f91b4","f09f91b1","f09f91b2","f09f91b3","f09f91b7","f09f91ae","f09f91bc",
            "f09f91b8","f09f9282","f09f9280","f09f91a3","f09f928b","f09f9184","f09f9182","f09f9180","f09f9183",
            "f09f8c99","f09f8c80","f09f8c8a","f09f90b1","f09f90b6","f09f90ad","f09f90b9","f09f90b0","f09f90ba","f09f90b8",
            "f09f90af","f09f90a8","f09f90bb","f09f90b7","f09f90ae","f09f9097","f09f90b5","f09f9092","f09f90b4","f09f908e",
            "f09f90ab","f09f9091","f09f9098","f09f908d","f09f90a6","f09f90a4","f09f9094","f09f90a7","f09f909b",
            "f09f9099","f09f90a0","f09f909f","f09f90b3","f09f90ac","f09f9290",

            "f09f8cb8","f09f8cb7","f09f8d80","f09f8cb9","f09f8cbb","f09f8cba","f09f8d81","f09f8d83","f09f8d82",
            "f09f8cb4","f09f8cb5","f09f8cbe","f09f909a",
            "f09f8e8d","f09f929d","f09f8e8e","f09f8e92","f09f8e93","f09f8e8f","f09f8e86","f09f8e87",
            "f09f8e90","f09f8e91","f09f8e83","f09f91bb","f09f8e85","f09f8e84","f09f8e81","f09f9494",
            "f09f8e89","f09f8e88","f09f92bf","f09f9380","f09f93b7","f09f8ea5","f09f92bb","f09f93ba",
            "f09f93b1","f09f93a0","f09f92bd","f09f93bc","f09f948a","f09f93a2","f09f93a3",
            "f09f93bb","f09f93a1","f09f948d","f09f9493","f09f9492","f09f9491","f09f94a8",
            "f09f92a1","f09f93b2","f09f93a9","f09f93ab","f09f93ae",
            "f09f9b80","f09f9abd","f09f92ba","f09f92b0","f09f94b1","f09f9aac","f09f92a3",
            "f09f94ab","f09f928a","f09f9289","f09f8f88","f09f8f80","f09f8ebe","f09f8eb1","f09f8f8a","f09f8f84",
            "f09f8ebf","f09f8f86","f09f91be","f09f8eaf","f09f8084","f09f8eac","f09f939d","f09f9396","f09f8ea8",
            "f09f8ea4","f09f8ea7","f09f8eba","f09f8eb7","f09f8eb8","f09f919f","f09f91a1","f09f91a0",
            "f09f91a2","f09f9195","f09f9194","f09f9197","f09f9198","f09f9199","f09f8e80","f09f8ea9",
            "f09f9191","f09f9192","f09f8c82","f09f92bc","f09f919c","f09f9284","f09f928d","f09f928e",
            "f09f8db5","f09f8dba","f09f8dbb","f09f8db8","f09f8db6","f09f8db4","f09f8d94","f09f8d9f","f09f8d9d",
            "f09f8d9b","f09f8db1","f09f8da3","f09f8d99","f09f8d98","f09f8d9a","f09f8d9c","f09f8db2","f09f8d9e","f09f8db3",
            "f09f8da2","f09f8da1","f09f8da6","f09f8da7","f09f8e82","f09f8db0","f09f8d8e","f09f8d8a",
            "f09f8d89","f09f8d93","f09f8d86","f09f8d85",
            "f09f8fa0","f09f8fab","f09f8fa2","f09f8fa3","f09f8fa5","f09f8fa6","f09f8faa","f09f8fa9","f09f8fa8","f09f9292",
            "f09f8fac","f09f8c87","f09f8c86","f09f8fa7","f09f8faf","f09f8fb0","f09f8fad",
            "f09f97bc","f09f97bb","f09f8c84","f09f8c85","f09f8c83","f09f97bd","f09f8c88","f09f8ea1","f09f8ea2",
            "f09f9aa2","f09f9aa4","f09f9a80","f09f9ab2","f09f9a99","f09f9a97",
            "f09f9a95","f09f9a8c","f09f9a93","f09f9a92","f09f9a91","f09f9a9a","f09f9a83","f09f9a89","f09f9a84",
            "f09f9a85","f09f8eab","f09f9aa5","f09f9aa7","f09f94b0","f09f8eb0","f09f9a8f","f09f9288","f09f8f81","f09f8e8c",
            "31e283a3","32e283a3","33e283a3","34e283a3","35e283a3","36e283a3","37e283a3","38e283a3","39e283a3","30e283a3",
            "23e283a3",
            "f09f8697","f09f8695","f09f949d","f09f8699","f09f8692","f09f8ea6","f09f8881","f09f93b6","f09f88b5","f09f88b3",
            "f09f8990","f09f88b9","f09f88af","f09f88ba","f09f88b6","f09f889a","f09f88b7","f09f88b8","f09f8882",

            "f09f9abb","f09f9ab9","f09f9aba","f09f9abc","f09f9aad","f09f85bf","f09f9a87","f09f9abe","f09f949e",
            "f09f8694","f09f929f","f09f869a","f09f93b3","f09f93b4","f09f92b9","f09f92b1","f09f94af","f09f85b0","f09f85b1",
            "f09f868e","f09f85be","f09f94b2","f09f94b4","f09f94b3","f09f959b",
            "f09f9590","f09f9591","f09f9592","f09f9593","f09f9594","f09f9595","f09f9596","f09f9597",
            "f09f9598","f09f9599","f09f959a",

            "e298ba","e29da4","e29ca8","e29d95","e29d94","e29c8a","e29c8c","e29c8b",

            "e2989d","e29880","e29894","e29881","e29b84","e29aa1","e2988e","e29ebf",
            "e29c82","e29abd","e29abe","e29bb3",
            "e299a0","e299a5","e299a3","e299a6",
            "e380bd","e29895",
            "e29baa","e29bba","e29bb2","e29bb5",
            "e29c88","e29bbd","e29aa0","e299a8",

            "e2ac86","e2ac87","e2ac85","e29ea1","e28697",
            "e28696","e28698","e28699","e29780",
            "e296b6","e28faa","e28fa9","e299bf","e38a99","e38a97",
            "e29cb3","e29cb4","e29988","e29989","e2998a","e2998b","e2998c","e2998d",
            "e2998e","e2998f","e29990","e29991","e29992","e29993",
            "e29b8e","e2ad95","e29d8c","e284a2","c2a9","c2ae",

            "f09f87aff09f87b5","f09f87b0f09f87b7","f09f87a8f09f87b3","f09f87baf09f87b8","f09f87abf09f87b7",
            "f09f87aaf09f87b8","f09f87aef09f87b9","f09f87b7f09f87ba",
            "f09f87acf09f87a7","f09f87a9f09f87aa"
    };

    /**
     * Read by index i for every i below the number of keys, so this table needs at least as many
     * entries as iso5EmojiKeys. The hex of entry i also names the tag that the third pass of
     * process writes for decoded value i.
     */
    private static String[] iso5EmojiValues = new String[]{
            "ee9095","ee8196","ee8197","ee9085","ee8486","ee9098","ee9097","ee908d","ee908a","ee9084",
            "ee8485","ee9089","ee908e","ee9082","ee8488","ee9083","ee8198","ee9087","ee9081","ee908f",
            "ee908b","ee9086","ee9093","ee9091","ee9092","ee9090","ee8487","ee8199","ee9096","ee9088",
            "ee908c","ee849a",

            "ee848c","ee8cac","ee8caa","ee8cad","ee8ca8","ee8cab","ee80a3","ee8ca7","ee8ca9","ee8cb5",
            "ee8cb4","ee84bc","ee8cb0","ee8cb1","ee8ca6","ee80be","ee849d","ee819a","ee808e","ee90a1",
            "ee90a0","ee808d","ee909e","ee90a2","ee88ae","ee88af","ee88b1","ee88b0","ee90a7","ee909d",
            "ee909f","ee858c","ee8881","ee8495","ee90a8","ee949f","ee90a9","ee90a4","ee90a3","ee8993",
            "ee90a6","ee8491","ee90a5","ee8c9e",
            "ee8c9f","ee8c9d","ee8081","ee8082","ee8085","ee8084","ee949a","ee9499","ee9498","ee9495",
            "ee9496","ee9497","ee949b","ee8592","ee818e","ee949c","ee949e","ee849c","ee94b6","ee8083",
            "ee909c","ee909b","ee9099","ee909a","ee818c","ee9183","ee90be","ee818f","ee8192",
            "ee8193","ee94a4","ee94ac","ee94aa","ee94b1","ee8190","ee94a7","ee8191","ee848b","ee94ab",
            "ee94af","ee8489","ee94a8","ee809a","ee84b4","ee94b0","ee94a9","ee94a6","ee94ad",
            "ee94a1","ee94a3","ee94ae",
            "ee8195","ee94a5","ee848a","ee94a2","ee8099","ee8194","ee94a0","ee8c86",
            "ee80b0","ee8c84","ee8490","ee80b2","ee8c85","ee8c83","ee8498","ee9187","ee8499","ee8c87",
            "ee8c88","ee9184","ee9181","ee90b6","ee90b7","ee90b8","ee90ba",
            "ee90b9","ee90bb","ee8497","ee9180","ee9182","ee9186","ee9185","ee849b","ee9188","ee80b3",
            "ee8492","ee8ca5","ee8c92","ee8c90",
            "ee84a6","ee84a7","ee8088","ee80bd","ee808c","ee84aa","ee808a","ee808b",
            "ee8c96","ee84a9","ee8581","ee8582","ee8c97","ee84a8","ee858b","ee8494","ee8585","ee8584",
            "ee80bf","ee8496","ee848f","ee8484","ee8483","ee8481","ee8482","ee84bf","ee8580","ee849f",
            "ee84af","ee80b1","ee8c8e","ee8c91","ee8493","ee8c8f","ee84bb","ee90ab","ee90aa",
            "ee8095","ee90ac","ee90ad","ee8097","ee8093","ee84b1","ee84ab","ee84b0",
            "ee84ad","ee8ca4","ee8c81","ee8588","ee9482","ee80bc","ee8c8a","ee8182",
            "ee8180","ee8181","ee8087","ee8c9a","ee84be","ee8c9b","ee8086","ee8c82","ee8c99","ee8ca1","ee8ca2","ee8c94",
            "ee9483","ee848e","ee8c98","ee90bc","ee849e","ee8ca3","ee8c9c","ee80b4","ee80b5",
            "ee8cb8","ee8187","ee8c8c","ee8184","ee8c8b","ee8183","ee84a0","ee8cbb","ee8cbf","ee8d81","ee8d8c","ee8d84",
            "ee8d82","ee8cbd","ee8cbe","ee8d80","ee8d8d","ee8cb9","ee8587",
            "ee8d83","ee8cbc","ee8cba","ee90bf","ee8d8b","ee8186","ee8d85","ee8d86","ee8d88","ee8d87","ee8d8a","ee8d89",
            "ee80b6","ee8597","ee80b8","ee8593","ee8595","ee858d","ee8596","ee9481","ee8598",
            "ee90bd","ee9484","ee918a","ee8586","ee8594","ee9485","ee9486","ee9488","ee9489","ee80bb","ee818d","ee9189",
            "ee918b","ee949d","ee918c","ee84a4","ee90b3",
            "ee8882","ee84b5","ee848d","ee84b6","ee90ae","ee809b","ee859a","ee8599","ee90b2",
            "ee90b0","ee90b1","ee90af","ee809e","ee80b9","ee90b5","ee809f","ee84a5","ee858e",
            "ee84b7","ee8889","ee84b3","ee8590","ee8ca0","ee84b2","ee8583",

            "ee889c","ee889d","ee889e","ee889f","ee88a0","ee88a1","ee88a2","ee88a3","ee88a4","ee88a5","ee8890",
            "ee898d","ee8892","ee898c","ee8893","ee8894","ee9487","ee8883","ee888b","ee88aa","ee88ab",
            "ee88a6","ee88a7","ee88ac","ee88ad","ee8895","ee8896","ee8897","ee8898",
            "ee88a8","ee8591","ee84b8","ee84b9","ee84ba","ee8888","ee858f","ee90b4","ee8c89",
            "ee8887","ee88a9","ee8884","ee84ae","ee8990","ee8991","ee858a","ee8589",
            "ee88be","ee94b2","ee94b3","ee94b4","ee94b5","ee889a","ee8899","ee889b",
            "ee80af","ee80a4","ee80a5","ee80a6","ee80a7","ee80a8","ee80a9","ee80aa",
            "ee80ab","ee80ac","ee80ad","ee80ae","ee9094","ee80a2",
            "ee8cae","ee8cb7","ee8cb6","ee8090","ee8091","ee8092","ee808f","ee818a","ee818b",
            "ee8189","ee8188","ee84bd","ee8089","ee8891","ee8c93","ee8098",
            "ee8096","ee8094","ee888e","ee888c","ee888f","ee888d","ee84ac","ee8185","ee80b7",
            "ee84a2","ee84a1","ee809c","ee809d","ee80ba","ee8992","ee84a3","ee88b2","ee88b3",
            "ee88b5","ee88b4","ee88b6","ee88b7","ee88b8","ee88b9","ee88bb","ee88ba",
            "ee88bd","ee88bc","ee888a","ee8c95","ee8c8d","ee8886","ee8885","ee88bf",
            "ee8980","ee8981","ee8982","ee8983","ee8984","ee8985","ee8986","ee8987","ee8988","ee8989","ee898a","ee898b",
            "ee8cb2","ee8cb3","ee94b7","ee898e","ee898f",
            "ee948b","ee9494","ee9493","ee948c","ee948d","ee9491","ee948f","ee9492","ee9490","ee948e"
    };
    /**
     * Decoded form of emojis, same length and order; it stays null if init fails.
     */
    private static String[] emojisStr;

    /**
     * Decoded form of iso5EmojiKeys, index-aligned with it; it stays null if init fails.
     */
    private static String[] iso5EmojiKeysStr;

    /**
     * Decoded form of iso5EmojiValues, index-aligned with it; it stays null if init fails.
     */
    private static String[] iso5EmojiValuesStr;

    /**
     * The trailing '*' combined with matches() in isNotContainEmoji means the whole string must
     * consist of characters from this class. Any character outside it, such as 'é' (U+00E9), makes
     * the check fail. Example: "abc中文" matches, but "café" does not.
     */
    private static Pattern notContainEmojiPattern = Pattern.compile(
            "[\\x00-\\x7F\u4e00-\u9fa5"+
            // U+FE30~U+FFA0
            "\uFE30-\uFFA0" +
            // U+FF00~U+FFEF
            "\uFF00-\uFFEF" +
            // U+3000~U+303F
            "\u3000-\u303F" +
            // 其它
            "\uFFE5\uFF01@\uFF03\uFF05\uFF06\u00D7\uFF08\uFF09\u2014\u2014\uFF0D\uFF0B\uFF1D\uFF1A\uFF1B\u201C\u201D\u2018\u300A\u300B\uFF1F\u3001\u3002\uFF0C\uFF5E"+
            "]*");

    static{
        // Java runs static initializers in textual order, so this block must stay below the table
        // declarations; placed above them, init would read null arrays.
        try {
            // Parsing the tables once here means process can do plain string replacement with no
            // per-call decoding.
            init();
        }catch(Exception e){
            // The error is logged and swallowed so the class still loads. The decoded arrays then
            // stay null, and process falls into its own catch and returns its input.
            ApiLogger.warn("EmojiProcessor init error!", e);
        }
    }

    /**
     * Each decoded array keeps the length and order of its hex source, which the index pairing in
     * process relies on.
     */
    private static void init(){
        emojisStr = toEmojiStrArray(emojis);
        iso5EmojiKeysStr = toEmojiStrArray(iso5EmojiKeys);
        iso5EmojiValuesStr = toEmojiStrArray(iso5EmojiValues);
    }

    /**
     * Result entry i is the decoding of ss[i], so index alignment between hex and decoded tables
     * is preserved.
     */
    private static String[] toEmojiStrArray(String[] ss){
        String[] ret = new String[ss.length];
        for (int i = 0; i < ss.length; i++){
            ret[i] = toEmojiChar(ss[i]);
        }
        return ret;
    }

    // Decodes a hex string of encoded bytes into the corresponding string
    private static String toEmojiChar(String emojiBinStr){
        // Two hex digits make one byte; with an odd length the final digit is dropped.
        byte[] bb = new byte[emojiBinStr.length()/2];
        for (int i = 0; i < bb.length; i++){
            // Reads the digit pair at offsets 2i and 2i+1 as base 16 and narrows it to a byte.
            // Example: "4142" gives 0x41, 0x42, which decodes to "AB". A non-hex digit throws
            // NumberFormatException, which reaches the catch in the static block.
            bb[i] = (byte)Integer.parseInt(emojiBinStr.substring(0+i*2, 2+i*2), 16);
        }
        // The bytes are decoded as UTF-8, so the strings matched in process do not depend on
        // the JVM's default encoding.
        return new String(bb, StandardCharsets.UTF_8);
    }

    /**
     * 不含有emoji
     */
    public static boolean isNotContainEmoji(String s){
        // A null or empty input counts as clean, so process returns it as is, including null.
        if (s==null || s.isEmpty()){
            return true;
        }else{
            // Returns false as soon as any character lies outside the pattern's class. That counts
            // as "contains" here even if no table entry occurs, in which case process runs all
            // passes and finds nothing to replace.
            return notContainEmojiPattern.matcher(s).matches();
        }
    }

    /**
     * Returns the input unchanged when the pre-check passes. Otherwise it applies three literal
     * replace-all passes in order. Pass one normalizes each key to its paired value. Pass two
     * replaces each string from the first table with "[/" + its hex + ".png]". Pass three does the
     * same for value strings not already consumed by pass two. Because pass one runs first, mapped
     * keys end up tagged by pass two or three.
     */
    public static String process(String s){
        try {
            if (isNotContainEmoji(s)){
                return s;
            }
            // Kept only so the debug log can show the text before and after.
            String old = s;
            // iso5
            for (int i = 0; i < iso5EmojiKeysStr.length; i++){
                // String.replace replaces every literal occurrence, so a key that appears several
                // times is mapped each time. Since passes run sequentially, an earlier key's value
                // could be matched by a later key.
                s = s.replace(iso5EmojiKeysStr[i], iso5EmojiValuesStr[i]);
            }
            for (int i = 0; i < emojisStr.length; i++){
                // Example: for the entry whose hex is "ee8c8a", each occurrence of its decoded
                // string becomes the text "[/ee8c8a.png]".
                s = s.replace(emojisStr[i], "[/"+emojis[i]+".png]");
            }
            for (int i = 0; i < iso5EmojiValuesStr.length; i++){
                // Runs after the previous pass, so a value string that equals an entry of the
                // first table has already become a tag there and is not matched again here.
                s = s.replace(iso5EmojiValuesStr[i], "[/"+iso5EmojiValues[i]+".png]");
            }
            // The guard avoids building the concatenated message when debug logging is off.
            if (ApiLogger.isDebugEnabled())
                ApiLogger.debug("process emoji, old:"+old+", new:"+s);
            return s;
        }catch(Throwable e){
            // s holds whatever the passes had produced when the error occurred, so the returned
            // text may be partly replaced. If init failed, the first loop throws before any change
            // and the original text is returned.
            ApiLogger.warn("process emoji error! s:"+s, e);
            return s;
        }
    }

    /**
     * Writes each byte as two lowercase hex digits, giving output in the same form as the tables
     * and accepted by toEmojiChar. Example: bytes {0x0A, (byte)0xFF} give "0aff".
     */
    public static String encodeHex(byte [] bytes) {
        // The capacity is two characters per byte, the exact output length.
        StringBuilder buf = new StringBuilder(bytes.length + bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // The & 0xff mask turns negative bytes into 0..255. Values below 0x10 print as a
            // single digit, so a leading "0" keeps every byte exactly two characters wide.
            if (((int) bytes[i] & 0xff) < 0x10){
                buf.append("0");
            }

            // Long.toString with radix 16 emits lowercase digits without a prefix, so 0xFF appends
            // "ff".
            buf.append(Long.toString((int) bytes[i] & 0xff, 16));
        }

        return buf.toString();
    }
}
