/*
 * Lets a host add sections before and after the template sections during relayout by appending to
 * the list it is passed.
 */
package android24.ui.collectionview;

import com.miritix.ui.sections.Section;

import java.util.ArrayList;

public interface CollectionViewHeaderFooterProvider {
    void createHeaderSection(ArrayList<Section> sections);
    void createFooterSection(ArrayList<Section> sections);
}
