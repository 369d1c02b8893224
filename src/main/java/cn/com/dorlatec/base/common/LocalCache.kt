/*
 * Stores Kotlin properties in MMKV. Subclasses declare properties delegated to the KV factories,
 * and each read or write goes to the user store or, with isGlobal, the default store. The key is
 * the property's name. Both stores are created lazily on first access.
 */
package cn.com.dorlatec.base.common

import com.tencent.mmkv.MMKV
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * 功能描述: MMKV本地缓存数据工具
 */
open class LocalCache {
    // 公共的mmkv实例
    internal val globalKV: MMKV by lazy { MMKV.defaultMMKV() }

    // 用户相关的mmkv实例
    internal val userKV: MMKV by lazy { MMKV.mmkvWithID("user") }

    /**
     * This clears the user store by default, and passing true clears the global store instead.
     * clearAll removes every key in that store.
     */
    fun clearData(isGlobal: Boolean = false) {
        if (isGlobal) globalKV.clearAll() else userKV.clearAll()
    }

    /**
     * Properties with the same name in different LocalCache subclasses share one key in the same
     * store.
     */
    object KV {
        fun int_(defaultValue: Int = 0, isGlobal: Boolean = false) : ReadWriteProperty<LocalCache, Int> {
            return object : ReadWriteProperty<LocalCache, Int> {
                override fun getValue(thisRef: LocalCache, property: KProperty<*>): Int {
                    // For example, `var count by int_(5)` reads the key "count" and returns 5
                    // until it is set, so renaming a property loses access to its saved value.
                    return (if (isGlobal) thisRef.globalKV else thisRef.userKV)
                        .decodeInt(property.name, defaultValue)
                }

                override fun setValue(thisRef: LocalCache, property: KProperty<*>, value: Int) {
                    (if (isGlobal) thisRef.globalKV else thisRef.userKV)
                        .encode(property.name, value)
                }

            }
        }

        fun boolean_(defaultValue: Boolean = false, isGlobal: Boolean = false) : ReadWriteProperty<LocalCache, Boolean> {
            return object : ReadWriteProperty<LocalCache, Boolean> {
                override fun getValue(thisRef: LocalCache, property: KProperty<*>): Boolean {
                    return (if (isGlobal) thisRef.globalKV else thisRef.userKV)
                        .decodeBool(property.name, defaultValue)
                }

                override fun setValue(thisRef: LocalCache, property: KProperty<*>, value: Boolean) {
                    (if (isGlobal) thisRef.globalKV else thisRef.userKV)
                        .encode(property.name, value)
                }

            }
        }

        fun string(defaultValue: String = "", isGlobal: Boolean = false) : ReadWriteProperty<LocalCache, String> {
            return object : ReadWriteProperty<LocalCache, String> {
                override fun getValue(thisRef: LocalCache, property: KProperty<*>): String {
                    return (if (isGlobal) thisRef.globalKV else thisRef.userKV)
                        .decodeString(property.name ,defaultValue)
                }

                override fun setValue(thisRef: LocalCache, property: KProperty<*>, value: String) {
                    (if (isGlobal) thisRef.globalKV else thisRef.userKV)
                        .encode(property.name,value)
                }

            }
        }
    }
}
