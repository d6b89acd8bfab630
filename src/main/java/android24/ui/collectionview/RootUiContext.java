/*
 * UiContext subclass adding constructors, with or without a parent.
 */
package android24.ui.collectionview;

public class RootUiContext extends UiContext {
    public RootUiContext() {
        super();
    }

    public RootUiContext(UiContext parent) {
        super(parent);
    }
}
