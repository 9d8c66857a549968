/*
 * Maps numeric verification codes to VerifiedType and packs sets of types into an int bit filter,
 * with one bit per type. setVerifieFilter builds a filter from a single type or from a
 * comma-separated list of codes. parseVerifieFilter decodes a filter into types, and isInfilter
 * tests a user's code against a filter. getVerifiedType turns codes into types, and check tests
 * bits; the bit values in check and in setVerifieFilter must stay in step.
 */
package cn.galvevio.api.data.model;

import cn.galvevio.api.commons.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 认证类型，数值与枚举的对应关系见 getVerifiedType
 *
 */
public enum VerifiedType {
    /**
     * Declaration order differs from code order: verifieEnterprise has code 8 but is declared
     * after verifing. So never derive a code from ordinal(). parseVerifieFilter lists types in
     * this declaration order.
     */
    famousPerson,//0
    institution, //1
    enterprise,//2
    media,//3
    school,//4
    website,//5
    application,//6
    organization,//7
    verifing, //200待认证用户
    verified, //220
    verifieEnterprise,//8 待责任验证的企业认证
    regularMember,//-1 普通用户
    /**
     * other stands for any unmapped code and has no filter bit, so a filter can never set it or
     * report it.
     */
    other;


    /**
     * 设置过滤条件
     * @param filter
     * @param type
     */
    public static int setVerifieFilter(int filter, VerifiedType type){
        // ORs in the type's bit and returns the result. Bits 0 to 10 follow the case order,
        // regularMember uses bit 15 (0x8000), and bits 11 to 14 are unused. other leaves filter
        // unchanged, and a null type throws NullPointerException at the switch.
        switch(type){
            case famousPerson:
                filter = filter | 0x0001; //0
                break;
            case institution:
                filter = filter | 0x0002; //1
                break;
            case enterprise:
                filter = filter | 0x0004; //2
                break;
            case media:
                filter = filter | 0x0008; //3
                break;
            case school:
                filter = filter | 0x0010; //4
                break;
            case website:
                filter = filter | 0x0020; //5
                break;
            case application:
                filter = filter | 0x0040; //6
                break;
            case organization:
                filter = filter | 0x0080;  //7
                break;
            case verifing:
                filter = filter | 0x0100; //8
                break;
            case verified:
                filter = filter | 0x0200; //9
                break;
            case verifieEnterprise:
                filter = filter | 0x0400;//10  待责任验证的企业认证
                break;
            case regularMember:
                filter = filter | 0x8000; //15
                break;
            default:
                break;
        }
        return filter;
    }

    /**
     * 设置过滤条件
     * @param filter
     * @param typesStr
     * @return
     */
    public static int setVerifieFilter(int filter, String typesStr){
        // A null or empty string returns filter unchanged.
        if(typesStr == null || typesStr.length() < 1){
            return filter;
        }

        // Each comma-separated token is converted with -2 as the fallback. Tokens that come back
        // as -2 or less are skipped, while -1 is kept as regularMember. For "1,2,4,5" the bits
        // 0x2, 0x4, 0x10 and 0x20 give 0x36. A token that converts to an unmapped code, such as
        // 345, becomes other and sets no bit.
        String[] types = typesStr.split(",");
        int type = -2;
        VerifiedType verifile = null;
        for(String typeStr : types){
            type = Util.convertInt(typeStr, -2);
            if(type > -2){
                verifile = getVerifiedType(type);
                filter = setVerifieFilter(filter, verifile);
            }
        }

        return filter;
    }

    /**
     * Tests every constant against the filter in declaration order, and other is never included.
     * Example: 0x36 gives institution, enterprise, school and website.
     */
    public static List<VerifiedType> parseVerifieFilter(int filter){
        List<VerifiedType> result = new ArrayList<>();
        for( VerifiedType verifiedType : VerifiedType.values()){
            if(check(filter,verifiedType)) {
                result.add(verifiedType);
            }
        }

        return result;
    }

    /**
     * A filter of 0 or less means no filtering and accepts every code. Otherwise the code is
     * mapped with getVerifiedType, and its type must be in the filter. With filter 0x36, code 4
     * (school) passes and code 3 (media) does not. An unmapped code such as 100 maps to other and
     * never passes a positive filter.
     */
    public static boolean isInfilter(int verifyIntVal, int filter){
        if(filter > 0){
            List<VerifiedType> result = parseVerifieFilter(filter);
            VerifiedType type = getVerifiedType(verifyIntVal);
            if(result.contains(type)){
                return true;
            }else{
                return false;
            }
        }else{
            return true;
        }
    }

    /**
     * Codes 0 to 8, -1, 200 and 220 are mapped, and every other code falls through to other.
     */
    public static VerifiedType getVerifiedType(int val){
        switch (val){
            case -1:
                return regularMember;
            case 0:
                return famousPerson;
            case 1:
                return institution;
            case 2:
                return enterprise;
            case 3:
                return media;
            case 4:
                return school;
            case 5:
                return website;
            case 6:
                return application;
            case 7:
                return organization;
            case 8:
                return verifieEnterprise;
            case 200:
                return verifing;
            case 220:
                return verified;
            default:
                return other;
        }
    }
    /**
     * Masks one bit and compares the result with that bit's own decimal value, which is true
     * exactly when the bit is set. For example, filter 0x36 masked with 0x0010 gives 16, so school
     * is checked.
     */
    private static boolean check(int filter, VerifiedType type){
        boolean isChecked =false;
        switch(type){
            case famousPerson:
                if((filter & 0x0001) == 1){
                    isChecked = true;
                }
                break;
            case institution:
                if((filter & 0x0002) == 2){
                    isChecked = true;
                }
                break;
            case enterprise:
                if((filter & 0x0004) == 4){
                    isChecked = true;
                }
                break;
            case media:
                if((filter & 0x0008) == 8){
                    isChecked = true;
                }
                break;
            case school:
                if((filter & 0x0010) == 16){
                    isChecked = true;
                }
                break;
            case website:
                if((filter & 0x0020) == 32){
                    isChecked = true;
                }
                break;
            case application:
                if((filter & 0x0040) == 64){
                    isChecked = true;
                }
                break;
            case organization:
                if((filter & 0x0080) == 128){
                    isChecked = true;
                }
                break;
            case verifing:
                if((filter & 0x0100) == 256){
                    isChecked = true;
                }
                break;
            case verified:
                if((filter & 0x0200) == 512){
                    isChecked = true;
                }
                break;
            case verifieEnterprise:
                if((filter & 0x0400) == 1024){
                    isChecked = true;
                }
                break;
            case regularMember:
                if((filter & 0x8000) == 32768){
                    isChecked = true;
                }
                break;
            default:
                break;
        }
        return isChecked;
    }
    /**
     * Demonstration run. It prints the filter after each type's bit is added, ending at 0x3FF
     * (1023) after ten types, and then the types decoded from it. It then prints filters built
     * from the strings "345" and "1,2,4,5".
     */
    public static void main(String[] args){
        int type = 0;
        type = setVerifieFilter(type, famousPerson);
        System.out.println("set type application:"+type);
        type = setVerifieFilter(type, institution);
        System.out.println("set type institution:"+type);
        type = setVerifieFilter(type, enterprise);
        System.out.println("set type enterprise:"+type);
        type = setVerifieFilter(type, media);
        System.out.println("set type media:"+type);
        type = setVerifieFilter(type, school);
        System.out.println("set type school:"+type);
        type = setVerifieFilter(type, website);
        System.out.println("set type website:"+type);
        type = setVerifieFilter(type, application);
        System.out.println("set type application:"+type);
        type = setVerifieFilter(type, organization);
        System.out.println("set type organization:"+type);
        type = setVerifieFilter(type, verifing);
        System.out.println("set type verifing:"+type);
        type = setVerifieFilter(type, verified);
        System.out.println("set type verified:"+type);


        List<VerifiedType> result = parseVerifieFilter(type);
        for(VerifiedType verifiedType: result){
            System.out.println("get type :"+verifiedType);
        }

        int filter = 0;
        filter = setVerifieFilter(filter,"345");
        System.out.println("filter :"+filter);

        filter = 0;
        filter = setVerifieFilter(filter,"1,2,4,5");
        System.out.println("filter :"+Integer.toHexString(filter));


    }

}
