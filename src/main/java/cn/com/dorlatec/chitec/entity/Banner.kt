/*
 * Holds a read-only list of File entries as one data value.
 */
package cn.com.dorlatec.chitec.entity

data class Banner(val list: List<File>)
