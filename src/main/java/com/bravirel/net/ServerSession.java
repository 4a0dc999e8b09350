package com.bravirel.net;

import java.io.IOException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server session.
 */

class ServerSession extends Channel
{
	static final int TYPE_SECOND = 2;
	static final int TYPE_THIRD = 3;
	
    private int sessionId;
    private List pending = new ArrayList();
    private SessionListener listener;
    private Map callbacks = new HashMap();
    private int nextId = 1;
    
    private static String[] messages;
    
    /**
     * Create a new server session.
     */
    ServerSession(Transport transport, SessionListener messageListener)
    {
        super(transport, 21, 1, 272, 1147);
        listener = messageListener;
    }
    
    void setSessionId(int id)
    {
        sessionId = id;
    }
    
    void sendGroup(GroupRecord msg)
    {
        sendFrame(1030, msg);
    }
    
    void sendState(StateRecord msg)
    {
        sendFrame(1050, msg);
    }
    
    void sendLink(LinkRecord msg)
    {
        sendFrame(1035, msg);
    }
    
    void sendEntry(EntryRecord msg)
    {
        sendFrame(1002, msg);
    }
    
    void sendControl(ControlRecord c)
    {
        sendFrame(1090, c);
    }
    
    void sendSettings(SettingsRecord settings)
    {
        sendFrame(1040, settings);
    }
    
    void sendNote(NoteRecord msg)
    {
        sendFrame(1021, msg);
    }
    
    void sendItem(ItemRecord msg)
    {
        sendFrame(1011, msg);
    }
    
    void sendEnd()
    {
        dispatchCode(62);
    }
    
    void sendBegin()
    {
        dispatchCode(60);
    }
    
    void requestProfile(int profileId)
    {
        DataWriter data = new DataWriter();
        data.writeHeader();
        data.writeInt(profileId);
        
        RequestContext cb = new RequestContext();
        cb.putInt(RequestContext.ID, profileId);
        
        sendRequest(1210, data.toByteArray(), cb);
    }
    
    void requestHistory(int profileId)
    {
        DataWriter data = new DataWriter();
        data.writeHeader();
        data.writeInt(profileId);
        
        RequestContext cb = new RequestContext();
        cb.putInt(RequestContext.ID, profileId);
        cb.put(RequestContext.RESULTS, new ArrayList(10));
        cb.putInt(RequestContext.KEEP, 1);
        
        sendRequest(1232, data.toByteArray(), cb);
    }
    
    void sendProfile(Profile profile)
    {
        DataWriter data = new DataWriter();
        profile.writeTo(data);
        
        RequestContext cb = new RequestContext();
        cb.put(RequestContext.PROFILE, profile);
        
        sendRequest(1060, data.toByteArray(), cb);
    }
    
    void handleResponse(ServerResponse response, RequestContext cb) throws IOException
    {
        DataReader dis = response.getReader();
        
        switch( response.getType() )
        {
            case 3:
                {
                    FieldSet dos = new FieldSet(dis);
                    
                    if(!dos.hasField(1))
                        throw new IOException(messages[2]);
                    
                    Packet i_p = new Packet(dos.getField(1).getBytes());
                    
                    handleResponseBody(i_p, response, cb);
                }
                
                break;
            case 1:
            case 2:
            default:
                break;
        }
    }
    
    private void handleResponseBody(Packet i_p, ServerResponse reply, RequestContext cb) throws IOException
    {
        boolean dbp = DataWriter.flowFlag;
        DataReader i_1 = new DataReader(i_p.getPayload());
        i_1.readHeader();
        
        switch( i_p.getMethod() )
        {
            case 65:
                break;
            case 66:
                {
                    listener.onMessages((TimedMessage[])pending.toArray(new TimedMessage[0]));
                    pending.clear();
                    return;
                }
            case 2010:
                handleResponseCode(i_1.readShort(), new ResponseStatus(i_1.readByte()), reply, takeCallback(i_p), i_1);
                if( dbp )
                    break;
                return;
            default:
                return;
        }
        
        // A timestamped message to collect until the batch ends
        int profileId = i_1.readInt();
        int year = i_1.readShort();
        int month = i_1.readByte() - 1;
        int day = i_1.readByte();
        int hour = i_1.readByte();
        int minute = i_1.readByte();
        
        GregorianCalendar gc = new GregorianCalendar(year, month, day, hour, minute);
        long timestamp = gc.getTime().getTime();
        
        int type = i_1.readByte();
        
        int flags = i_1.readByte();
        
        String text = i_1.readString(messages[0], true);
        
        MessageContent m = MessageContent.create(type, flags, text, i_1);
        pending.add(new TimedMessage(profileId, m, timestamp));
        
        if( !dbp )
        {
            return;
        }
        
        listener.onMessages((TimedMessage[])pending.toArray(new TimedMessage[0]));
        pending.clear();
    }
    
    private void handleResponseCode(int method, ResponseStatus status, ServerResponse reply, RequestContext cb, DataReader dis) throws IOException
    {
        boolean dbp = DataWriter.flowFlag;
        resultBlock:
        {
            switch(method)
            {
                case 100:
                case 110:
                case 120:
                case 130:
                case 135:
                case 140:
                case 150:
                case 190:
                    break;
                case 160:
                    {
                        Profile service = (Profile)cb.get(RequestContext.PROFILE);
                        listener.onProfileStatus(service, status);
                        return;
                    }
                case 200:
                case 210:
                case 220:
                case 230:
                case 235:
                case 240:
                case 250:
                    {
                        if( status.getCode() == 10 )
                        {
                            // Collect records until the reply is complete
                            DataRecord msg = createMessage(method, dis);
                            List l = (List)cb.get(RequestContext.RESULTS);
                            l.add(msg);
                            
                            if( !reply.isComplete() )
                                return;
                            
                            int pid = cb.getInt(RequestContext.ID);
                            listener.onRecords(pid, (DataRecord[])l.toArray(new DataRecord[0]));
                            getTransport().release(cb);
                            
                            if( !dbp )
                                return;
                        }
                        
                        int pid = cb.getInt(RequestContext.ID);
                        listener.onRecordsStatus(pid, status);
                        getTransport().release(cb);
                        
                        if( dbp )
                            break;
                        return;
                    }
                case 260:
                    break resultBlock;
                default:
                    return;
            }
            
            DataRecord msg = (DataRecord)cb.get(RequestContext.RECORD);
            listener.onRecordStatus(msg, status);
            
            if( !dbp )
                return;
        }
        
        int pid = cb.getInt(RequestContext.ID);
        
        if( status.getCode() == 10 )
        {
            ResultPayload pm = new ResultPayload(dis);
            listener.onResult(pid, pm);
            
            if( !dbp )
                return;
        }
        
        listener.onStatus(pid, status);
        
        if( !dbp )
            return;
        
        Profile service = (Profile)cb.get(RequestContext.PROFILE);
        listener.onProfileStatus(service, status);
    }
    
    private void sendRequest(int requestCode, byte[] payload, RequestContext callback)
    {
        DataWriter l_p = new DataWriter();
        l_p.writeHeader();
        l_p.writeShort(requestCode);
        l_p.writeBytes(payload);
        
        dispatch(2000, l_p.toByteArray(), callback);
    }
    
    private void sendEmptyWithContext(int requestCode, RequestContext callback)
    {
        sendRequest(requestCode, new byte[0], callback);
    }
    
    private void sendBytes(int requestCode, byte[] payload)
    {
        sendRequest(requestCode, payload, null);
    }

    private void sendCode(int code)
    {
        sendRequest(code, new byte[0], null);
    }
    
    private void dispatch(int method, byte[] payload, RequestContext callback)
    {
        Packet o_p = new Packet(sessionId, method, payload);
        
        int messageId;
        
        if( callback != null )
            synchronized( callbacks )
            {
                messageId = nextId;
                callback.setSequence(nextId);
                callbacks.put(new Integer(messageId), callback);
                
                o_p.setSequence(messageId);
                
                nextId = nextId == 65535 ? 1 : nextId + 1;
            }
        
        DataWriter l =  new DataWriter();
        o_p.writeTo(l);
        
        transmit(2, new Frame(1, l.toByteArray()), callback);
    }
    
    private void dispatchEmpty(int method, RequestContext callback)
    {
        dispatch(method, new byte[0], callback);
    }
    
    private void dispatchBytes(int method, byte[] payload)
    {
        dispatch(method, payload, null);
    }

    private void dispatchCode(int code)
    {
        dispatch(code, new byte[0], null);
    }
    
    private RequestContext takeCallback(Packet o_p)
    {
        RequestContext result;
    
        synchronized( callbacks )
        {
            Integer id = new Integer(o_p.getSequence());
            result = (RequestContext)callbacks.get(id);
        
            if( result != null )
                if( !result.has(RequestContext.KEEP) )
                    callbacks.remove(id);
        }
    
        return result;
    }
    
    private void sendFrame(int method, DataRecord msg)
    {
        DataWriter l_p = new DataWriter();
        l_p.writeHeader();
        msg.writeTo(l_p);
        
        RequestContext cb = new RequestContext();
        cb.put(RequestContext.RECORD, msg);
        
        sendRequest(method, l_p.toByteArray(), cb);
    }
    
    static
    {
         // XOR-decode the stored message texts
    	 char[] asc_array = "".toCharArray();
         int ch_pos = 0;
         do
         {
           asc_array[ch_pos] ^= (ch_pos % 5 == 3 ? 106 : ch_pos % 5 == 2 ? 113 : ch_pos % 5 == 0 ? 4 : ch_pos % 5 == 1 ? 66 : 71);
           ch_pos ++;
         }
         while (ch_pos < asc_array.length);
         String string = new String(asc_array).intern();
         
    	 asc_array = "".toCharArray();
         ch_pos = 0;
         do
         {
           asc_array[ch_pos] ^= (ch_pos % 5 == 3 ? 106 : ch_pos % 5 == 2 ? 113 : ch_pos % 5 == 0 ? 4 : ch_pos % 5 == 1 ? 66 : 71);
           ch_pos ++;
         }
         while (ch_pos < asc_array.length);
         String string2 = new String(asc_array).intern();
         
         asc_array = "".toCharArray();
         ch_pos = 0;
         do
         {
           asc_array[ch_pos] ^= (ch_pos % 5 == 3 ? 106 : ch_pos % 5 == 2 ? 113 : ch_pos % 5 == 0 ? 4 : ch_pos % 5 == 1 ? 66 : 71);
           ch_pos ++;
         }
         while (ch_pos < asc_array.length);
         
         messages = new String[]{string, string2, new String(asc_array).intern()};
    }
    
    private DataRecord createMessage(int method, DataReader dis) throws IOException
    {
        switch( method )
        {
            case 200:
                return new EntryRecord(dis);
                
            case 210:
                return new ItemRecord(dis);
                
            case 220:
                return new NoteRecord(dis);
                
            case 230:
                return new GroupRecord(dis);
                
            case 235:
                return new LinkRecord(dis);
                
            case 240:
                return new SettingsRecord(dis);
                
            case 250:
                return new StateRecord(dis);
                
            default:
                throw new IOException(messages[1] + Integer.toHexString(method));
        }
    }
}
