/*
 * Defines a small hierarchy of change notifications: a shared CLEAR event, a shared UPDATE event,
 * ItemUpdate carrying an item and its position, and Add and Remove, which inherit their item,
 * position and collection flag from AddOrRemove. Because AddOrRemove extends Update, an instanceof
 * Update check matches Add and Remove as well as UPDATE.
 */
package app.data;

public class ChangeEvent {

  /**
   * CLEAR is a plain ChangeEvent, not an Update, so it fails an instanceof Update check.
   */
  public static final ChangeEvent CLEAR = new ChangeEvent();
  public static final Update UPDATE = new Update();

  public static class Update extends ChangeEvent {
  }

  /**
   * Extends ChangeEvent directly rather than Update, so an instanceof Update check does not match
   * it.
   */
  public static class ItemUpdate extends ChangeEvent {

    private final Object item;

    private final int position;

    public Object getItem() { return item; }

    public int getPosition() {
      return position;
    }

    public ItemUpdate(Object item, int position) {
      this.item = item;
      this.position = position;
    }
  }

  public static class AddOrRemove extends Update {

    private final Object item;
    private final int position;
    private final boolean isCollection;

    public boolean isCollection() {
      return isCollection;
    }

    public Object getItem() { return item; }

    public int getPosition() {
      return position;
    }

    /**
     * A position of -1 means no position was given.
     */
    public AddOrRemove(Object item) {
      this.item = item;
      this.position = -1;
      this.isCollection = false;
    }

    public AddOrRemove(Object item, int position) {
      this.item = item;
      this.position = position;
      this.isCollection = false;
    }

    /**
     * Only this constructor can set isCollection; the other two always leave it false.
     */
    public AddOrRemove(Object item, int position, boolean isCollection) {
      this.item = item;
      this.position = position;
      this.isCollection = isCollection;
    }
  }

  public static class Remove extends AddOrRemove {
    public Remove(Object item) {
      super(item);
    }

    public Remove(Object item, int position) {
      super(item, position);
    }

    public Remove(Object item, int position, boolean isCollection) {
      super(item, position, isCollection);
    }

  }

  public static class Add extends AddOrRemove {
    public Add(Object item) {
      super(item);
    }

    public Add(Object item, int position) {
      super(item, position);
    }

    public Add(Object item, int position, boolean isCollection) {
      super(item, position, isCollection);
    }
  }

}
