/*
 * Serves article template pages inside a WebView by intercepting their requests. Requests under
 * the local app domain are routed by path: open and live-update calls become native navigation
 * through the abstract hooks, other /app/api calls are answered by WebApi and returned as the
 * response body, other /app/ paths load bundled resources, and images may be blocked. YouTube
 * embed requests are fetched again with OkHttp, and page navigations are first offered to native
 * apps and to Cxense tracking. AsyncRequestContext pushes asynchronous API results back into the
 * page as JavaScript calls.
 */
package com.miritix.ui.articles;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.Callback;

import com.miritix.Ui;
import com.miritix.analytics.CxensePlugin;
import com.miritix.app.App;
import com.miritix.ui.R;
import com.miritix.ui.WebViewUrlUtils;
import com.taldato.articletemplates.GalleryImage;
import com.taldato.articletemplates.RequestContext;
import com.taldato.articletemplates.WebApi;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class ArticleTemplateWebClient extends WebViewClient {

    /**
     * When true, png, jpg, jpeg and gif requests under the local app domain that match none of the
     * /app/ branches get an empty response.
     */
    public boolean isBlockImages() {
		return blockImages;
	}

	public void setBlockImages(boolean blockImages) {
		this.blockImages = blockImages;
	}

	private final Activity activity;
	private boolean blockImages = false;
	
	public ArticleTemplateWebClient(Activity activity){
		this.activity=activity;
	}

	/**
	 * Added as the adzone argument to every /app/api data request, and stays null until
	 * setAdZonePath is called.
	 */
	private String adZonePath;

	public void setAdZonePath(String adZonePath) {
		this.adZonePath = adZonePath;
	}

	/**
	 * Navigation hooks called from the success callback of /app/api/open and /app/api/liveUpdates
	 * requests, one per WebApi action type; subclasses decide how to show each target.
	 */
	public abstract void openArticle(String documentId);

	public abstract void openGallery(String articleId);

	public abstract void openEmbeddedArticleGallery(List<GalleryImage> items);

	public abstract void openKeyword(String keyword, String group);

	public abstract void refreshLiveUpdateArticle(String articleId);
	
	public abstract void openComments(String articleId);
	
	public abstract void openCompetition(String articleId);

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		App.log().error(this,"failed to load url: "+failingUrl+" error: "+description);
	}

	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		// When the local domain prefix matches, tempUrl loses it, and that stripped form is what
		// the final super call receives.
		String tempUrl = url;
		App.log().debug(this, "shouldInterceptRequest url: %s", tempUrl);
		try {
			if (tempUrl.startsWith(activity.getString(R.string.localAppDomain))) {
				tempUrl = tempUrl.replace(activity.getString(R.string.localAppDomain),
						"");
				final long tx=System.currentTimeMillis();
				App.log().debug(this, "intercepting app url: %s", tempUrl);

				// Builds url1, the path without fragment or query, for prefix matching:
				// /app/api/open?id=5#top first becomes /app/api/open?id=5, then '?' at index 13
				// cuts it to /app/api/open. A marker at index 0 is left in place because n must be
				// positive.
				int n = tempUrl.indexOf('#');
				String url1 = tempUrl;
				if (n > 0) {
					url1 = tempUrl.substring(0, n);
				}

				n = tempUrl.indexOf('?');
				if (n > 0) {
					url1 = url1.substring(0, n);
				}
				// Navigation calls: WebApi resolves them to an ApiAction delivered to the callback
				// below, and no response body is produced here.
				if (url1.startsWith("/app/api/open")||url1.startsWith("/app/api/liveUpdates")) {
					RequestContext rq = new RequestContext(url1, new Ui.Callback(activity) {
						
						@Override
						public void success(Object o) {
							// Results that are not an ApiAction are ignored. The action is marked
							// handled before dispatch, EmbeddedGallery and Keyword are cast to
							// their subclasses for the extra fields, and each case logs the time
							// since tx.
							if(o instanceof WebApi.ApiAction){
								final WebApi.ApiAction api=(WebApi.ApiAction)o;
								api.setHandled(true);
								switch (api.getType()){
								case Article:
									openArticle(api.getObjectId());
									App.log().debug("x-perf", "openArticle %s", System.currentTimeMillis() - tx);
									break;
								case Gallery:
									openGallery(api.getObjectId());
									App.log().debug("x-perf", "openGallery %s", System.currentTimeMillis() - tx);
									break;
								case EmbeddedGallery:
									final WebApi.GalleryAction egalleryAction=(WebApi.GalleryAction)api;
									openEmbeddedArticleGallery(egalleryAction.getImages());
									App.log().debug("x-perf", "openEmbeddedArticleGallery %s", System.currentTimeMillis() - tx);
									break;
								case Keyword:
									final WebApi.KeywordAction keywordAction=(WebApi.KeywordAction)api;
									openKeyword(keywordAction.getKeyword(),keywordAction.getGroup());
									App.log().debug("x-perf", "openKeyword %s", System.currentTimeMillis() - tx);
									break;
								case LiveUpdateRefresh:
									App.log().debug(this, "api.LiveUpdateRefresh");
									refreshLiveUpdateArticle(api.getObjectId());
									App.log().debug("x-perf", "refreshLiveUpdateArticle %s", System.currentTimeMillis() - tx);
									break;
								case ViewComments:
									openComments(api.getObjectId());
									App.log().debug("x-perf", "openComments %s", System.currentTimeMillis() - tx);
									break;
								case Competition:
									openCompetition(api.getObjectId());
									App.log().debug("x-perf", "openCompetition %s", System.currentTimeMillis() - tx);
									break;
								}
							}
						}
						
						@Override
						public void failure(Throwable t) {
							App.log().error(WebApi.class, t);							
						}
					});
					// Query parameters come from tempUrl, because url1 has its query stripped.
					Uri u = Uri.parse(tempUrl);

					Set<String> parameterNames = u.getQueryParameterNames();
					for (String name : parameterNames) {
						rq.setArg(name, u.getQueryParameter(name));
					}
					WebApi.process(rq);
					// Null tells the WebView that this request is not intercepted.
					return null;
				} else if (url1.startsWith("/app/api")) {
					App.log().debug(this, "intercepting app api: %s  ", tempUrl);
					// Data calls run through AsyncRequestContext, and this thread blocks on cb
					// until WebApi delivers a resource, which becomes the response.
					ArticleTemplateView.ResourceCb cb = new ArticleTemplateView.ResourceCb();
					RequestContext rq = new AsyncRequestContext(url1, cb, view);
					Uri u = Uri.parse(tempUrl);
					Set<String> parameterNames = u.getQueryParameterNames();
					for (String name : parameterNames) {
						rq.setArg(name, u.getQueryParameter(name));
					}
					rq.setArg("adzone",adZonePath);
					
					// The vote is stored in prefs as vote_<articleId> = "true" before the request
					// is processed, so the flag is set whatever the outcome.
					if(url1.startsWith("/app/api/vote")&&rq.getArg("articleId")!=null){
						String articleId=(String)rq.getArg("articleId");
						App.prefs().set("vote_"+articleId, "true");
					}
					
					WebApi.process(rq);
					cb.waitForResponse();
					App.log().debug("x-perf", "WebApi.process %s,%s", System.currentTimeMillis() - tx, tempUrl);
					App.log().debug(this, "api response: %s: %s %s", tempUrl, cb.isSuccess(),cb.resource);
					return cb.resource;
				} else if (url1.startsWith("/app/")) {
					// Bundled assets get their MIME type from the extension, with js, ttf and css
					// forced to fixed types; for example, /app/css/main.css is served as text/css.
					// The bytes are read from the classpath at url1.
					String extension = MimeTypeMap.getFileExtensionFromUrl(url1);
					String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							extension);
					if ("js".equalsIgnoreCase(extension)) {
						mime = "text/javascript";
					}
					if ("ttf".equalsIgnoreCase(extension)) {
						mime = "font/ttf";
					}
					if ("css".equalsIgnoreCase(extension)) {
						mime = "text/css";
					}

					App.log().debug(this, "intercepting app res: %s    mime: %s     ext:%s",
							url1, mime, extension);
					WebResourceResponse response = null;
					App.log().debug("x-perf", "before WebResourceResponse %s,%s", System.currentTimeMillis() - tx,url1);
					response = new WebResourceResponse(mime, "UTF-8",
							WebApi.class.getResourceAsStream(url1));
					return response;
				} else if(blockImages){
					String ext = MimeTypeMap.getFileExtensionFromUrl(url1);
					String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
					
					if(("png").equalsIgnoreCase(ext)||("jpg").equalsIgnoreCase(ext)||("gif").equalsIgnoreCase(ext)||("jpeg").equalsIgnoreCase(ext)){
						return new WebResourceResponse(mimeType, "UTF-8", null);	
					}
				
				}
			} 
			
			// This check runs for every URL, local or not.
			if(tempUrl.contains("youtube.com/embed/")){
				App.log().debug(this, "youtube url: %s", tempUrl);
				return getNewResponse(tempUrl);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.shouldInterceptRequest(view, tempUrl);
	}
	
	/**
	 * Fetches the URL synchronously with a new OkHttpClient and sends the local app domain as the
	 * referer. The MIME type is left null, and the encoding comes from the content-encoding
	 * header, or UTF-8 if that is absent. On any exception it logs and returns null.
	 */
	private WebResourceResponse getNewResponse(String url) {
        try{
        	OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder().url(url.trim()).addHeader("referer", activity.getString(R.string.localAppDomain)).build();

            Response responseGet = client.newCall(request).execute();

            return new WebResourceResponse(null, responseGet.header("content-encoding", "UTF-8"), responseGet.body().byteStream());
        }
        catch (Exception e) {
        	App.log().error(this,e.getMessage());
        	return null;
        }
    }
	
	
	/**
	 * An async request context that hands its results back to the page. It holds the WebView only
	 * weakly, so a pending result does not keep a closed view alive.
	 */
	public static class AsyncRequestContext extends RequestContext{

		private final WeakReference<WebView> webViewRef;
		public AsyncRequestContext(String path, Callback callback, WebView webView) {
			super(path, callback);
			setAsync(true);
			this.webViewRef=new WeakReference<WebView>(webView);
		}
		
		@Override
		protected void executeAsyncCallback(final String cb,final Object result){
			// Runs the page callback on the UI thread as javascript:cb(serialized result); if the
			// WebView has been collected, it only logs. The % signs are doubled only in the logged
			// copy, because that message is a format string.
			Ui.runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					try {
						final WebView webView=webViewRef.get();
						if(webView!=null){
							String str=App.serialize(result);
							if(str==null)str="";
							App.log().debug(this, "javascript:"+cb+"("+str.replaceAll("%", "%%")+")");
							
							webView.loadUrl("javascript:"+cb+"("+App.serialize(result)+")");
						}else{
							//WebView is no longer alive.
							App.log().debug(this, "executeAsyncCallback failed webview was null - cb: %s", cb);
						}
					} catch (Throwable e) {
						App.log().error(ArticleTemplateWebClient.class,e);
					}
				}
			});
			
		}
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// A link that a native app claims is consumed. Otherwise a Cxense article view is tracked
		// when the flag is set and the URL is not itself a recommendation, and the default
		// handling decides.
		boolean taken = WebViewUrlUtils.forwardToNativeApp(url, view.getContext());
        if (taken) {
            return true;
        }
        
        if(CxensePlugin.isFromCxenseRecommendation && !CxensePlugin.isCxenseRecommendation(url)) {
        	CxensePlugin.trackCxenseArticle(url);
        }
        
        return super.shouldOverrideUrlLoading(view, url);
	}
}
