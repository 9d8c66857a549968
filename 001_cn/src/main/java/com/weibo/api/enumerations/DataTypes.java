/*
 * Tags the data type recorded in a response descriptor, from INT through UNDEFINE.
 */
package com.weibo.api.enumerations;

public enum DataTypes {
        INT,INT64,FLOAT,FLOAT64,STRING,CHAR,BOOLEAN,BINARY,OBJECT,ARRAY,WILDCARD,UNDEFINE;
        private DataTypes() {};
    }
