package com.melralix.linux;

class ProcessGtkEventsTask extends CanvasTask {

    public ProcessGtkEventsTask() {
        super(null);
    }

    public boolean task(TaskContext arg0) {
        NativeMozillaLibrary.processGtkEvents();
        return true; // this is a non-ending task.
    }

}
