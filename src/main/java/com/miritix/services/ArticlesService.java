/*
 * Declares the Retrofit REST client for an article service, with each endpoint defined as a path
 * template plus query or body parameters; the adapter that builds the implementation supplies the
 * base URL and the converter. Each endpoint comes in two forms on the same template. The form with
 * a return type blocks the calling thread, returns the converted response, and throws on network
 * or HTTP failure. The void form takes a trailing Callback, returns at once, and reports success
 * or failure to that callback. Category listings are split into one method family per depth, from
 * one to five levels, because each template has a fixed number of path segments.
 */
package com.miritix.services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ArticlesService {
	
    /**
     * Blocking fetch of an article's body. ww goes out only as a query flag, so site "x", id "42"
     * and ww true request /x/42/body/?ww=true.
     */
    @GET("/{siteName}/{articleId}/body/")
    ArticleBody GetArticleBodyForSiteByArticleId(@Path("siteName") String siteName,@Path("articleId") String articleId,@Query("ww") Boolean ww);
    
	/**
	 * Asynchronous twin of the method above: it builds the same URL and hands the result or the
	 * error to the callback instead of returning it.
	 */
	@GET("/{siteName}/{articleId}/body/")
    void GetArticleBodyForSiteByArticleId(@Path("siteName") String siteName,@Path("articleId") String articleId,@Query("ww") Boolean ww,Callback<ArticleBody> callback);

    /**
     * A page of comments. pageNo, pageSize and sortOrder are sent exactly as given, with no range
     * checks here. With pageNo 2, pageSize 20 and the other two null, the query is
     * ?pageNo=2&pageSize=20, in parameter order.
     */
    @GET("/{siteName}/{articleId}/comments/")
    EntityList<Comment> GetArticleCommentsForSiteByArticleId(@Path("siteName") String siteName,@Path("articleId") String articleId,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("sortOrder") Integer sortOrder,@Query("loadUserProfiles") Boolean loadUserProfiles);
    
	@GET("/{siteName}/{articleId}/comments/")
	void GetArticleCommentsForSiteByArticleId(@Path("siteName") String siteName,@Path("articleId") String articleId,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("sortOrder") Integer sortOrder,@Query("loadUserProfiles") Boolean loadUserProfiles,Callback<EntityList<Comment>> callback);

	/**
	 * Single article with optional related and keyword data. Its template has no trailing slash,
	 * which is the only difference from the one-level category template /{siteName}/{cat1}/
	 * further down, so keep both slashes as written.
	 */
	@GET("/{siteName}/{articleId}")
    Article GetArticleForSiteByArticleId(@Path("siteName") String siteName,@Path("articleId") String articleId,@Query("ww") Boolean ww,@Query("related") Boolean related,@Query("keywords") Boolean keywords);
    
	@GET("/{siteName}/{articleId}")
    void GetArticleForSiteByArticleId(@Path("siteName") String siteName,@Path("articleId") String articleId,@Query("ww") Boolean ww,@Query("related") Boolean related,@Query("keywords") Boolean keywords,Callback<Article> callback);
	
	/**
	 * group and keyword are path segments and Retrofit percent-encodes them, so a keyword
	 * containing a space or a slash stays inside its one segment instead of adding new ones.
	 */
	@GET("/{siteName}/keyword/{group}/{keyword}/")
    EntityList<Article> GetArticlesByKeyword(@Path("siteName") String siteName,@Path("group") String group,@Path("keyword") String keyword);
    
	@GET("/{siteName}/keyword/{group}/{keyword}/")
    void GetArticlesByKeyword(@Path("siteName") String siteName,@Path("group") String group,@Path("keyword") String keyword,Callback<EntityList<Article>> callback);
    
	/**
	 * Top-level category listing without rankedOnly. That parameter is then absent from the query
	 * altogether, not sent as false.
	 */
	@GET("/{siteName}/{cat1}/")
    EntityList<Article> GetArticlesForSiteByCategory(@Path("siteName") String siteName,@Path("cat1") String cat1,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords);
    
	/**
	 * Same request with rankedOnly added. Java picks between the two overloads by argument count,
	 * and passing null here also leaves rankedOnly out of the query.
	 */
	@GET("/{siteName}/{cat1}/")
    EntityList<Article> GetArticlesForSiteByCategory(@Path("siteName") String siteName,@Path("cat1") String cat1,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,@Query("rankedOnly") Boolean rankedOnly);
    
	/**
	 * The asynchronous forms follow, with and without rankedOnly. Callback is the last parameter
	 * in both, so the number of arguments alone decides which one is called.
	 */
	@GET("/{siteName}/{cat1}/")
    void GetArticlesForSiteByCategory(@Path("siteName") String siteName,@Path("cat1") String cat1,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,@Query("rankedOnly") Boolean rankedOnly,Callback<EntityList<Article>> callback);
    
	@GET("/{siteName}/{cat1}/")
    void GetArticlesForSiteByCategory(@Path("siteName") String siteName,@Path("cat1") String cat1,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,Callback<EntityList<Article>> callback);
    
	/**
	 * Two-level listing: cat1 and cat2 fill successive segments, so site "s" with "a" and "b"
	 * becomes /s/a/b/. The three-, four- and five-level families below extend this one segment at
	 * a time and take the same query options.
	 */
	@GET("/{siteName}/{cat1}/{cat2}/")
    EntityList<Article> GetArticlesForSiteBySubCategories2(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords);
    
	@GET("/{siteName}/{cat1}/{cat2}/")
    EntityList<Article> GetArticlesForSiteBySubCategories2(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,@Query("rankedOnly") Boolean rankedOnly);
    
	@GET("/{siteName}/{cat1}/{cat2}/")
    void GetArticlesForSiteBySubCategories2(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,@Query("rankedOnly") Boolean rankedOnly,Callback<EntityList<Article>> callback);
    
	@GET("/{siteName}/{cat1}/{cat2}/")
    void GetArticlesForSiteBySubCategories2(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,Callback<EntityList<Article>> callback);
    
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/")
    EntityList<Article> GetArticlesForSiteBySubCategories3(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Path("cat3") String cat3,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords);
    
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/")
    EntityList<Article> GetArticlesForSiteBySubCategories3(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Path("cat3") String cat3,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,@Query("rankedOnly") Boolean rankedOnly);
    
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/")
    void GetArticlesForSiteBySubCategories3(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Path("cat3") String cat3,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,@Query("rankedOnly") Boolean rankedOnly,Callback<EntityList<Article>> callback);
    
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/")
    void GetArticlesForSiteBySubCategories3(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Path("cat3") String cat3,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,Callback<EntityList<Article>> callback);
	   
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/")
    EntityList<Article> GetArticlesForSiteBySubCategories4(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Path("cat3") String cat3,@Path("cat4") String cat4,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords);
    
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/")
    EntityList<Article> GetArticlesForSiteBySubCategories4(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Path("cat3") String cat3,@Path("cat4") String cat4,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,@Query("rankedOnly") Boolean rankedOnly);
    
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/")
    void GetArticlesForSiteBySubCategories4(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Path("cat3") String cat3,@Path("cat4") String cat4,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,@Query("rankedOnly") Boolean rankedOnly,Callback<EntityList<Article>> callback);
    
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/")
    void GetArticlesForSiteBySubCategories4(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Path("cat3") String cat3,@Path("cat4") String cat4,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,Callback<EntityList<Article>> callback);
	
	/**
	 * Deepest listing in this interface. A breadcrumb with more than five category levels has no
	 * matching method here.
	 */
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/{cat5}/")
    EntityList<Article> GetArticlesForSiteBySubCategories5(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Path("cat3") String cat3,@Path("cat4") String cat4,@Path("cat5") String cat5,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords);
    
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/{cat5}/")
    EntityList<Article> GetArticlesForSiteBySubCategories5(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Path("cat3") String cat3,@Path("cat4") String cat4,@Path("cat5") String cat5,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,@Query("rankedOnly") Boolean rankedOnly);
    
	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/{cat5}/")
    void GetArticlesForSiteBySubCategories5(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Path("cat3") String cat3,@Path("cat4") String cat4,@Path("cat5") String cat5,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,@Query("rankedOnly") Boolean rankedOnly,Callback<EntityList<Article>> callback);

	@GET("/{siteName}/{cat1}/{cat2}/{cat3}/{cat4}/{cat5}/")
    void GetArticlesForSiteBySubCategories5(@Path("siteName") String siteName,@Path("cat1") String cat1,@Path("cat2") String cat2,@Path("cat3") String cat3,@Path("cat4") String cat4,@Path("cat5") String cat5,@Query("pageNo") Integer pageNo,@Query("pageSize") Integer pageSize,@Query("all") Boolean all,@Query("keywords") Boolean keywords,Callback<EntityList<Article>> callback);
    
	/**
	 * POST sends the ArticleInfoParam list as the JSON body while the three flags stay in the
	 * query. The reply is a list of article lists, not a single list.
	 */
	@POST("/multicategory")
    ArrayList<EntityList<Article>> GetArticlesForSitesAndCategories(@Body ArrayList<ArticleInfoParam> articleInfos,@Query("all") Boolean all,@Query("keywords") Boolean keywords,@Query("ww") Boolean ww);
    
	@POST("/multicategory")
    void GetArticlesForSitesAndCategories(@Body ArrayList<ArticleInfoParam> articleInfos,@Query("all") Boolean all,@Query("keywords") Boolean keywords,@Query("ww") Boolean ww,Callback<ArrayList<EntityList<Article>>> callback);
    
	/**
	 * categoryBreadCrumb fills a single path segment and is percent-encoded, so a multi-level
	 * breadcrumb such as "a/b" is sent as a%2Fb, not as two segments. The title comes back as a
	 * converted String.
	 */
	@GET("/{siteName}/{categoryBreadCrumb}/FirstArticleTitle/")
    String GetFirstArticleTitle(@Path("siteName") String siteName,@Path("categoryBreadCrumb") String categoryBreadCrumb);
    
	@GET("/{siteName}/{categoryBreadCrumb}/FirstArticleTitle/")
    void GetFirstArticleTitle(@Path("siteName") String siteName,@Path("categoryBreadCrumb") String categoryBreadCrumb,Callback<String> callback);
    

    /**
     * Live-update info can be requested in two ways. This POST carries the request in a
     * LiveUpdateArticleParam body, while the GET form below puts articleId, pageSize and pageNo in
     * the path.
     */
    @POST("/LiveArticleInfo")
    PagedList<LiveUpdateArticleInfo> GetLiveArticleInfo(@Body LiveUpdateArticleParam liveUpdateArticleParam);
    
	/**
	 * All three path values are Strings, so the caller must convert numbers. For article "7", page
	 * size "10" and page "1" the URL is /LiveArticleInfo/7/10/1. pageSize comes before pageNo in
	 * the path, so swapping the arguments asks for the wrong page without any error.
	 */
	@GET("/LiveArticleInfo/{articleId}/{pageSize}/{pageNo}")
    PagedList<LiveUpdateArticleInfo> GetLiveArticleInfo(@Path("articleId") String articleId,@Path("pageSize") String pageSize,@Path("pageNo") String pageNo);

	@POST("/LiveArticleInfo")
    void GetLiveArticleInfo(@Body LiveUpdateArticleParam liveUpdateArticleParam,Callback<PagedList<LiveUpdateArticleInfo>> callback);
    
    
	@GET("/LiveArticleInfo/{articleId}/{pageSize}/{pageNo}")
    void GetLiveArticleInfo(@Path("articleId") String articleId,@Path("pageSize") String pageSize,@Path("pageNo") String pageNo,Callback<PagedList<LiveUpdateArticleInfo>> callback);


    /**
     * Takes no site or path parameters. The reply is a plain ArrayList with no paging wrapper.
     */
    @GET("/mostpopularstories")
    ArrayList<Article> GetMostPopularStories(@Query("keywords") Boolean keywords,@Query("ww") Boolean ww);
    
    @GET("/mostpopularstories")
    void GetMostPopularStories(@Query("keywords") Boolean keywords,@Query("ww") Boolean ww,Callback<ArrayList<Article>> callback);
    
	/**
	 * fromDate is sent verbatim as a query string; nothing here formats or checks it.
	 */
	@GET("/{siteName}/mostread/")
    ArrayList<Article> GetMostReadArticles(@Path("siteName") String siteName,@Query("fromDate") String fromDate,@Query("keywords") Boolean keywords,@Query("ww") Boolean ww);
    
    @GET("/{siteName}/mostread/")
    void GetMostReadArticles(@Path("siteName") String siteName,@Query("fromDate") String fromDate,@Query("keywords") Boolean keywords,@Query("ww") Boolean ww,Callback<ArrayList<Article>> callback);
    

    /**
     * Uses the same /mostpopularstories root as GetMostPopularStories, with a group path segment
     * added.
     */
    @GET("/mostpopularstories/{group}/")
    ArrayList<Article> GetMostViewedStories(@Path("group") String group,@Query("keywords") Boolean keywords,@Query("ww") Boolean ww);
    
    @GET("/mostpopularstories/{group}/")
    void GetMostViewedStories(@Path("group") String group,@Query("keywords") Boolean keywords,@Query("ww") Boolean ww,Callback<ArrayList<Article>> callback);
    
	/**
	 * Posts a Comment as the JSON body. The blocking form's Void result holds no data, so success
	 * shows only as the call returning without an exception.
	 */
	@POST("/{siteName}/{articleId}/comments/")
    Void PostComment(@Path("siteName") String siteName,@Path("articleId") String articleId,@Body Comment comment);
	
    @POST("/{siteName}/{articleId}/comments/")
    void PostComment(@Path("siteName") String siteName,@Path("articleId") String articleId,@Body Comment comment,Callback<Void> callback);
    
    /**
     * The search criteria travel in the POST body while keywords stays a query flag. Results come
     * back as an EntityList, like the category listings.
     */
    @POST("/search")
    EntityList<Article> Search(@Body ArticleSearchQueryParam articleSearchQueryParam,@Query("keywords") Boolean keywords);
    
    @POST("/search")
    void Search(@Body ArticleSearchQueryParam articleSearchQueryParam,@Query("keywords") Boolean keywords,Callback<EntityList<Article>> callback);
    
}
