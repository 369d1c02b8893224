/*
 * Read-only order summary in which every field, including price, is a String.
 */
package cn.com.dorlatec.chitec.entity

data class Order(val orderNo:String,val status:String,val title:String,val time:String,val price:String)
