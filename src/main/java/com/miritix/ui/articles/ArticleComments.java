/*
 * Shows an article's comments in a pull-to-refresh list, loading pages from the CMS article
 * service and flattening each top-level comment and its children into one data source, which the
 * adapter renders row by row through bindView. The Builder arguments pick one of two modes.
 * Default mode lists all comments and posts new ones. Reply mode shows only the chosen parent
 * comment, posts a reply, then pops back. The static replyComment and replyParentComment fields
 * carry that reply to the default-mode instance, whose processReply scrolls to the thread on
 * resume. Click actions that require login pass through auth, which shows a Facebook login dialog
 * when no user is logged in.
 */
package com.miritix.ui.articles;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import app.Callback;
import app.StringUtils;
import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.ListDataSource;
import app.data.OnChanged;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.Ui;
import com.miritix.Units;
import com.miritix.app.Activity;
import com.miritix.app.App;
import com.miritix.app.Fragment;
import com.miritix.cms.Cms;
import com.miritix.cms.DateFormatting;
import com.miritix.rest.SimpleCallback;
import com.miritix.services.Article;
import com.miritix.services.Comment;
import com.miritix.services.CommentParam;
import com.miritix.services.CommentSourceType;
import com.miritix.services.EntityList;
import com.miritix.ui.Analytics;
import com.miritix.ui.AsyncFeedbackFragment;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.CmsApp;
import com.miritix.ui.FacebookLoginFrag;
import com.miritix.ui.R;
import com.miritix.ui.Rap;
import com.miritix.widgets.AdapterViewBinder;
import com.miritix.widgets.DataSourceAdapter;
import com.miritix.widgets.ResourceAdapterViewProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;

@Layout(name = "article_comments")
public class ArticleComments extends AsyncFeedbackFragment implements AdapterViewBinder<Comment>, Callback<EntityList<Comment>> {
    /**
     * Mode values are stored under the "mode" argument key, and Builder.mode() returns
     * MODE_DEFAULT when the key is absent.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_REPLY = 1;
    /**
     * Keys used to keep the pending action name and the serialized selected comment across
     * instance state saves.
     */
    private final static String KEY_SEL_ACTION = "selAction", KEY_SEL_COMMENT = "selComment";

    /**
     * Rows in display order, with each top-level comment followed directly by its child comments,
     * as built in onResult.
     */
    DataSource<Comment> dataSource = new ListDataSource<Comment>();
    /**
     * Last page number reported by the server; loadComments requests currentPage + 1, so the first
     * load from 0 asks for page 1.
     */
    int currentPage = 0;
    /**
     * Cleared when a page comes back with fewer entities than its page size, and always false in
     * reply mode.
     */
    boolean hasMore = true;
    @InjectView
    View addCommentPanel;
    @InjectView
    EditText commentBody;
    @InjectView
    ImageView postComment;
    private Article article;
    private String articleId;
    /**
     * Created lazily by args() from the fragment arguments, so the Bundle is parsed once per
     * instance.
     */
    ArticleComments.Builder _args;
    /**
     * Static, so it is shared by every instance: reply mode sets both fields after a successful
     * reply, and default mode reads and clears them in processReply.
     */
    static Comment replyComment;
    static Comment replyParentComment;
    /**
     * Set while a request is in flight so that refresh and startLoading do not start a second one.
     */
    boolean loading = false;
    boolean isRefreshing = true;

    @InjectView(name = "list")
    protected PullToRefreshListView pulltoRefresh;

    ListView list;
    /**
     * Recorded by auth and saved in onSaveInstanceState so the pending action survives recreation
     * while the login dialog is open.
     */
    Comment selectedComment;
    String selectedAction = null;

    @Override
    public Builder args() {
        if (_args == null) _args = new ArticleComments.Builder(getArguments());
        return _args;
    }


    @Override
    public void afterViewCreated(View view) {
        super.afterViewCreated(view);
        // For an article with type 3 and association type 1, comments are fetched for the
        // associated ID rather than for the article's own ID.
        article = args().getArticle();
        articleId = article.getArticleId();
        if (article.getType() == 3 && article.getMetaArticleAssociationType() == 1) {
            articleId = article.getMetaArticleAssociatedId().toString();
        }
        list = pulltoRefresh.getRefreshableView();
        // BOTH lets a pull down reload from page 1 and a pull up fetch the next page.
        pulltoRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        pulltoRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                App.log().debug(this, "onPullDownToRefresh");
                // Clearing first makes page-1 results replace the list, because onResult only
                // appends.
                dataSource.clear();
                refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> listViewPullToRefreshBase) {
                App.log().debug(this, "onPullUpToRefresh");
                loadComments();
            }
        });
        ResourceAdapterViewProxy adapter = new ResourceAdapterViewProxy(getActivity(), R.layout.comment_list_item, this);
        list.setAdapter(new DataSourceAdapter<Comment>(dataSource, adapter));
        postComment.requestFocus();
        App.log().debug(this, "view created mode: %s ", args().mode());
        // In default mode the button adds a top-level comment; in reply mode it replies to the
        // comment passed in the arguments.
        if (args().mode() == ArticleComments.MODE_DEFAULT) {
            postComment.setOnClickListener(new AddCommentAction(null));
        } else {
            postComment.setOnClickListener(new ReplyCommentAction(args().comment()));
        }
        // Runs on every data change and shows the Empty state whenever the list becomes empty,
        // including right after a pull-down clears it.
        dataSource.addOnChangedListener(new OnChanged<DataSource<Comment>>() {
            @Override
            public void onChanged(DataSource<Comment> commentDataSource, ChangeEvent changeEvent) {
                if (commentDataSource.data().size() == 0) {
                    setState(AsyncFeedbackView.FeedbackState.Empty);
                } else {
                    setState(AsyncFeedbackView.FeedbackState.Hidden);
                }
            }
        });
        if (article != null && addCommentPanel != null) {
            // The compose panel is hidden only when the status equals the Closed ordinal; every
            // other status shows it.
            if (ArticleCommentStatus.Closed.ordinal() != article.getCommentStatus()) {
                addCommentPanel.setVisibility(View.VISIBLE);
            } else {
                addCommentPanel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reloads from page 1 regardless of hasMore; if a request is already pending it only dismisses
     * the pull indicator so the gesture does not hang.
     */
    public void refresh() {
        try {
            if (loading) {
                pulltoRefresh.onRefreshComplete();
                return;
            }
            loading = true;
            isRefreshing = true;
            setState(AsyncFeedbackView.FeedbackState.Loading);

            currentPage = 1;
            Cms.instance().articleService().getComments(CmsApp.config().getSiteName(), articleId, 1, false, this);
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void debug(String message, Object... arguments) {
        super.debug(getArguments().getInt("mode", -1) + " " + message, args());
    }

    /**
     * In reply mode no request is made: the list holds just the parent comment, and setting
     * hasMore to false makes later pull-ups do nothing.
     */
    public void loadComments() {

        if (args().mode() == MODE_REPLY) {
            this.currentPage = 1;
            this.hasMore = false;
            this.dataSource.data().clear();
            this.dataSource.add(args().comment());
            onResults();
            processReply();
        } else {
            if (startLoading()) {
                App.log().debug(this, "loadComments - load");
                Cms.instance().articleService().
                        getComments(CmsApp.config().getSiteName(), articleId, currentPage + 1, true, this);
            } else {
                // The pull indicator still has to be dismissed when nothing is loaded, or the
                // spinner would stay visible.
                pulltoRefresh.onRefreshComplete();
            }
        }
    }

    /**
     * Returns true, and marks loading, only when no request is pending and the last page was full.
     */
    protected boolean startLoading() {
        if (!loading && hasMore) {
            loading = true;
            setState(AsyncFeedbackView.FeedbackState.Loading);
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null)
            Analytics.setScreenName(getActivity(), "article_comments");
        // An empty list triggers the first load; otherwise the rows kept from before, for example
        // when returning from reply mode, are reused, and only the scroll to a new reply is done.
        if (dataSource.size() == 0) {
            loadComments();
        } else {
            setState(AsyncFeedbackView.FeedbackState.Hidden);
            processReply();
        }
    }

    // After returning from reply mode, scroll to the end of the replied-to thread.
    public void processReply() {
        // Walks the rows from the parent onward while they belong to its thread. For rows [A, A1,
        // A2, B] with parent A, pos stops at 3 (B), the first row past the thread; if the thread
        // runs to the end, pos ends on the last index. A missing parent scrolls to the last row,
        // and the static fields are cleared so this runs once.
        if (args().mode() != MODE_REPLY && replyComment != null && replyParentComment != null) {
            boolean found = false;
            int pos = -1;
            try {
                for (Comment item : dataSource.data()) {
                    pos++;
                    if (item.getId().equals(replyParentComment.getId())) {
                        found = true;
                    } else if (found && !replyParentComment.getId().equals(item.getParentId())) {
                        break;
                    }
                }
                if (found) {
                    if (pos >= dataSource.size()) {
                        list.smoothScrollToPosition(dataSource.data().size() - 1);
                    } else {
                        list.smoothScrollToPosition(pos);
                    }
                } else {
                    list.smoothScrollToPosition(dataSource.data().size() - 1);
                }
                replyComment = null;
                replyParentComment = null;
            } catch (Exception e) {
                App.log().warn(this, e);
            }
        }
    }

    @Override
    public void onResult(EntityList<Comment> commentEntityList) {
        App.log().debug(this, "on results");
        this.currentPage = commentEntityList.getPageNo();
        // For example, a page size of 20 with 20 entities keeps hasMore true, while 15 entities
        // sets it to false.
        this.hasMore = (commentEntityList.getPageSize() == commentEntityList.getEntities().size());
        this.loading = false;
        ArrayList<Comment> items = new ArrayList<>();
        // Only one level of nesting is flattened: the children of child comments are not added.
        for (Comment entity : commentEntityList.getEntities()) {
            items.add(entity);
            if (entity.getChildComments() != null)
                for (Comment child : entity.getChildComments()) {
                    items.add(child);
                }
        }
        dataSource.addAll(items);
        // Whether the page is empty is judged by the count of top-level comments, not by the
        // flattened rows.
        if (commentEntityList.getEntities().size() > 0) {
            onResults();
        } else {
            onNoResults(null, "No comments available");
        }
        pulltoRefresh.onRefreshComplete();
        // With no further pages the pull-up gesture is removed, leaving only pull-down refresh.
        if (!hasMore) {
            pulltoRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        pulltoRefresh.onRefreshComplete();
    }

    @Override
    public void bindView(int i, View view, Comment item) {
        // A comment with a non-empty parent ID is a reply; in default mode replies are indented
        // 25dp instead of 10dp and never show the reply button.
        boolean isReply = StringUtils.isNotEmpty(item.getParentId());
        boolean isDefaultMode = args().mode() == MODE_DEFAULT;
        int paddingLeft = (isReply && isDefaultMode) ? 25 : 10;
        ViewBinder binder = new ViewBinder(view);
        if (!isReply) {
            binder.onClick(R.id.comment_reply, new ReplyCommentAction(item));
        }
        binder.text(R.id.body, item.getBody()).text(R.id.name, item.getAuthor())
                .text(R.id.date, DateFormatting.timeAgo(item.getCreationDate())).image(R.id.image, item.getProfilePic())
                .padd(R.id.commentCt, Units.dp(paddingLeft), 0, Units.dp(10), 0)
                .onClick(R.id.comment_report, new ReportCommentAction(item))
                .visibility(R.id.comment_reply, (!isReply && isDefaultMode))
                .visibility(R.id.line, !isReply)
                .bg(isReply ? R.drawable.comment_reply_bg : R.drawable.white)
                .visibility(R.id.replyline, isReply);

        // The first row has its separator background removed, so no line is drawn above the top of
        // the list.
        if (i == 0) {
            binder.bg(R.id.line, null);
        }
    }

    /**
     * Base click handler: when authRequired is set, it runs performAction only after auth delivers
     * a user. The enabled flag ignores repeat clicks until login succeeds or fails.
     */
    abstract class Action implements View.OnClickListener {
        Comment comment;
        Rap.RapUser user;
        protected boolean authRequired = true;
        private boolean enabled = true;

        public Action(Comment comment) {
            this.comment = comment;
        }

        public void performAction() {
            // Clears the action name that auth recorded, so a completed action is not saved in
            // instance state.
            selectedAction = null;
            App.log().info(this, "performing action");
        }

        @Override
        public void onClick(View view) {
            App.log().debug(this, "click");
            if (!authRequired) {
                try {
                    performAction();
                } catch (Exception e) {
                    App.log().error(this, e);
                }
                return;
            }
            if (!enabled) return;
            enabled = false;
            auth(getClass().getName(), comment, new Callback<Rap.RapUser>() {
                @Override
                public void onResult(Rap.RapUser result) {
                    try {
                        performAction();
                        enabled = true;
                    } catch (Exception e) {
                        App.log().error(this, e);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    App.log().error(Action.this, throwable);
                    enabled = true;
                    Ui.toast("login failed " + throwable.getMessage());
                }
            });
        }
    }

    class ReplyCommentAction extends Action {

        public ReplyCommentAction(Comment comment) {
            super(comment);
            authRequired = true;
        }

        @Override
        public void performAction() {
            super.performAction();
            // From default mode this opens a new reply-mode instance for the comment. In reply
            // mode it posts the reply, hands it to the static fields and pops back, and the
            // resumed default instance then scrolls to it.
            if (args().mode() == MODE_DEFAULT) {
                ((Activity) getActivity()).pushFragment(R.id.content_frame, new ArticleComments.Builder().setArticle(args().getArticle()).mode(MODE_REPLY).comment(comment).build(), "comments");
            } else {
                postComment(comment, new SimpleCallback<Comment>() {
                    @Override
                    public void onResult(Comment comment) {
                        replyComment = comment;
                        replyParentComment = ReplyCommentAction.this.comment;
                        ((Activity) getActivity()).popFragment();
                        commentBody.setText("");
                    }
                });
            }
        }
    }

    /**
     * Posts a top-level comment: it is built with a null comment, so postComment sets no parent
     * ID.
     */
    class AddCommentAction extends Action {

        public AddCommentAction(Comment comment) {
            super(comment);
        }

        @Override
        public void onClick(View v) {
            // An empty body skips login and posting and only moves focus to the input field.
            if (StringUtils.isNotEmpty(commentBody.getText().toString())) {
                super.onClick(v);
            } else {
                commentBody.requestFocus();
            }
        }

        private boolean posting;

        @Override
        public void performAction() {
            // Guards against double posting. posting is reset when the post succeeds or fails.
            if (posting) return;
            posting = true;
            super.performAction();
            postComment(comment, new SimpleCallback<Comment>() {
                @Override
                public void onResult(Comment comment) {
                    list.smoothScrollToPosition(dataSource.data().size() - 1);
                    commentBody.setText("");
                    posting = false;
                }

                @Override
                public void onError(Throwable e) {
                    posting = false;
                }
            });

        }
    }

    /**
     * Reporting needs no login, because authRequired is false, and it asks for confirmation before
     * sending a "report" comment action.
     */
    class ReportCommentAction extends Action {

        public ReportCommentAction(Comment comment) {
            super(comment);
            authRequired = false;
        }

        @Override
        public void performAction() {
            super.performAction();
            Ui.confirm(getActivity(), "Report Comment",
                    "Are you sure you want to report this comment?",
                    "Report", "Cancel", new Ui.ConfirmListener() {
                        @Override
                        public void onOk() {
                            CommentParam param = new CommentParam();
                            param.setAction("report");
                            param.setId(comment.getId());
                            param.setDecrementlikes(false);
                            param.setSite(CmsApp.config().getSiteName());
                            Cms.instance().articleService().commentsSvc().CommentAction(comment.getId(), param, new SimpleCallback<Boolean>() {
                                @Override
                                public void onResult(Boolean aBoolean) {
                                    // A false result from the service is reported to the user the
                                    // same way as a network error.
                                    if (aBoolean) {
                                        Ui.toast("Comment has been reported and will be reviewed by our moderators shortly.");
                                    } else {
                                        Ui.toast("failed to report comment, please try again later");
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    App.log().error(ArticleComments.this, e);
                                    Ui.toast("failed to report comment, please try again later");
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Records the action and comment for state saving. A logged-in user is delivered to the
     * callback at once, on the calling thread; otherwise the callback goes to the login dialog.
     */
    public void auth(String action, Comment comment, Callback<Rap.RapUser> callback) {
        selectedComment = comment;
        selectedAction = action;
        if (Rap.isLoggedIn()) {
            callback.onResult(Rap.user());
        } else {
            new FacebookLoginFrag.Builder().build().setCallback(callback).show(getFragmentManager(), "fbauth");
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_SEL_ACTION, this.selectedAction);
        outState.putString(KEY_SEL_COMMENT, App.serialize(this.selectedComment));
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedAction = savedInstanceState.getString(KEY_SEL_ACTION);
            String s = savedInstanceState.getString(KEY_SEL_COMMENT);
            // An empty saved string is skipped, and a comment that fails to deserialize is logged
            // and left null.
            if (StringUtils.isNotEmpty(s)) {
                try {
                    selectedComment = App.deserialize(s, Comment.class);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean showFeedbackAsOverlay() {
        // True only once the list exists and holds rows, so the existing comments are not replaced
        // by the feedback view.
        return list != null && dataSource != null && dataSource.size() > 0;
    }

    /**
     * Builds the comment from the current input text and the logged-in user, which auth is
     * expected to have ensured. A non-null parent makes it a reply. The comment is posted under
     * the article's own ID, and on success the locally built comment, not a server copy, is passed
     * to the callback.
     */
    public void postComment(Comment parent, final SimpleCallback<Comment> callback) {
        final Comment comment = new Comment();
        Rap.RapUser user = Rap.user();
        comment.setAppName(App.config().appName());
        comment.setBody(commentBody.getText().toString());
        comment.setCreationDate(DateFormatting.serverDate(new Date()));
        comment.setAuthor(user.getUsername());
        comment.setRapUserId(user.getRapToken());
        comment.setSource(CommentSourceType.Mobile);
        comment.setProfilePic(user.getPicUrl());
        comment.setDislikes(0);
        comment.setLikes(0);
        comment.setProfileType(0);
        comment.setRating(0);
        comment.setStatus(0);
        App.log().info(this, "posting comment...");
        if (parent != null) {
            App.log().info(this, "its a reply...");
            comment.setParentId(parent.getId());
        }
        Cms.instance().articleService().articleSvc().PostComment(CmsApp.config().getSiteName(), args().getArticle().getArticleId(), comment, new SimpleCallback<Void>() {
            @Override
            public void onResult(Void aVoid) {
                commentBody.setText("");
                Ui.toast("Your comment has been successfully submitted and will appear momentarily.");
                Analytics.trackEvent("article_comment_sent",
                        new Analytics.AnalyticsBuilder().addTrackingParam("item_id", article.getArticleId()).
                                bundle());
                callback.onResult(comment);
            }

            @Override
            public void onError(Throwable e) {
                App.log().error(this, e);
                Ui.toast("posting comment failed " + e.getMessage());
                callback.onError(e);
            }
        });
    }

    /**
     * Stores the article and comment as serialized strings in the argument bundle; every getter
     * call deserializes again and returns a new object.
     */
    public static class Builder extends Fragment.Builder<ArticleComments> {
        static final String KEY_ARTICLE = "article";
        static final String KEY_MODE = "mode";
        static final String KEY_COMMENT = "comment";

        public Builder() {
        }

        public Builder(Bundle args) {
            super(args);
        }

        public Article getArticle() {
            return App.deserialize(bundle.getString(KEY_ARTICLE), Article.class);
        }

        public Builder setArticle(Article Article) {
            bundle.putString(KEY_ARTICLE, App.serialize(Article));
            return this;
        }

        public Comment comment() {
            // Returns null when no comment was stored, which is the default-mode case.
            return bundle.containsKey(KEY_COMMENT) ? App.deserialize(bundle.getString(KEY_COMMENT), Comment.class) : null;
        }

        public Builder comment(Comment comment) {
            bundle.putString(KEY_COMMENT, App.serialize(comment));
            return this;
        }

        public int mode() {
            return bundle.getInt(KEY_MODE, MODE_DEFAULT);
        }

        public Builder mode(int v) {
            bundle.putInt(KEY_MODE, v);
            return this;
        }
    }

}
