/*
 * Supplies a title, its key and a description.
 */
package qnext.external.services.common.gui.skin;

public interface SkinTextProvider
{
  int TYPE_ONE = 1;
  int TYPE_TWO = 2;
  int TYPE_THREE = 3;


  String getTitle();
  String getTitleKey();
  String getDescription();
}
