/*
 * Wraps one Android view in a chainable helper that sets text, images, colours, listeners and
 * layout values on that view or on descendants found by id. Every setter returns a binder, so
 * calls can be chained, and a target that is missing or of the wrong type is skipped without an
 * error. The id -1 stands for the bound view itself, and other ids go through resolveId, which
 * caches found children in the bound view's keyed tags. The child, view, textView and adapterView
 * methods create nested binders that remember their creator, so end() returns to the outer binder
 * and the chain can continue.
 */
package com.miritix.ui.articles;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.StringUtils;

import com.miritix.ResourceManager;
import com.miritix.app.App;
import com.miritix.ui.CmsApp;
import com.squareup.picasso.Callback;

public class ViewBinder {

    /**
     * Adds text-specific setters for a child view. When the wrapped view is not a TextView,
     * textView stays null and every method here does nothing but return the binder.
     */
    public static class TextViewBinder extends ViewBinder {

        private TextView textView;

        public TextViewBinder(View view, ViewBinder binder){

            super(view, binder);

            if(view instanceof  TextView){

                textView = (TextView) view;
            }


        }

        public TextViewBinder text(String text){

            if( textView != null){
                textView.setText(text);
            }

            return this;

        }

        /**
         * setCompoundDrawablesWithIntrinsicBounds replaces all four drawables, and a 0 means no
         * drawable. Each icon method therefore clears the other three sides, so iconLeft followed
         * by iconTop leaves only the top icon.
         */
        public TextViewBinder iconLeft(int resId){

            if( textView != null){
                textView.setCompoundDrawablesWithIntrinsicBounds( resId, 0, 0, 0);
            }

            return this;
        }

        public TextViewBinder iconRight(int resId){

            if( textView != null){
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            }

            return this;
        }

        public TextViewBinder iconTop(int resId){

            if( textView != null){
                textView.setCompoundDrawablesWithIntrinsicBounds( 0, resId, 0, 0);
            }

            return this;
        }

        public TextViewBinder iconBottom(int resId){

            if( textView != null){
                textView.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, resId);
            }

            return this;
        }

        public TextViewBinder color(int color){

            if( textView != null ){
                textView.setTextColor(color);
            }

            return this;
        }

        /**
         * Keeps every other style bit and only adds or removes BOLD. For example, ITALIC (2) with
         * bold true gives 2|1 = 3 (BOLD_ITALIC), and clearing bold from 3 gives 3&~1 = 2.
         */
        public TextViewBinder bold(boolean bold){

            if( textView != null && textView.getTypeface() != null ){

                // Skips the call when the bold state already matches, so the typeface is not reset
                // for nothing.
                if( bold != textView.getTypeface().isBold()){
                    // Passes null as the family, so the view takes the default family in the
                    // computed style.
                    textView.setTypeface(null, bold ? (textView.getTypeface().getStyle() | Typeface.BOLD) : (textView.getTypeface().getStyle() & ~Typeface.BOLD));
                }

            }else  if( textView != null ){

                // When there is no typeface yet, there is no style to merge, so BOLD or NORMAL is
                // applied directly.
                if(bold){

                    textView.setTypeface(null, Typeface.BOLD);

                }else{

                    textView.setTypeface(null, Typeface.NORMAL);
                }

            }else{
                App.log().debug(this, "bold failed: %s %s", textView, textView != null ? textView.getTypeface() : null );
            }


            return this;
        }

    }

    /**
     * Adds list, spinner and grid operations for an AdapterView. The inherited methods act on the
     * base field, while these act on this class's own field, which holds the same object or null.
     */
    public static class AdapterViewBinder extends ViewBinder {

        private AdapterView view;

        public AdapterViewBinder(AdapterView view){

            super(view);
            this.view = view;
        }

        public AdapterViewBinder(AdapterView view, ViewBinder binder){

            super(view,	binder);
            this.view = view;

        }

        /**
         * Used by adapterView(int). When the found view is not an AdapterView, the field stays
         * null, the setters do nothing and the getters return their sentinels.
         */
        public AdapterViewBinder(View view, ViewBinder binder){

            super(view,	binder);

            if(view instanceof  AdapterView){

                this.view = (AdapterView) view;

            }
        }

        public AdapterViewBinder adapter(Adapter adapter){

            if(view!=null ) {
                view.setAdapter(adapter);
            }

            return this;
        }

        public AdapterViewBinder selection(int position){

            if( view!= null){
                view.setSelection(position);
            }

            return this;
        }

        public Object selectedItem(){

            if( view != null){
                return view.getSelectedItem();
            }

            return null;
        }

        /**
         * The class argument only fixes T and is never checked. An item of another type causes a
         * ClassCastException where the caller uses the result.
         */
        public <T> T selectedItem(Class<T> clazz){

            if( view != null){
                return (T) view.getSelectedItem();
            }

            return null;
        }

        /**
         * Returns Long.MIN_VALUE when there is no AdapterView, which differs from the id the
         * framework reports when nothing is selected.
         */
        public long selectedId(){

            if( view != null){
                return view.getSelectedItemId();
            }

            return Long.MIN_VALUE;
        }

        /**
         * Returns -1 when there is no AdapterView, the same value AdapterView uses for no
         * selection.
         */
        public int selectedPos(){

            if( view != null)
            {
                return view.getSelectedItemPosition();
            }

            return -1;
        }

        public View selectedView(){

            if( view != null){
                return  view.getSelectedView();
            }

            return null;
        }

        public AdapterViewBinder onItemClick(AdapterView.OnItemClickListener listener){

            if( view != null){
                view.setOnItemClickListener(listener);
            }

            return this;
        }

        public AdapterViewBinder onItemLongClick(AdapterView.OnItemLongClickListener listener){

            if( view != null){
                view.setOnItemLongClickListener(listener);
            }

            return this;
        }

        public AdapterViewBinder onItemSelected(AdapterView.OnItemSelectedListener listener){

            if(view != null){
                view.setOnItemSelectedListener(listener);
            }

            return this;
        }

        public AdapterViewBinder emptyView(View emptyView){

            if( view != null){
                view.setEmptyView(emptyView);
            }

            return this;
        }



    }

    protected View view;
    /**
     * Read on every resolveId call. Turning it off stops both reads from and writes to the tag
     * cache.
     */
    private boolean viewCachingEnabled = true;

    /**
     * Set only on binders made by the child-producing methods. Top-level binders from bind() or
     * the one-argument constructor keep null here.
     */
    private ViewBinder parent;

    public ViewBinder( View view){
        this.view = view;
    }
    public ViewBinder( View view, ViewBinder parent){

        this.parent = parent;
        this.view = view;
    }

    /**
     * Returns null for a top-level binder, so a chain that calls end() past its root gets null.
     */
    public ViewBinder end(){
        return parent;
    }

    /**
     * Needs a non-null bound view; otherwise this throws NullPointerException.
     */
    public Context context(){
        return view.getContext();
    }

    public static ViewBinder bind(View view){
        return new ViewBinder(view);
    }

    /**
     * Returns null both when the id is not found and when the found view is not assignable to
     * clazz. For example, asking for an ImageView where a TextView sits gives null.
     */
    public <T> T view(int id, Class<T> clazz){

        View result = this.resolveId(id);

        if( result != null && clazz.isAssignableFrom(result.getClass()) ){
            return (T) result;
        }

        return null;
    }

    public View view(){
        return view;
    }

    /**
     * The id -1 routes to the bound view itself. A view that is not a ProgressBar is ignored.
     */
    public ViewBinder progress(int progress){
        return progress(-1, progress);
    }

    public ViewBinder progress(int id, int progress){

        View resolved = resolveId(id);

        if(resolved != null && resolved instanceof ProgressBar){
            ((ProgressBar)resolved).setProgress(progress);
        }

        return this;

    }

    /**
     * The single argument is forwarded as the height in pixels for the bound view, not as a view
     * id.
     */
    public ViewBinder height(int id){
        return height(-1, id);

    }

    public ViewBinder alpha(float alpha){
        return alpha(-1, alpha);
    }

    @TargetApi(11)
    public ViewBinder alpha(int id, float alpha){

        View resolved = resolveId(id);

        // Below API 11 the call is silently skipped, because View.setAlpha does not exist there.
        if( resolved != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){
            resolved.setAlpha(alpha);
        }

        return this;
    }

    @TargetApi(18)
    public ViewBinder height(int id, final int heghtInPx){

        final View target = resolveId(id);

        if( target != null ){

            // A view that has not been added to a parent may have no layout params. In that case
            // the height is applied after a layout pass instead.
            if( target.getLayoutParams() != null ){

                target.getLayoutParams().height = heghtInPx;
                target.requestLayout();

                App.log().debug(this, "setHeight %s - inline", heghtInPx);

            }else{

                // layout params are not available yet, apply the height after the first layout pass
                target.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    @SuppressLint("NewApi")
                    public void onGlobalLayout() {

                        // The listener removes itself first so it runs only once. The removal
                        // method was renamed in API 16, so the older name is used below that
                        // level.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                            target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }else{
                            target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        App.log().debug(this, "setHeight %s - onGlobalLayout", heghtInPx);

                        // Reads the layout params again at callback time, since they were null
                        // when the listener was registered.
                        target.getLayoutParams().height = heghtInPx;
                        target.requestLayout();


                    }
                });

            }


        }

        return this;
    }

    /**
     * Values are raw pixels passed straight to setPadding, and they replace all four sides at
     * once.
     */
    public ViewBinder padd(int id, int left, int top, int right, int bottom ){

        View result = this.resolveId(id);

        if( result != null ){

            result.setPadding(left, top, right, bottom);

        }

        return this;
    }

    public ViewBinder padd(int left, int top, int right, int bottom ){

        return padd(-1, left, top, right, bottom);

    }

    /**
     * Uses findViewById directly, not resolveId, so the result is not cached and -1 is not treated
     * as the bound view. With no bound view, the returned binder also has no parent.
     */
    public ViewBinder child(int id){

        if(view == null){
            return new ViewBinder(null);
        }

        return new ViewBinder(view.findViewById(id), this);

    }

    @TargetApi(11)
    public ViewBinder rotate(int id, float degrees){

        View res = resolveId(id);

        // Like alpha, rotation is skipped below API 11.
        if( res != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ){

            res.setRotation(degrees);

        }

        return this;

    }

    @Deprecated
    public View resovleId(int id){
        return resolveId(id);
    }

    /**
     * Resolves a child view by id, or the bound view itself for -1. Found views are
     * cached in the bound view's tags while view caching is enabled.
     */
    public View resolveId(int id){

        if(id == -1){
            return view;
        }

        if(view != null){

            if(isViewCachingEnabled()){

                // The child id doubles as the tag key. Android only accepts tag keys that are
                // app resource ids, so framework and generated ids are not cached.
                Object cached = view.getTag(id);

                // When a non-View object is stored under this key, for example through tag() with
                // a child id as key, caching is bypassed and the lookup falls through to
                // findViewById below.
                if(cached != null && cached instanceof View ){
                    return  (View) cached;
                }else if( cached == null ){

                    View result = view.findViewById(id);

                    if(result != null){
                        // The top byte of a resource id is its package part. For example,
                        // 0x7f0a0012 >>> 24 = 127 and is cached, while 0x0102000a >>> 24 = 1 and
                        // is looked up on every call. The cache lives on the bound view, not on
                        // the binder, so later binders wrapping the same view reuse it.
                        if((id >>> 24) >= 2){
                            view.setTag(id, result);
                        }
                        return result;
                    }

                }

            }


            // Reached when caching is off, or when the key holds a non-View tag, or when the child
            // was not found.
            return view.findViewById(id);
        }else{
            return null;
        }


    }

    /**
     * A hidden view uses GONE, so it also gives up its layout space.
     */
    public ViewBinder visiblity(int id, boolean visible){

        View res = resolveId(id);

        if(res != null){
            res.setVisibility( visible ? View.VISIBLE : View.GONE);
        }

        return this;

    }

    public ViewBinder text(String text){

        View res = resolveId(-1);

        if(res != null && res instanceof TextView ){

            ((TextView)res).setText(text);

        }

        return this;

    }

    public ViewBinder text(int id, String text){

        View v = resolveId(id);

        if( v != null && v instanceof TextView ){
            ((TextView)v).setText(text);
        }

        return this;
    }

    public ViewBinder html(int id, String html){

        View v = resolveId(id);

        if( v != null && v instanceof TextView ){
            ((TextView)v).setText(Html.fromHtml(html));
        }

        return this;
    }

    public ViewBinder html(String html){

        return html(-1, html);

    }

    public ViewBinder bg(int id){
        return bg(-1, id);
    }

    public ViewBinder bg(int id, int resId){
        // The bound-view overload bg(int) forwards its argument here as a drawable resource id
        // with target -1.
        View v = resolveId(id);

        if( v != null ){
            v.setBackgroundResource(resId);
        }

        return this;
    }


    public ViewBinder bg(int id, Drawable drawable){

        View v = resolveId(id);

        if(v != null){

            // setBackground arrived in API 16; older devices use the equivalent deprecated setter.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                v.setBackground(drawable);
            }else{
                v.setBackgroundDrawable(drawable);
            }


        }

        return this;
    }

    public ViewBinder bgColor( int color){

        return bgColor(-1 , color);
    }

    public ViewBinder bgColor( int id, int color){
        View v = resolveId(id);

        if( v != null){
            v.setBackgroundColor(color);
        }

        return this;
    }

    /**
     * Color.parseColor accepts forms such as "#FF0000", which gives 0xFFFF0000. An unparseable
     * string throws IllegalArgumentException before any view is touched.
     */
    public ViewBinder bgColor(int id, String color){

        return bgColor(id, Color.parseColor(color));
    }

    public ViewBinder bgColorRes(int colorRes){

        return bgColorRes(-1, colorRes);

    }

    public ViewBinder bgColorRes(int id, int colorRes){

        View v = resolveId(id);

        if(v != null){
            // The colour resource is resolved through App.color, not through the view's own
            // context.
            v.setBackgroundColor(App.color(colorRes));
        }

        return this;
    }

    public ViewBinder maxLines(int maxLines){

        return maxLines(-1, maxLines);
    }

    public ViewBinder maxLines(int id, int maxLines){

        View v = resolveId(id);

        if( v != null && v instanceof TextView){

            ((TextView) v).setMaxLines(maxLines);

        }

        return this;
    }

    public ViewBinder textSize(int size){

        return textSize(-1, size);

    }

    /**
     * TextView.setTextSize(float) treats the value as scaled pixels, so a size of 14 means 14sp.
     */
    public ViewBinder textSize(int id, int size){

        View v = resolveId(id);

        if( v != null && v instanceof TextView ){

            ((TextView) v).setTextSize(size);

        }

        return this;

    }

    /**
     * The single argument is forwarded as a colour value for the bound view, not as a view id.
     */
    public ViewBinder textColor(int id){

        return textColor(-1, id);

    }

    public ViewBinder textColor(int id, String colorString){
        return textColor(id, Color.parseColor(colorString));
    }


    public ViewBinder textColor(int id, int color){

        View v = resolveId(id);

        if( v != null && v instanceof TextView ){
            ((TextView) v).setTextColor(color);
        }

        return this;

    }


    public ViewBinder textColorRes(int id, int colorRes){

        View v = resolveId(id);

        if( v != null && v instanceof TextView ){
            ((TextView) v).setTextColor(App.res().getColor(colorRes));
        }

        return this;

    }

    /**
     * Keys share the bound view's tag table with the resolveId cache. Using a child id as key
     * overwrites that child's cache entry, and if the stored object is a View, resolveId returns
     * it for that id.
     */
    public ViewBinder tag(int id, int key, Object tag){

        View v = resolveId(id);

        if( v != null ){
            v.setTag(key, tag);
        }

        return this;
    }

    /**
     * The callback receives onError right away when the target is not an ImageView or the url is
     * empty. The same happens when ResourceManager classifies the url as an image resource but
     * maps it to an id of 0 or less. In every other case the callback is handed to the image
     * loader, which reports the outcome itself.
     */
    public ViewBinder image(int id, String url, Callback callback){

        View v = resolveId(id);

        if( v != null && v instanceof ImageView && StringUtils.isNotEmpty(url)){

            if(ResourceManager.isImageResource(url)){

                int res = ResourceManager.getImageResource(url);

                if(res <= 0){

                    App.log().warn(this, "invalid image url: %s - res not found", url);

                    if(callback != null){
                        callback.onError();
                    }

                }else{

                    // A matched resource id is still loaded through the image loader rather than
                    // setImageResource, so the callback is called in this case too.
                    CmsApp.imageLoader(v.getContext())
                            .load(res).into((ImageView)v, callback);

                }

            }else{

                CmsApp.imageLoader(v.getContext())
                        .load(url)
                        .into((ImageView) v, callback);

            }

        }else{

            if( callback != null){
                callback.onError();
            }

        }

        return this;
    }

    public ViewBinder image( String url){
        return image(-1, url, null);
    }

    public ViewBinder image(int id, String url){
        return image(id, url, null);
    }

    /**
     * The single argument is forwarded as a drawable resource id for the bound view.
     */
    public ViewBinder image(int id){
        return image(-1, id);
    }

    public ViewBinder image(int id, int resId){

        View v = resolveId(id);

        if( v != null && v instanceof ImageView ){

            ((ImageView)v).setImageResource(resId);


        }

        return this;
    }

    public ViewBinder image(Drawable drawable){

        return image(-1, drawable);
    }

    public ViewBinder image(int id, Drawable drawable){
        View v = resolveId(id);

        if(v != null && v instanceof ImageView){

            ((ImageView)v).setImageDrawable(drawable);

        }

        return this;
    }

    public ViewBinder image(Bitmap bmp){
        return image(-1, bmp);
    }

    public ViewBinder image(int id, Bitmap bmp){

        View v = resolveId(id);

        if(v !=null && v instanceof ImageView){

            ((ImageView)v).setImageBitmap(bmp);

        }

        return this;
    }

    public ViewBinder visibility( int id, int visibility){

        View v = resolveId(id);

        if( v != null){

            v.setVisibility(visibility);

        }

        return this;
    }

    @SuppressLint("NewApi")
    public ViewBinder iconRight(int id, int resId){

        View v = resolveId(id);

        if( v != null && v instanceof TextView){

            TextView cast = (TextView) v;

            // From API 17 the icon goes on the end side, which is the left side in right-to-left
            // layouts. Older versions always place it on the right. Both calls clear the other
            // three drawables.
            if( Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                cast.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,resId,0);
            }else{
                cast.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0);
            }

        }

        return this;

    }

    @SuppressLint("NewApi")
    public ViewBinder iconLeft(int id, int resId){

        View v = resolveId(id);

        if( v != null && v instanceof TextView){

            TextView cast = (TextView) v;

            // From API 17 the icon goes on the start side, which mirrors in right-to-left layouts.
            // Both calls clear the other drawables.
            if( Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                cast.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0);
            }else{
                cast.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
            }

        }

        return this;

    }

    public ViewBinder onClick( int id, View.OnClickListener listener){

        View v = resolveId(id);

        if(v != null){
            v.setOnClickListener(listener);
        }

        return this;
    }

    /**
     * Acts on the bound view directly without going through resolveId.
     */
    public ViewBinder onClick(  View.OnClickListener listener){

        if(view != null){
            view.setOnClickListener(listener);
        }

        return this;

    }


    public ViewBinder visibility( int id, boolean visible){

        return visibility(id, visible ? View.VISIBLE : View.GONE);

    }

    public ViewBinder checked(int id, boolean checked){

        View v = resolveId(id);

        if( v != null && v instanceof Checkable){

            ((Checkable) v).setChecked(checked);

        }

        return this;

    }

    public ViewBinder selected( int id, boolean selected){

        View v = resolveId(id);

        if( v != null ){

            v.setSelected(selected);
        }

        return this;
    }

    public ViewBinder selected( boolean selected){
        if( view != null){
            view.setSelected(selected);
        }

        return this;
    }

    public ViewBinder visibility( boolean visible){

        return visibility(visible ? View.VISIBLE : View.GONE);
    }

    public ViewBinder visibility( int visibility){

        if( view != null){
            view.setVisibility(visibility);
        }

        return this;
    }

    public String text(){

        return text(-1);
    }

    /**
     * Returns an empty string when the view is missing or is not a TextView. Otherwise the
     * CharSequence, which may hold spans, is flattened to a plain String.
     */
    public String text(int id){

        View v = resolveId(id);

        if(v != null){

            if( v instanceof TextView ){

                return "" + ((TextView)v).getText();

            }

        }

        return "";

    }

    /**
     * Wraps a textView within itself for rapid access to helper methods
     */
    public TextViewBinder textView(int id){

        // Like child(), this looks up the id without the cache. The new binder's end() returns
        // this binder, so a chain can go back after the text setters.
        return new TextViewBinder(view != null ? view.findViewById(id) : null, this);
    }

    public ViewBinder view(int id){

        return new ViewBinder(view != null ? view.findViewById(id) : null, this);
    }


    public AdapterViewBinder adapterView(int id){

        // The cast gives both branches of the conditional the type View, so the View-accepting
        // constructor, which checks the type, is chosen.
        return new AdapterViewBinder((View)(view != null ? view.findViewById(id) : null), this);

    }

    public boolean isViewCachingEnabled() {
        return viewCachingEnabled;
    }

    /**
     * set to false if source view are being edited for efficient view look ups
     * @param viewCachingEnabled
     */
    public void setViewCachingEnabled(boolean viewCachingEnabled) {
        this.viewCachingEnabled = viewCachingEnabled;
    }

    public ViewBinder activated(int id, boolean activated){

        View v = resolveId(id);

        if( v!= null ){
            v.setActivated(activated);
        }

        return this;

    }

    public ViewBinder enabled(int id, boolean enabled){

        View v = resolveId(id);

        if(v != null){
            v.setEnabled(enabled);
        }

        return this;

    }

    /**
     * A missing view reports false, the same result as a disabled view.
     */
    public boolean enabled(int id){

        View v = resolveId(id);

        if(v != null){
            return v.isEnabled();
        }

        return false;

    }

    public ViewBinder checkChange(int id, RadioGroup.OnCheckedChangeListener listener){

        View v = resolveId(id);

        // instanceof is false for null, so no separate null check is needed. This overload and the
        // next one differ only in the listener type and the target type they accept.
        if(v instanceof RadioGroup ){
            ((RadioGroup) v).setOnCheckedChangeListener(listener);
        }

        return this;

    }

    public ViewBinder checkChange(int id, CompoundButton.OnCheckedChangeListener listener){

        View v = resolveId(id);

        if( v instanceof CompoundButton ){

            ((CompoundButton) v).setOnCheckedChangeListener(listener);

        }

        return this;

    }

    public ViewBinder clearError(int id){
        // TextView.setError(null) removes the error icon and its popup message.
        return error(id, null);
    }

    public ViewBinder error(int id, String error){

        View v = resolveId(id);

        if( v instanceof TextView) {
            ((TextView) v).setError(error);
        }

        return this;

    }

    /**
     * With id -1 this only reports whether a bound view exists. Other ids go through resolveId and
     * may fill the cache as a side effect.
     */
    public boolean exists(int id){

        return resolveId(id) != null;

    }


}
