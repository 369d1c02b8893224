package cn.com.dorlatec.chitec.cache

import cn.com.dorlatec.base.common.LocalCache

/**
 * 功能描述: 用户相关的本地缓存
 * Every value lives in the "user" MMKV store under its property name, so clearData() removes
 * all of them. Strings read "" and login reads false until set.
 */
object Local : LocalCache() {

    var memberId by KV.string()

    // 会员等级 "01" / "02"
    var memLvl by KV.string()

    var name by KV.string()

    var phone by KV.string()

    var photoUrl by KV.string()

    // "1" 表示已设置密码
    var hasPassword by KV.string()

    var password by KV.string()

    var login by KV.boolean_()

    // 登录日期 yyyy-MM-dd
    var login_date by KV.string()

    var login_date_time by KV.string()

    var token by KV.string()
}
