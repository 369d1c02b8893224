package cn.com.dorlatec.chitec.entity

/**
 * 类描述：    期刊实体类
 */
data class PeriodicalInfo(
        var id: String,
        var fileType: String,   //期刊类型
        var fileName: String,   // 期刊标题
        var fileIntroduce: String,  // 文件描述
        var summaryCn: String,  // 摘要（中文）
        var summaryEn: String,  // 摘要（英文）
        var authorName: String,//   作者名
        var publishDate: String,    // 发表时间
        var filePath: String,   //文件路径
        var oneCategory: String, // 期刊类型
        var twoCategory: String,  //期刊行业
        var imgPath: String,    //   图片路径
        var lookCategory: String,   //   浏览量
        var downloads: String,  // 下载量
        var reviewUserId: String,   //    审批人 id
        var reviewUserName: String, //  审批人 姓名
        var reviewTime: String, // 审批时间
        var status: String, // 审批状态
        var mainPushStatus: String, // 是否主推期刊
        var createTime: String, //    创建时间
        var createUserId: String,   //     创建人 id
        var createUserName: String, //     创建人姓名
        var updateUserId: String,   //     修改人 id
        var updateUserName: String, //    修改人姓名
        var mainPushImg: String //  主推图片路径
)
