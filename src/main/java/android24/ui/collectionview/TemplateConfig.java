package android24.ui.collectionview;

import android24.ui.collectionview.templates.BaseTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * The templates a collection view cycles through on screens at least dpWidth wide.
 */
public class TemplateConfig {

    private int dpWidth;

    private List<BaseTemplate> templates = new ArrayList<BaseTemplate>();

    public int getDpWidth() {
        return dpWidth;
    }

    public void setDpWidth(int dpWidth) {
        this.dpWidth = dpWidth;
    }

    public List<BaseTemplate> getTemplates() {
        return templates;
    }

    public void setTemplates(List<BaseTemplate> templates) {
        this.templates = templates;
    }
}
