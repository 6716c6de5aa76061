package app.zalvera

/**
 * How the trip behind an intro transition came about: newly created from the article, or an
 * existing trip continued.
 */
enum class ArticleStatus {
    Created,
    Continued,
}
