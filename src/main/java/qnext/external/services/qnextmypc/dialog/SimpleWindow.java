/*
 * BaseModeDialog variant that reports mode 1 and passes its constructor arguments straight
 * through.
 */
package qnext.external.services.qnextmypc.dialog;

import com.zalrelix.skin.SkinFrame;

import qnext.services.api.SkinAPI;

class SimpleWindow extends BaseModeDialog
{
  public SimpleWindow(SkinAPI api, PageModel pageModel, SkinFrame frame) {
    super(api, pageModel, frame);
  }

  protected int getMode() {
    return 1;
  }
}
