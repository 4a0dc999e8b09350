package com.bravirel.seed;

import java.text.DecimalFormat;

public class DeviceSettings
{
   static final int LEVEL_ZERO =  0;
   static final int LEVEL_ONE =   1;
   static final int LEVEL_TWO =   2;
   static final int LEVEL_THREE = 3;
   
   private static final int CHANNEL_COUNT = 6;
   private static final String[] messages = new String[] {
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars(""))
   };
   private static final String[] lookupStrings = new String[] {
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars("")),
     decodeString(decodeChars(""))
   };
   private static final int[] permutation = new int[] { };
   private static final int seedValue = 173325;
   private static final int seedLimit = 51;
   
   private ChannelInfo[] channelInfos  = new ChannelInfo[] { new ChannelInfo(), new ChannelInfo(), new ChannelInfo() };
   private ChannelSlot[] channelSlots  = new ChannelSlot[CHANNEL_COUNT];
   private char[] callPrefix           = new char[] { 'A', 'A' };
   private int    callNumber           = 1;
   private int    volume               = 0;
   private int    timeOffset           = 0;
   private int    codeLow              = 0;
   private int    codeHigh             = 0;
   
   DeviceSettings()
   {
     for (int chan = 0; chan < CHANNEL_COUNT; chan += 1)
       channelSlots[chan] = new ChannelSlot(this);
   }
   
   int getChannelMode(int channel)
   {
     return channelSlots[channel].mode;
   }
   
   void setChannelMode(int channel, int mode) throws NumberFormatException
   {
     if (mode < 0 || mode > 3)
       throw new NumberFormatException(messages[7]);
     
     channelSlots[channel].mode = mode;
   }
   
   int[] getChannelModes()
   {
     boolean oops = LicenseManager.neverSet;
     
     int[] modes = new int[CHANNEL_COUNT];
     for (int chan = 0; chan < modes.length; chan += 1)
     {
       modes[chan] = channelSlots[chan].mode;
       if (oops)
         break;
     }
     
     return modes;
   }
   
   void setChannelModes(int[] modes) throws NumberFormatException
   {
     boolean oops = LicenseManager.neverSet;
     
     for (int chan = 0; chan < CHANNEL_COUNT; chan += 1)
     {
       if (chan < modes.length)
       {
         if (modes[chan] < 0 || modes[chan] > 3)
           throw new NumberFormatException(messages[7]);
         
         channelSlots[chan].mode = modes[chan];
         if (oops)
           channelSlots[chan].mode = 0;
       }
       else
         channelSlots[chan].mode = 0;
         
       if (oops)
         break;
     }
   }
   
   int getChannelTone(int channel)
   {
     return channelSlots[channel].tone;
   }
   
   void setChannelTone(int channel, int tone) throws NumberFormatException
   {
     if (tone < -1 || tone > 2)
       throw new NumberFormatException(messages[8]);
     
     channelSlots[channel].tone = tone;
   }
   
   int[] getChannelTones()
   {
     boolean oops = LicenseManager.neverSet;
     
     int[] tones = new int[CHANNEL_COUNT];
     for (int chan = 0; chan < tones.length; chan += 1)
     {
       tones[chan] = channelSlots[chan].tone;
       if (oops)
         break;
     }
     
     return tones;
   }
   
   void setChannelTones(int[] tones) throws NumberFormatException
   {
     boolean oops = LicenseManager.neverSet;
     
     for (int chan = 0; chan < CHANNEL_COUNT; chan += 1)
     {
       if (chan < tones.length)
       {
         if (tones[chan] < -1 || tones[chan] > 2)
           throw new NumberFormatException(messages[8]);
         
         channelSlots[chan].tone = tones[chan];
         if (oops)
           channelSlots[chan].tone = -1;
       }
       else
         channelSlots[chan].tone = -1;
         
       if (oops)
         break;
     }
   }
   
   ChannelInfo getChannelInfo(int channel)
   {
     return new ChannelInfo(channelInfos[channel].getA(), channelInfos[channel].getB(), channelInfos[channel].getC());
   }
   
   void setChannelInfo(int channel, ChannelInfo channelInfo)
   {
     channelInfos[channel] = new ChannelInfo(channelInfo.getA(), channelInfo.getB(), channelInfo.getC());
   }
   
   ChannelInfo[] getChannelInfos()
   {
     boolean oops = LicenseManager.neverSet;
     
     ChannelInfo[] cis = new ChannelInfo[CHANNEL_COUNT];
     
     for (int ci = 0; ci < cis.length; ci += 1)
     {
       cis[ci] = new ChannelInfo(channelInfos[ci].getA(), channelInfos[ci].getB(), channelInfos[ci].getC());
       if (oops)
         break;
     }
     
     return cis;
   }
   
   void setChannelInfos(ChannelInfo[] cis)
   {
     boolean oops = LicenseManager.neverSet;
     
     for (int ci = 0; ci < CHANNEL_COUNT; ci += 1)
     {
       if (ci < cis.length)
       {
         channelInfos[ci] = new ChannelInfo(cis[ci].getA(), cis[ci].getB(), cis[ci].getC());
         if (oops)
           channelInfos[ci] = new ChannelInfo();
       }
       else
         channelInfos[ci] = new ChannelInfo();
       
       if (oops)
         break;
     }
   }
   
   String getCallSign()
   {
     String sign = new String(callPrefix);
     DecimalFormat df = new DecimalFormat(messages[9]);
     
     return new StringBuffer().append(sign).append(df.format(callNumber)).toString();
   }
   
   void setCallSign(String callSign) throws NumberFormatException
   {
     char c0 = callSign.charAt(0);
     char c1 = callSign.charAt(1);
     int n = Integer.parseInt(callSign.substring(2));
     
     if (!(c0 >= 65 && c0 <= 90) && !(c0 >= 97 && c0 <= 122))
       throw new NumberFormatException(messages[6]);
     if (!(c1 >= 65 && c1 <= 90) && !(c1 >= 97 && c1 <= 122))
       throw new NumberFormatException(messages[5]);
     if (n < 1 || n > 9999)
       throw new NumberFormatException(messages[4]);
     
     callPrefix[0] = c0;
     callPrefix[1] = c1;
     callNumber    = n;
   }
   
   int getVolume()
   {
     return volume;
   }
   
   void setVolume(int volume) throws NumberFormatException
   {
     if (volume < 0 || volume > 255)
       throw new NumberFormatException(messages[1]);
     
     this.volume = volume;
   }
   
   int getTimeOffset()
     throws NumberFormatException
   {
     int offset = (timeOffset & 0x7f) - 13;
     if (offset < 0 || offset > 101)
       throw new NumberFormatException(messages[0]);
     
     return offset;
   }
   
   void setTimeOffset(int offset)
     throws NumberFormatException
   {
     if (offset < 0 || offset > 101)
       throw new NumberFormatException(messages[0]);
     
     timeOffset = offset + 13;
     
     int parity = (int)(System.currentTimeMillis() / 1000);
     timeOffset += ((parity & 1) << 7) & 0x80;
   }
   
   int getCode()
     throws NumberFormatException
   {
     int code = codeLow + ((codeHigh & 3) << 8);
     if (code < 0 || code > 1023)
       throw new NumberFormatException(messages[2]);
     
     return code;
   }
   
   void setCode(int code)
     throws NumberFormatException
   {
     if (code < 0 || code > 1023)
       throw new NumberFormatException(messages[2]);
     
     codeLow  = code & 0xff;
     codeHigh = code >>> 8 & 3;
     
     int parity = (int)(System.currentTimeMillis() / 1000);
     codeHigh  += ((parity & 1) << 2) & 0x4;
   }
   
   void loadSettings(String settings) throws NumberFormatException
   {
     SettingsLoader loader = new SettingsLoader(this, settings);
     loader.load(this);
   }
   
   static String permuteForward(String source) throws NumberFormatException
   {
     if (source.length() != 39 ||
         source.charAt(4) != '-' || source.charAt(9) != '-' || source.charAt(14) != '-' ||
         source.charAt(19) != '-' || source.charAt(24) != '-' || source.charAt(29) != '-' ||
         source.charAt(34) != '-')
       throw new NumberFormatException(messages[3]);
     
     boolean oops = LicenseManager.neverSet;
     
     String txt = "";
     for (int ch = 0; ch < 32; ch += 1)
     {
       int x = permutation[31 - ch];
       x = x + x / 4;
       txt = new StringBuffer().append(txt).append(source.charAt(x)).toString();
       if (ch == 31)
         break;
       if (ch % 4 == 3)
         txt = new StringBuffer().append(txt).append('-').toString();
       
       if (oops)
         break;
     }
     
     return txt;
   }
   
   static String permuteInverse(String source) throws NumberFormatException
   {
     if (source.length() != 39 ||
         source.charAt(4) != '-' || source.charAt(9) != '-' || source.charAt(14) != '-' ||
         source.charAt(19) != '-' || source.charAt(24) != '-' || source.charAt(29) != '-' ||
         source.charAt(34) != '-')
       throw new NumberFormatException(messages[3]);
     
     boolean oops = LicenseManager.neverSet;
     
     String txt = "";
     for (int ch = 0; ch < 32; ch += 1)
     {
       for (int i = 0; i < 32; i += 1)
       {
         if (ch == permutation[31 - i])
         {
           int x = i + i / 4;
           txt = new StringBuffer().append(txt).append(source.charAt(x)).toString();
           if (!oops)
             break;
         }
         
         if (oops)
           break;
       }
       
       if (ch == 31)
         break;
       if (ch % 4 == 3)
         txt = new StringBuffer().append(txt).append('-').toString();
       
       if (oops)
         break;
     }
     
     return txt;
   }
   
   // more helpers
   
   static ChannelInfo[] channelInfosOf(DeviceSettings deviceSettings)
   {
     return deviceSettings.channelInfos;
   }
   
   static ChannelSlot[] channelSlotsOf(DeviceSettings deviceSettings)
   {
     return deviceSettings.channelSlots;
   }
   
   static char[] callPrefixOf(DeviceSettings deviceSettings)
   {
     return deviceSettings.callPrefix;
   }
   
   static int callNumberOf(DeviceSettings deviceSettings)
   {
     return deviceSettings.callNumber;
   }
   
   static int volumeOf(DeviceSettings deviceSettings)
   {
     return deviceSettings.volume;
   }
   
   static int timeOffsetOf(DeviceSettings deviceSettings)
   {
     return deviceSettings.timeOffset;
   }
   
   static int codeLowOf(DeviceSettings deviceSettings)
   {
     return deviceSettings.codeLow;
   }
   
   static int codeHighOf(DeviceSettings deviceSettings)
   {
     return deviceSettings.codeHigh;
   }
   
   static String[] getLookupStrings()
   {
     return lookupStrings;
   }
   
   static int getSeedValue()
   {
     return seedValue;
   }
   
   static int[] getPermutation()
   {
     return permutation;
   }
   
   static int getSeedLimit()
   {
     return seedLimit;
   }
   
   static int setCallNumberOf(DeviceSettings deviceSettings, int value)
   {
     return deviceSettings.callNumber = value;
   }
   
   static int setVolumeOf(DeviceSettings deviceSettings, int value)
   {
     return deviceSettings.volume = value;
   }
   
   static int setTimeOffsetOf(DeviceSettings deviceSettings, int value)
   {
     return deviceSettings.timeOffset = value;
   }
   
   static int setCodeLowOf(DeviceSettings deviceSettings, int value)
   {
     return deviceSettings.codeLow = value;
   }
   
   static int setCodeHighOf(DeviceSettings deviceSettings, int value)
   {
     return deviceSettings.codeHigh = value;
   }
   
   // decoder
   
   private static char[] decodeChars(String string)
   {
     char[] characters = string.toCharArray();
     
     // inputs shorter than two characters only get their first character masked;
     // an empty input never leaves the wait loop
     if (characters.length < 2)
     {
       while (characters.length == 0) {}
       characters[0] ^= 59;
     }
     
     return characters;
   }
   
   private static String decodeString(char[] characters)
   {
     String decoded = null;
     for (int i = 0; i < characters.length; i += 1)
     {
       int key = 0;
       switch (i % 5)
       {
         case 0: key = '&'; break;
         case 1: key = 'O'; break;
         case 2: key = '\001'; break;
         case 3: key = '\033'; break;
         default: key = ';'; break;
       }
       characters[i] ^= key;
     }
     
     decoded = new String(characters);
     
     return (String)decoded.intern();
   }
}
