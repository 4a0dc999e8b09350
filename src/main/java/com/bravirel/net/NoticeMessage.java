package com.bravirel.net;

import java.io.IOException;

/**
 * Notification message.
 */

public class NoticeMessage extends BaseMessage 
{
    private static String[] labels;

    /**
     * Create a NoticeMessage.
     */
    NoticeMessage(String subtype) throws IOException
    {
        super(13, subtype);
    }

    public String toString()
    {
        return labels[0] +
                getKind() +
                labels[1] +
                getSender() +
                labels[1] +
                getContent() +
                "";
    }
    
    static
    {
         // XOR-decode the stored label texts
    	 char[] asc_array = "".toCharArray();
         int ch_pos = 0;
         do
         {
           asc_array[ch_pos] ^= (ch_pos % 5 == 3 ? 78 : ch_pos % 5 == 2 ? 4 : ch_pos % 5 == 0 ? 42 : ch_pos % 5 == 1 ? 73 : 107);
           ch_pos ++;
         }
         while (ch_pos < asc_array.length);
         String string = new String(asc_array).intern();
         
    	 asc_array = "".toCharArray();
         ch_pos = 0;
         do
         {
           asc_array[ch_pos] ^= (ch_pos % 5 == 3 ? 78 : ch_pos % 5 == 2 ? 4 : ch_pos % 5 == 0 ? 42 : ch_pos % 5 == 1 ? 73 : 107);
           ch_pos ++;
         }
         while (ch_pos < asc_array.length);
         
         labels = new String[]{string, new String(asc_array).intern()};
    }
}
