package com.melralix.osx;

/**
 * Task for getting return values
 * 
 */
final class GetReturnValueTask extends ResultTask
{

  final NativeBrowserCanvas parentCanvas;

  GetReturnValueTask(NativeBrowserCanvas parentCanvas, NativeBrowserCanvas canvas,
      boolean queue)
  {
    super(canvas, queue);
    this.parentCanvas = parentCanvas;

  }

  @Override
  public boolean task()
  {
    if (mozilla.getHandle() == 0)
    {
      setResult("");
      return false;
    }

    if (inEventQueue)
    {

      NativeMozillaLibrary.getReturnMethod(mozilla,
          1080,
          result);

      if (!NativeMozillaLibrary.safariActive)
        return false;
    }

    mozilla.sendMessage(
        1080, result);
    return false;
  }
}
