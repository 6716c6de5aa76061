package articles

/** The article open beside a roadbook's detail; the view model holds it until the article closes. */
class ArticleReader
