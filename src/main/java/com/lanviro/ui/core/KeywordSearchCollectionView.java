package com.lanviro.ui.core;

import android.os.Bundle;

import android24.ui.collectionview.templates.TrackableArticleCollectionView;

/**
 * The articles filed under one keyword: a collection view over the keyword category that
 * KeywordSettings (News24App) creates for it.
 */
public class KeywordSearchCollectionView extends TrackableArticleCollectionView {

    public static class Builder extends TrackableArticleCollectionView.Builder {
        public Builder(Bundle bundle) {
            super(bundle);
        }

        public Builder() {
            super();
        }

        @Override
        public KeywordSearchCollectionView build() {
            // The cast holds only when super.build() returns a KeywordSearchCollectionView; any
            // other result throws ClassCastException here.
            return (KeywordSearchCollectionView) super.build();
        }
    }
}
