/*
 * Declares an empty class with no constants, fields or methods.
 */
package com.weibo.api.kafka.utils;

public class KafkaConstants {
}
