/*
 * Routes to a CMS section: it opens CategoryTabs filled with the categories of the section named
 * by setSection, which is looked up in the CmsApp config at routing time.
 */
package com.miritix.ui.config;

import android.os.Bundle;

import com.miritix.cms.CmsSection;
import com.miritix.ui.CmsApp;
import com.miritix.ui.articles.ArticleWebView;
import com.miritix.ui.articles.CategoryTabs;
import com.miritix.ui.nav.NavigationController;

public class SectionRoute extends BaseRoute {

	public static final String TYPE = "section";

	private String section;

	public SectionRoute() {
		// These placeholders name cmsSection, which an Expression evaluated against this route
		// finds through the public cmsSection() method.
		setText("#{cmsSection.name}");
		setIcon("#{cmsSection.logo}");
		setFragmentClass(CategoryTabs.class);
		setRoute(TYPE);
		setUpdateTitle(true);
	}

	@Override
	public boolean route(NavigationController navController, String url,
			Bundle bundle) throws Exception {

		return super.route(
				navController,
				url,
				new CategoryTabs.Builder(bundle).setCategories(
						CmsApp.config().section(section).getCategories())
						.articleWebViewArgs(
								new ArticleWebView.Builder().bundle()).bundle());
	}

	public CmsSection cmsSection() {
		return CmsApp.config().section(section);
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}
}
