/*
 * Exposes a last recorded point; AutoscrollSupport implements it with the latest drag location.
 */
package qnext.external.services.common.gui.dnd;

import java.awt.Point;

public interface PointSource {
   public Point getLastPoint();
}
