/*
 * Extends Swing's TreePath so that, whenever a parent is given, each appended element must have
 * exactly the same runtime class as the parent's last component. Longer paths are built by copying
 * a range of another path's components onto a base path one at a time. rebase uses this to move a
 * path's tail from one ancestor onto another. An index cursor walks the components over the
 * half-open range [start, end).
 */
package qnext.external.services.lib.external.util.path;

import javax.swing.tree.TreePath;

import qnext.external.services.lib.core.SequenceCursor;

public class TypedTreePath extends TreePath {
  private static final boolean TYPE_CHECK      = false;

  private static Class componentClass = null;

  public TypedTreePath(Object singlePath) {
    super(singlePath);
  }

  public TypedTreePath(TypedTreePath parent, Object lastElement) {
    super(parent, lastElement);
    if (null != parent) {
      // The classes must be identical, so a subclass of the parent's element type is rejected too.
      // A null lastElement fails here with a NullPointerException.
      if (lastElement.getClass() != parent.getLastPathComponent().getClass()) {
        throw new ClassCastException("Path elements should be with the same types");
      }
    }
  }

  /**
   * Copies source components at indices start to indx - 1 onto dest, each through the checking
   * constructor. For example, start 1 and indx 3 append components 1 and 2. If start is not below
   * indx, dest comes back unchanged.
   */
  private static final TypedTreePath appendComponents(TypedTreePath dest, TypedTreePath source, int start, int indx) {
    TypedTreePath newRes = dest;
    for (int i = start; i < indx; i++) {
      newRes = new TypedTreePath(newRes, source.getPathComponent(i));
    }
    return newRes;
  }
  
  public TypedTreePath subPath(TypedTreePath nodePathTo, int first, int last) {
    // This path is the base, and the copied components come from nodePathTo.
    return appendComponents(this, nodePathTo, first, last);
  }

  public SequenceCursor iterator() {
    return forwardIterator(this);
  }

  public SequenceCursor parentIterator() {
    // The path cannot be null unless it's a tree root
    return forwardIterator((TypedTreePath) this.getParentPath());
  }

  private static final SequenceCursor forwardIterator(TypedTreePath treePath) {
    // The cursor spans every component; getPathCount is at least 1, so the constructor's range
    // check passes.
    return new ComponentIterator(treePath, 0, treePath.getPathCount());
  }

  private static class ComponentIterator implements SequenceCursor {

    private TypedTreePath path;
    private int startIndex;
    private int endIndex;
    private int currentIndex;

    public ComponentIterator(TypedTreePath aPath, int aStartIndex, int anEndIndex) {
      path = aPath;
      currentIndex = startIndex = aStartIndex;
      endIndex = anEndIndex;
      // Rejects an empty range, an end past the path length, and a non-positive end.
      if (startIndex >= endIndex || endIndex > path.getPathCount() || endIndex <= 0) {
        throw new IllegalArgumentException("Limit ID is wrong: " + startIndex + "/" + endIndex);
      }
    }

    // direction 1 is forward, 2 is backward
    public boolean isAvailable(int direction) {
      if (direction == 1) return currentIndex < endIndex;
      if (direction == 2) return currentIndex > startIndex;
      // Any other direction only reports whether the range is non-empty.
      return endIndex > startIndex;
    }

    // direction 1 is forward, 2 is backward
    public int countRemaining(int direction) {
      if (direction == 1) return endIndex - currentIndex;
      if (direction == 2) return currentIndex - startIndex + 1;
      return endIndex - startIndex;
    }

    public boolean hasMore() {
      return isAvailable(1);
    }

    private Object getComponent(int index) {
      return path.getPathComponent(index);
    }

    public Object next() {
      return getComponent(currentIndex++);
    }

    public Object peek() {
      int i = --currentIndex;
      return getComponent(i);
    }

    @Override
    public String toString() {
      return "" + path + "(" + startIndex + ":" + currentIndex + ":" + endIndex + ")";
    }

  }

  public TypedTreePath rebase(TypedTreePath rBase, TypedTreePath rPath) {
    TypedTreePath newPath = null;
    if (rBase == this) {
      newPath = rPath;
    }
    else if (null != rBase) {
      int entireCount = this.getPathCount();
      int baseCount = rBase.getPathCount();
      if (entireCount > baseCount) {
        // The base path is shorter, try to match the components 
        TypedTreePath tmp = this;
        // Climbs entireCount - baseCount parents to reach the ancestor as long as rBase. For
        // example, [A,B,C,D] against base [A,B] stops at [A,B].
        for (int i = entireCount; i > baseCount; i--) {
          tmp = (TypedTreePath) tmp.getParentPath();
        }
        if (rBase.equals(tmp)) {
          // Continuing that example with rPath [X], the result is [X,C,D].
          newPath = appendComponents(rPath, this, baseCount, entireCount);
        }
      }
    }
    // Null when rBase is null, is not shorter than this path, or differs from this path's prefix.
    return newPath;
  }
  
}
