/*
 * Renders CMS articles and a comment block to HTML through Mustache templates and reports each
 * outcome through a callback. getHtmlForArticle picks a template by article type and fills one
 * variable map with dates, tags and type flags. For galleries, videos, polls and recipes it first
 * fetches extra data asynchronously, returns at once and finishes inside that request's callback;
 * other types finish synchronously. applyTpl then merges the article's own properties, image and
 * ad-keyword data and finally the caller's vars, so later entries override earlier keys with the
 * same name. Templates come from get, which keeps a per-name cache unless caching is turned off.
 */
package com.taldato.articletemplates.mustache;

import app.Callback;
import app.StringUtils;

import com.miritix.cms.ArticleCommentStatus;
import com.miritix.cms.Cms;
import com.miritix.cms.CmsType;
import com.miritix.cms.DateFormatting;
import com.miritix.services.Article;
import com.miritix.services.EntityList;
import com.miritix.services.GalleryItem;
import com.miritix.services.LiveSportScoreResult;
import com.miritix.services.RecipeArticle;
import com.miritix.services.VoteResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.samskivert.mustache.Mustache;
import com.samskivert.mustache.Template;
import com.taldato.articletemplates.Keyword;
import com.taldato.articletemplates.TemplateManager;
import com.taldato.articletemplates.TemplateResult;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MustacheTemplateManager implements TemplateManager {
  private static final Logger log = LoggerFactory.getLogger(MustacheTemplateManager.class);
  /**
   * Compiled templates keyed by template name; get fills this lazily and reads it only while
   * cacheTemplates is true.
   */
  Map<String, Template> templateCache = new HashMap<String, Template>();
  final Mustache.Compiler compiler;
  private Loader loader;

  public MustacheTemplateManager(Loader loader) {
    this.loader = loader;
    // emptyStringIsFalse makes an empty string skip a section as false would, and defaultValue("")
    // renders a missing variable as empty text instead of failing.
    compiler = Mustache.compiler().withLoader(loader).emptyStringIsFalse(true).defaultValue("");
  }

  public MustacheTemplateManager() {
    // Defaults to a class-path loader given the directory /app/templates/ and the suffix .html.
    this(new LoaderList(new ClassPathLoader("/app/templates/", ".html")));
  }

  boolean cacheTemplates = true;

  static final ObjectMapper objectMapper = new ObjectMapper();
  private boolean showImages = true;

  @Override
  public void setShowImages(boolean showImages) {
    this.showImages = showImages;
  }

  @Override
  public boolean isShowImages() {
    return showImages;
  }

  @Override
  public void getHtmlForArticle(final Article article, final Callback<TemplateResult> cb, final Map<String, Object> vars) {
    final CmsType articleType = Cms.getArticleType(article);
    final Template tpl;
    final Map<String, Object> map = new HashMap<String, Object>();

    switch (articleType) {
      case META:
        // A meta article with no association type falls through to the news template like an
        // ordinary article.
        if(article.getMetaArticleAssociationType() != null) {

        int metaAssociationType = article.getMetaArticleAssociationType();

        switch(metaAssociationType) {
          case 1: // Internal article link. (ie. article=<id>)
            // Fetches the linked article by its id and renders that instead, so the caller's
            // callback gets the linked article's HTML or the fetch error.
            Cms.getArticle(article.getMetaArticleAssociatedId().toString(), new Callback<Article>(){
              @Override
              public void onResult(Article result) {
                getHtmlForArticle(result, cb, vars);
              }

              @Override
              public void onError(Throwable t) {
                cb.onError(t);
              }
            });
            return;


          case 0: // External article link.
          default:
            // Type 0 and every unrecognised type end with a redirect result to the stored URL, and
            // no template is rendered.
            cb.onResult(TemplateResult.redirect(article.getMetaArticleAssociatedURL()));
            return;
        }
        }
        tpl = get("article-news");
        break;

      case GALLERY:
      case VIDEO:
        tpl = get("article-multimedia");
        break;

      default:
        tpl = get("article-news");
        break;
    }

    map.put("articleDate", DateFormatting.timeAgo(article.getDisplayDate()));
    map.put("currentDate", DateFormatting.timeAgo(Calendar.getInstance().getTime()));
    map.put("pubdate", DateFormatting.timeAgo(article.getPublishedDate()));
    // For example, a GALLERY article gets "gallery-article".
    map.put("articleCssClass", articleType.name().toLowerCase() + "-article");
    map.put("accreditationLogoURL", article.getAccreditationLogoURL());
    // Only a non-empty logo URL sets the accreditation flag; otherwise isAccreditedArticle stays
    // absent and the default value makes it render as false.
    if (StringUtils.isNotEmpty(article.getAccreditationLogoURL())) {
      map.put("isAccreditedArticle", true);
      map.put("accreditedArticleUrl", article.getAccreditationLogoURL());
    }

    if (!map.containsKey("commentsEnabled"))
      map.put("commentsEnabled", ArticleCommentStatus.canView(article.getCommentStatus()));
    ArrayList<Keyword> kw = new ArrayList<Keyword>();


    // Each category and value pair becomes one Keyword, so {"team": ["a", "b"]} gives two tags.
    // hasTags depends only on the map being non-empty, so a category with an empty list still
    // yields hasTags true with no tags.
    if (article.getKeywords() != null && article.getKeywords().size() > 0) {
      for (Map.Entry<String, ArrayList<String>> keywordEntry : article.getKeywords().entrySet()) {
        String k = keywordEntry.getKey();
        for (String keyword : keywordEntry.getValue()) {
          kw.add(new Keyword(k, keyword));
        }
      }
      map.put("hasTags", true);
    }
    else {
      map.put("hasTags", false);
    }

    map.put("tags", kw);

    // Gallery, video, poll and recipe articles return from this method once a request has started.
    // Rendering and the callback happen later on that request's result, and a failed request goes
    // to cb.onError without rendering.
    switch (articleType) {
      case VIDEO:
      case GALLERY:
        map.put("isGallery", articleType == CmsType.GALLERY);
        map.put("isVideo", articleType == CmsType.VIDEO);
        map.put("isMultimediaArticle", true);

        // Only one item is requested, and just enough to fill the preview; the total count comes
        // from the list metadata. An empty entity list leaves the item fields unset.
        Cms.instance().articleService().getMultiMediaItem(article.getArticleId(), 1, new Callback<EntityList<GalleryItem>>() {
          @Override
          public void onResult(EntityList<GalleryItem> result) {
            if (!result.getEntities().isEmpty()) {
              map.put("galleryItem", result.getEntities().get(0));
              map.put("galleryItemBlurb", result.getEntities().get(0).getBlurb());
              map.put("galleryItemUrl", result.getEntities().get(0).getUrl());
            }
            // Both count keys hold the same total from the list metadata and are set even when no
            // item came back.
            map.put("galleryItemCount", result.getTotalEntities());
            map.put("galleryPhotoCount", result.getTotalEntities());

            applyTpl(tpl, article, map, cb, vars);
          }

          @Override
          public void onError(Throwable t) {
            cb.onError(t);
          }
        });

        return;

      case POLL:
        map.put("isVoteArticle", true);
        Cms.getVoteOptions(article.getArticleId(), new Callback<VoteResult>() {
          @Override
          public void onResult(VoteResult result) {
            map.put("voteOptions", result);
            applyTpl(tpl, article, map, cb, vars);
          }

          @Override
          public void onError(Throwable t) {
            cb.onError(t);
          }
        });
        return;

      case RECIPE:
        map.put("isRecipeArticle", true);
        Cms.instance().articleService().recipeArticleService().getRecipeArticleById(article.getArticleId(), new retrofit.Callback<RecipeArticle>() {
          @Override
          public void success(RecipeArticle recipeArticle, Response response) {
            map.put("ingredients", recipeArticle.getIngredients());
            map.put("recipeArticleSource", recipeArticle.getSource());
            map.put("recipeAuthor", recipeArticle.getAuthor());
            map.put("preparationTime", recipeArticle.getPreparationTime());
            map.put("servings", recipeArticle.getServings());
            map.put("cookingTime", recipeArticle.getCookingTime());
            map.put("recipeBody", recipeArticle.getBody());

            if(recipeArticle.getImages() != null && recipeArticle.getImages().size() > 0){
              map.put("recipeImage", recipeArticle.getImages().get(0));
            }

            // Renders with the fetched recipe article instead of the original, so the recipe's own
            // properties are the ones merged into the map.
            applyTpl(tpl, recipeArticle, map, cb, vars);
          }

          @Override
          public void failure(RetrofitError error) {
            cb.onError(error);
          }
        });
        return;
    }

    if (articleType == CmsType.LIVE_MATCH) {
      map.put("isLiveArticle", true);

      // A score is looked up only when the extended properties hold both the "st" sport type and
      // the "mid" match id; otherwise only the live flag is set.
      boolean hasLiveScore = article.getExtendedProperties() != null &&
              article.getExtendedProperties().containsKey("st") &&
              article.getExtendedProperties().containsKey("mid");

      if (hasLiveScore) {
        String sportType = article.getExtendedProperties().get("st");
        String matchId = article.getExtendedProperties().get("mid");
        // This lookup returns its result directly, so it completes before rendering, unlike the
        // callback-based lookups above.
        LiveSportScoreResult scoreResult = Cms.instance().articleService().getLiveScore(sportType, matchId);
        map.put("shouldShowLiveScore", true);
        map.put("liveScore", scoreResult);
      }
    }

    applyTpl(tpl, article, map, cb, vars);
  }


  @Override
  public void getHtmlForDisqusComments(final Callback<TemplateResult> callback, Map<String, Object> vars) {
    final Template tpl = get("disqus");
    final Map<String, Object> map = new HashMap<String, Object>();
    // The comment template gets only the caller's vars; no article data goes into it.
    applyCommentTpl(tpl, map, callback, vars);
  }


  /**
   * Finishes a render: entries already in map stay unless the article, image handling or vars
   * reuse the key, since each is written after them. An exception from conversion or execution
   * goes to cb.onError instead of being thrown.
   */
  public void applyTpl(Template tpl, Article article, Map<String, Object> map, Callback<TemplateResult> cb,
                       Map<String, Object> vars) {
    try {
      // Jackson turns the article into a property map, so each serialisable article property
      // becomes a template variable and replaces any earlier entry of the same name.
      map.putAll(objectMapper.convertValue(article, Map.class));

      // With images hidden or none present, firstImage and images are forced to null, overriding
      // any images entry copied in just above.
      if (this.showImages && (article.getImages() != null && article.getImages().size() > 0)) {
        map.put("firstImage", article.getImages().get(0));
      } else {
        map.put("firstImage", null);
        map.put("images", null);
      }

      // Ad targeting pairs are artid plus each keyword category lowercased with its values
      // comma-joined, so "Team" with ["a", "b"] becomes team=a,b. The entry set, not the map
      // itself, is stored under adKeywords.
      Map<String, String> adKeywordsMap = new HashMap<String, String>();
      adKeywordsMap.put("artid", article.getArticleId());

      if (article.getKeywords() != null) {
        for (Map.Entry<String, ArrayList<String>> e : article.getKeywords().entrySet()) {
          adKeywordsMap.put(e.getKey().toLowerCase(), StringUtils.join(",", e.getValue()));
        }
      }

      map.put("adKeywords", adKeywordsMap.entrySet());

      // The logged time covers only the vars merge and template execution.
      long time = System.currentTimeMillis();

      // Caller vars go in last, so they override any computed or article value with the same key.
      if (vars != null) {
        for (Map.Entry<String, Object> entry : vars.entrySet()) {
          map.put(entry.getKey(), entry.getValue());
        }
      }

      final String result = tpl.execute(map);

      log.info("mustache apply template time: {}", System.currentTimeMillis() - time);
      cb.onResult(TemplateResult.html(result));
    } catch (Exception e) {
      cb.onError(e);
    }
  }

  /**
   * Unlike applyTpl, this has no try block, so an exception from execute reaches the caller
   * instead of cb.onError.
   */
  public void applyCommentTpl(Template tpl, Map<String, Object> map, Callback<TemplateResult> cb,
                              Map<String, Object> vars) {
    long time = System.currentTimeMillis();
    if (vars != null) {
      for (Map.Entry<String, Object> entry : vars.entrySet()) {
        map.put(entry.getKey(), entry.getValue());
      }

    }
    final String result = tpl.execute(map);

    log.info("mustache apply template time: {}", System.currentTimeMillis() - time);
    cb.onResult(TemplateResult.html(result));
  }


  /**
   * With caching off, every call reloads and recompiles the template; with it on, each name is
   * compiled once and then reused. Loading or compile failures are rethrown as RuntimeException to
   * the caller of the rendering method, not passed to a callback.
   */
  private Template get(String name) {
    log.debug("load template name {}", name);
    if (!isCacheTemplates()) {
      try {
        return compiler.compile(loader.get(name));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    Template t = templateCache.get(name);
    if (t == null) {
      try {
        templateCache.put(name, t = compiler.compile(loader.get(name)));
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return t;
  }

  @Override
  public boolean isCacheTemplates() {
    return cacheTemplates;
  }

  @Override
  public void setCacheTemplates(boolean cacheTemplates) {
    this.cacheTemplates = cacheTemplates;
    // Passes the same flag to the loader's useCache, so the loader and this template cache follow
    // one switch.
    loader.useCache(cacheTemplates);
  }
}
