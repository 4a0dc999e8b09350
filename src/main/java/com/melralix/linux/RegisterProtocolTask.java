package com.melralix.linux;

/*
 * Class - RegisterProtocolTask 
 * 	Task to register a protocol handler and to pass
 *	its stream start, data and stop to the browser
 * 
 */
class RegisterProtocolTask extends CanvasTask 
{
    protected String protocol;

    int streamId;
    protected String contentType;
    byte[] data;
    int status;
    int kind;


    public RegisterProtocolTask(MozillaBrowserCanvas canvas, String ur){
        super(canvas);

        protocol = ur;
	kind = 0;
    }

	public RegisterProtocolTask(MozillaBrowserCanvas canvas, int stream_id, String contType){
        super(canvas);

        this.streamId = stream_id;
        this.contentType = contType;
		kind = 1;
    }

	public RegisterProtocolTask(MozillaBrowserCanvas canvas, int stream_id, int stat){
        super(canvas);

        this.streamId = stream_id;
        this.status = stat;
		kind = 3;
    }

	public RegisterProtocolTask(MozillaBrowserCanvas canvas, int stream_id, byte[] data){
		super(canvas);

        this.streamId = stream_id;
        this.data = data;
		kind = 2;
    }

    public boolean task(TaskContext tc){

        if (canvas.getNativePointer() != 0 ){
			
			switch(kind) {
				case 0:
					NativeMozillaLibrary.registerProtocol(canvas.getNativePointer(), protocol);
					return false; // Ok - we are done
					
				case 1:
					NativeMozillaLibrary.protocolOnStart(canvas.getNativePointer(), streamId, contentType);
					return false; // Ok - we are done
		
				case 2:
					NativeMozillaLibrary.protocolOnData(canvas.getNativePointer(), streamId, data);
					return false; // Ok - we are done

				case 3:
					NativeMozillaLibrary.protocolOnStop(canvas.getNativePointer(), streamId, status);
					return false; // Ok - we are done
			}
        }
        return true; // no mozilla instance yet - wait for it.

    }


    
}
