package cn.com.dorlatec.chitec.entity

/**
 * Flags, statuses and dates stay raw Strings; nothing here parses or converts them.
 */
data class AllMessage(
    var id: String,//公告Id
    var title: String,//公告标题
    var content: String,//公告内容
    var emergency: String,//是否紧急
    var newsType: String,//公告类型
    var toType: String,//发布人类型
    var startDate: String,//生效时间
    var endDate: String,//失效时间
    var readStatus: String,//阅读状态
    var isCheck: String,//是否强制要求阅读
    var isVisible: String,
    var createTime: String//创建时间
)
