package cn.com.dorlatec.chitec.entity

/**
 * 期刊一级分类，children 为其二级分类
 */
data class AllCategory(
    var id: String,
    var categoryName: String,
    var children: List<Category>
) {
    /**
     * 期刊二级分类，parentId 为所属一级分类的 id
     */
    data class Category(
        var id: String,
        var categoryName: String,
        var parentId: String
    )
}
