/*
 * Enumerates eight verified-account categories, each carrying a fixed int code from 0 to 7 in
 * declaration order.
 */
package cn.galvevio.api.user.model;

public enum UserVerifiedType {
    Celebrity(0),
    Government(1),
    Company(2),
    Media(3),	
    School(4),
    Website(5),
    Application(6),
    Organization(7);

    public int  value;   
    UserVerifiedType(int intValue) { 
        this.value = intValue;   
    }  
}
